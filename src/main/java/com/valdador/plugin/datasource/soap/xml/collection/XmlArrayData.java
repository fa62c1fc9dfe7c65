package com.valdador.plugin.datasource.soap.xml.collection;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The rows of one repeated request element; each row maps "{id}" placeholders to values.
 */
@Getter
@RequiredArgsConstructor
public class XmlArrayData {

    private final String tagName;
    private final List<Map<String, String>> objectValues = new LinkedList<>();
}
