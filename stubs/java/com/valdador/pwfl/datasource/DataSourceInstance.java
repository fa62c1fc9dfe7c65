// Stand-in for the workflow platform (host) API: only the members the plugin calls (stubs/, see README).
package com.valdador.pwfl.datasource;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;

import java.util.Map;

public interface DataSourceInstance {

    CountedResult<Map<String, Object>> execute(Map<String, String> input, Map<String, String> filters, Pagination pagination);
}
