package com.valdador.plugin.datasource.soap.transform;

import com.valdador.pwfl.search.Pagination;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class ResultTransformer {

    /**
     * Keeps the rows whose value under each filter key contains the filter's text, ignoring case,
     * then takes the page.
     */
    public static List<Map<String, Object>> transform(List<Map<String, Object>> rows, Map<String, String> filters,
                                                      Pagination pagination) {
        Stream<Map<String, Object>> result = rows.stream()
                .filter(row -> filters == null || filters.entrySet().stream()
                        .allMatch(filter -> StringUtils.containsIgnoreCase(
                                Objects.toString(row.get(filter.getKey()), null), filter.getValue())));
        if (pagination != null) {
            result = result.skip(pagination.getOffset()).limit(pagination.getLimit());
        }
        return result.collect(Collectors.toList());
    }
}
