package com.valdador.plugin.datasource.soap.exception;

public class DifferentLengthOfArrayVariablesException extends IllegalArgumentException {

    public DifferentLengthOfArrayVariablesException(String tagName) {
        super("Array variables of the tag \"" + tagName + "\" have different numbers of values!");
    }
}
