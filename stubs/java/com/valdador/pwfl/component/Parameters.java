// Stand-in for the workflow platform (host) API: only the members the plugin calls (stubs/, see README).
package com.valdador.pwfl.component;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class Parameters {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, Object> values;

    public <T> T get(String id, Class<T> type) {
        return MAPPER.convertValue(values.get(id), type);
    }
}
