/*
 * JPA entity that stores the OAuth 2.0 settings for a SOAP data source in its own table, on top of
 * the fields shared through AuthorizationConfiguration. Lombok generates the getters, the setters
 * and the no-argument constructor that JPA uses to load rows. The builder constructor always
 * passes AuthorizationType.OAUTH2 to the parent, so a configuration built in code cannot carry
 * another authorization type.
 */
package com.valdador.plugin.datasource.soap.auth.domain;

import com.valdador.plugin.datasource.soap.auth.enums.AuthorizationType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "pm_ds_soap_oauth_config")
public class OAuthConfiguration extends AuthorizationConfiguration {

    @Column
    private String grantType;

    @Column
    private String accessTokenUrl;

    @Column
    private String username;

    @Column
    private String password;

    @Column
    private String clientId;

    @Column
    private String clientSecret;

    @Column
    private String scope;

    @Column
    private String resource;

    @Column
    private String clientAuthentication;

    @Builder
    public OAuthConfiguration(String id, String name, String description, String grantType, String accessTokenUrl,
                              String username, String password, String clientId, String clientSecret, String scope,
                              String resource, String clientAuthentication) {
        super(id, name, description, AuthorizationType.OAUTH2);
        this.accessTokenUrl = accessTokenUrl;
        this.clientAuthentication = clientAuthentication;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.grantType = grantType;
        this.password = password;
        this.resource = resource;
        this.scope = scope;
        this.username = username;
    }
}
