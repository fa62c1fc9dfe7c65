package com.valdador.plugin.datasource.soap.wsdl.service;

import com.valdador.plugin.datasource.soap.wsdl.util.SoapOperationsDto;
import com.valdador.plugin.datasource.soap.wsdl.util.SoapRequestDto;

import org.springframework.web.multipart.MultipartFile;

public interface WsdlService {

    SoapOperationsDto getOperationsFromUrl(String wsdlUrl);

    SoapOperationsDto getOperationsFromXml(MultipartFile wsdlXml);

    SoapRequestDto generateSoapRequest(String wsdlUri, String portTypeName, String operationName, String bindingName);
}
