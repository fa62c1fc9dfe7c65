package com.valdador.plugin.datasource.soap.xml;

import com.valdador.plugin.datasource.soap.collection.OutputParameter;
import com.valdador.pwfl.core.type.Types;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import lombok.SneakyThrows;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlReader {

    @SneakyThrows
    public static Document loadXMLFromString(String xml) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    @SneakyThrows
    public static String getStringFromDocument(Document document) {
        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }

    /**
     * Row i holds the i-th match of each output's XPath, keyed by the output's id and converted by
     * its type. Any prefix in the XPaths stands for the target namespace.
     */
    public static List<Map<String, Object>> readData(Set<OutputParameter> outputParameters, Document document,
                                                     String targetNamespace) throws XPathExpressionException, ParseException {
        XPath xPath = XPathFactory.newInstance().newXPath();
        xPath.setNamespaceContext(new NamespaceContext() {
            @Override
            public String getNamespaceURI(String prefix) {
                return targetNamespace;
            }

            @Override
            public String getPrefix(String namespaceURI) {
                return null;
            }

            @Override
            public Iterator<String> getPrefixes(String namespaceURI) {
                return null;
            }
        });
        List<Map<String, Object>> rows = new ArrayList<>();
        for (OutputParameter outputParameter : outputParameters) {
            NodeList nodes = (NodeList) xPath.evaluate(outputParameter.getXpath(), document, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                if (rows.size() == i) {
                    rows.add(new LinkedHashMap<>());
                }
                rows.get(i).put(outputParameter.getId(), convert(nodes.item(i).getTextContent(), outputParameter.getType()));
            }
        }
        return rows;
    }

    private static Object convert(String value, String type) throws ParseException {
        switch (type) {
            case Types.INTEGER:
                return Long.valueOf(value.trim());
            case Types.DECIMAL:
                return new BigDecimal(value.trim());
            case Types.BOOLEAN:
                return Boolean.valueOf(value.trim());
            case Types.DATE:
                return new SimpleDateFormat("yyyy-MM-dd").parse(value.trim());
            default:
                return value;
        }
    }
}
