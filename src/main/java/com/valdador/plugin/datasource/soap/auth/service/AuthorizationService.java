package com.valdador.plugin.datasource.soap.auth.service;

import com.valdador.plugin.datasource.soap.auth.domain.AuthorizationConfiguration;

public interface AuthorizationService {

    AuthorizationConfiguration getAuthorization(String id);
}
