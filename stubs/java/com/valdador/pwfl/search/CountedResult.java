// Stand-in for the workflow platform (host) API: only the members the plugin calls (stubs/, see README).
package com.valdador.pwfl.search;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** A page of rows with the count of all rows before filtering and paging. */
@Getter
@AllArgsConstructor
public class CountedResult<T> {

    private final long count;
    private final List<T> result;
}
