package com.valdador.plugin.datasource.soap;

import com.valdador.pwfl.component.Category;

public enum Categories implements Category {
    SOAP
}
