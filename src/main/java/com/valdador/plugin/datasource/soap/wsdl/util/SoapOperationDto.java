package com.valdador.plugin.datasource.soap.wsdl.util;

import lombok.Value;

@Value
public class SoapOperationDto {

    String binding;
    String operation;
    String portType;
    String soapAction;
}
