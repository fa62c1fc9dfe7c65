package com.valdador.plugin.datasource.soap.wsdl.util;

import java.util.List;

import lombok.Value;

@Value
public class SoapRequestDto {

    String endpointUrl;
    String targetNamespace;
    String requestMessage;
    List<String> inputParameters;
}
