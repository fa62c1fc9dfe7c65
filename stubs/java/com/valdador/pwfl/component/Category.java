// Stand-in for the workflow platform (host) API: only the members the plugin calls (stubs/, see README).
package com.valdador.pwfl.component;

public interface Category {
}
