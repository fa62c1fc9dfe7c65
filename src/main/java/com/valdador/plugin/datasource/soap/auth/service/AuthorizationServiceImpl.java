package com.valdador.plugin.datasource.soap.auth.service;

import com.valdador.plugin.datasource.soap.auth.domain.AuthorizationConfiguration;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;

@Service("authorizationService")
public class AuthorizationServiceImpl implements AuthorizationService {

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public AuthorizationConfiguration getAuthorization(String id) {
        AuthorizationConfiguration authorization = entityManager.find(AuthorizationConfiguration.class, id);
        if (authorization == null) {
            throw new IllegalArgumentException("No authorization configuration with id \"" + id + "\"!");
        }
        return authorization;
    }
}
