package com.valdador.plugin.datasource.soap.wsdl.util;

import java.util.List;

import lombok.Value;

@Value
public class SoapOperationsDto {

    String wsdlUri;
    List<SoapOperationDto> operations;
}
