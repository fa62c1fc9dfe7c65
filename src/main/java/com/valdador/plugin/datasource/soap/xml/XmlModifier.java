package com.valdador.plugin.datasource.soap.xml;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlModifier {

    /**
     * Repeats the first element whose local name is tagName once per row, with the row's
     * placeholders replaced in its text, and removes that template element.
     */
    public void fillArrayElement(Document document, String tagName, List<Map<String, String>> rows) {
        Node template = document.getElementsByTagNameNS("*", tagName).item(0);
        if (template == null) {
            throw new IllegalArgumentException("The request message has no element \"" + tagName + "\"!");
        }
        for (Map<String, String> row : rows) {
            Node element = template.cloneNode(true);
            replacePlaceholders(element, row);
            template.getParentNode().insertBefore(element, template);
        }
        template.getParentNode().removeChild(template);
    }

    private void replacePlaceholders(Node node, Map<String, String> row) {
        if (node.getNodeType() == Node.TEXT_NODE) {
            String text = node.getNodeValue();
            for (Map.Entry<String, String> placeholder : row.entrySet()) {
                text = text.replace(placeholder.getKey(), placeholder.getValue());
            }
            node.setNodeValue(text);
        }
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            replacePlaceholders(children.item(i), row);
        }
    }
}
