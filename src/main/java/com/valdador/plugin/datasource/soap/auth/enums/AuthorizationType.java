package com.valdador.plugin.datasource.soap.auth.enums;

public enum AuthorizationType {
    OAUTH2
}
