/*
 * Exposes three POST endpoints under /wsdl that return JSON. Two of them list the operations of a
 * WSDL given as a URL or as an uploaded file, and the third builds a request template for a chosen
 * operation. Each one rejects blank input with IllegalArgumentException and otherwise passes the
 * values straight to WsdlService.
 */
package com.valdador.plugin.datasource.soap.wsdl.controller;

import com.valdador.plugin.datasource.soap.wsdl.service.WsdlService;
import com.valdador.plugin.datasource.soap.wsdl.util.SoapOperationsDto;
import com.valdador.plugin.datasource.soap.wsdl.util.SoapRequestDto;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/wsdl")
public class WsdlController {

    @Autowired
    public WsdlService wsdlService;

    @RequestMapping(method = RequestMethod.POST, produces = "application/json", value = "/operations-from-url")
    @ResponseBody
    public SoapOperationsDto getOperationsFromUrl(
            @RequestParam String wsdlUrl) {

        if (StringUtils.isNotBlank(wsdlUrl)) {
            return wsdlService.getOperationsFromUrl(wsdlUrl);
        } else {
            throw new IllegalArgumentException("No parameters specified!");
        }
    }

    @RequestMapping(method = RequestMethod.POST, produces = "application/json", value = "/operations-from-xml")
    @ResponseBody
    public SoapOperationsDto getOperationsFromXml(
            @RequestParam MultipartFile wsdlXml) {

        // Only a missing file is caught here; a file that is uploaded but empty still goes on to
        // the service.
        if (wsdlXml != null) {
            return wsdlService.getOperationsFromXml(wsdlXml);
        } else {
            throw new IllegalArgumentException("No parameters specified!");
        }
    }

    @RequestMapping(method = RequestMethod.POST, produces = "application/json", value = "/request")
    @ResponseBody
    public SoapRequestDto generateRequestMethod(
            @RequestParam String wsdlUri,
            @RequestParam String portType,
            @RequestParam String operation,
            @RequestParam String binding) {

        // The service needs all four values to locate the operation. wsdlUri can be a URL or the
        // temporary file path that /operations-from-xml returns in its operations response.
        if (StringUtils.isNotBlank(wsdlUri)
         && StringUtils.isNotBlank(portType)
         && StringUtils.isNotBlank(operation)
         && StringUtils.isNotBlank(binding)) {
            return wsdlService.generateSoapRequest(wsdlUri, portType, operation, binding);
        } else {
            throw new IllegalArgumentException("No parameters specified!");
        }
    }
}
