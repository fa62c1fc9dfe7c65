package com.valdador.plugin.datasource.soap.auth.provider;

import com.valdador.plugin.datasource.soap.auth.domain.AuthorizationConfiguration;
import com.valdador.plugin.datasource.soap.auth.domain.OAuthConfiguration;
import com.valdador.plugin.datasource.soap.auth.enums.AuthorizationType;

import java.util.Map;

import javax.xml.soap.SOAPMessage;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Adds the authorization of a stored configuration to an outgoing SOAP request.
 */
@Component
public class AuthProviderComponent {

    private final RestTemplate restTemplate = new RestTemplate();

    public void provide(AuthorizationConfiguration authorization, SOAPMessage soapMessage) {
        if (authorization.getType() == AuthorizationType.OAUTH2) {
            String accessToken = requestAccessToken((OAuthConfiguration) authorization);
            soapMessage.getMimeHeaders().setHeader("Authorization", "Bearer " + accessToken);
        }
    }

    private String requestAccessToken(OAuthConfiguration configuration) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("grant_type", configuration.getGrantType());
        if ("password".equals(configuration.getGrantType())) {
            form.add("username", configuration.getUsername());
            form.add("password", configuration.getPassword());
        }
        if (StringUtils.isNotBlank(configuration.getScope())) {
            form.add("scope", configuration.getScope());
        }
        if (StringUtils.isNotBlank(configuration.getResource())) {
            form.add("resource", configuration.getResource());
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        // The client credentials go as HTTP Basic when the configuration says header, else in the body.
        if (StringUtils.containsIgnoreCase(configuration.getClientAuthentication(), "header")) {
            headers.setBasicAuth(configuration.getClientId(), configuration.getClientSecret());
        } else {
            form.add("client_id", configuration.getClientId());
            form.add("client_secret", configuration.getClientSecret());
        }
        Map<?, ?> answer = restTemplate.postForObject(configuration.getAccessTokenUrl(), new HttpEntity<>(form, headers),
                Map.class);
        return (String) answer.get("access_token");
    }
}
