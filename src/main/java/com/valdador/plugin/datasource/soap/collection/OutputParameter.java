/*
 * Output column of a SOAP data source that pairs the usual id, name and type with an XPath string,
 * which the response reader receives together with the parsed response body.
 */
package com.valdador.plugin.datasource.soap.collection;

import com.valdador.pwfl.datasource.DataSourceParameter;

public class OutputParameter extends DataSourceParameter {

    private final String xpath;

    public OutputParameter(String id, String name, String type, String xpath) {
        super(id, name, type);
        this.xpath = xpath;
    }

    /**
     * Throws IllegalArgumentException for any other DataSourceParameter subtype, and also for
     * null, because instanceof is false for null.
     */
    public static OutputParameter cast(DataSourceParameter parameter) {
        if (parameter instanceof OutputParameter) {
            return (OutputParameter) parameter;
        }
        throw new IllegalArgumentException("Parameter of wrong type provided to the cast method!");
    }

    public String getXpath() {
        return xpath;
    }
}
