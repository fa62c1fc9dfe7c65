/*
 * Turns parallel string arrays, one entry per parameter, into ordered sets of input and output
 * parameter objects.
 */
package com.valdador.plugin.datasource.soap.util;

import com.valdador.plugin.datasource.soap.collection.InputParameter;
import com.valdador.plugin.datasource.soap.collection.OutputParameter;
import com.valdador.pwfl.datasource.DataSourceParameter;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.springframework.util.Assert;

public class SoapUtil {

    /**
     * Entry i of each array forms the i-th InputParameter. The assert only compares idList and
     * nameList, so containingTags must also hold at least idList.length entries, or indexing it
     * throws.
     */
    public static Set<DataSourceParameter> buildInputParameters(String[] idList, String[] nameList,
            String[] containingTags) {
        Assert.isTrue(idList.length == nameList.length, "Input parameters lists length mismatch!");
        // LinkedHashSet keeps the array order, so ids [a, b] give parameter a first and then b.
        return IntStream.range(0, idList.length)
                .mapToObj(i -> new InputParameter(idList[i], nameList[i], containingTags[i]))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public static Set<DataSourceParameter> buildOutputParameters(String[] idList, String[] nameList, String[] types,
            String[] xpaths) {
        // All four arrays must have the same length; otherwise Spring's Assert throws
        // IllegalArgumentException with this message.
        Assert.isTrue(idList.length == nameList.length && idList.length == types.length && idList.length == xpaths.length,
                "Output parameters lists length mismatch!");
        return IntStream.range(0, idList.length)
                .mapToObj(i -> new OutputParameter(idList[i], nameList[i], types[i], xpaths[i]))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

}
