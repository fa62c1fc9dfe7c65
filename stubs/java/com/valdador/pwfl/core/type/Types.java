// Stand-in for the workflow platform (host) API: only the members the plugin calls (stubs/, see README).
package com.valdador.pwfl.core.type;

public final class Types {

    public static final String STRING = "string";
    public static final String STRING_ARRAY = "string[]";
    public static final String INTEGER = "integer";
    public static final String DECIMAL = "decimal";
    public static final String BOOLEAN = "boolean";
    public static final String DATE = "date";

    private Types() {
    }
}
