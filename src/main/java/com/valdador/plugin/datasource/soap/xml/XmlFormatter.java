package com.valdador.plugin.datasource.soap.xml;

import org.apache.commons.lang.StringEscapeUtils;

public class XmlFormatter {

    public String escapeXMLCharacters(String value) {
        return StringEscapeUtils.escapeXml(value);
    }
}
