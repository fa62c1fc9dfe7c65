/*
 * Reads WSDL documents with the predic8 WSDL parser and turns them into DTOs for the WSDL
 * endpoints. Listing operations walks every port type operation, pairs it with the first binding
 * for that port type and reads the SOAP action from the matching binding operation. Generating a
 * request parses the WSDL again, takes the endpoint address from the service port that uses the
 * named binding and renders a sample request. It then swaps each '?' placeholder value for a
 * {name} token and collects those names. Uploaded WSDL text is first written to a temporary file,
 * and the path of that file is used in place of a URL.
 */
package com.valdador.plugin.datasource.soap.wsdl.service;

import com.predic8.wsdl.Binding;
import com.predic8.wsdl.BindingOperation;
import com.predic8.wsdl.Definitions;
import com.predic8.wsdl.Operation;
import com.predic8.wsdl.Port;
import com.predic8.wsdl.PortType;
import com.predic8.wsdl.WSDLParser;
import com.predic8.wstool.creator.RequestTemplateCreator;
import com.predic8.wstool.creator.SOARequestCreator;
import com.valdador.plugin.datasource.soap.wsdl.util.SoapOperationDto;
import com.valdador.plugin.datasource.soap.wsdl.util.SoapOperationsDto;
import com.valdador.plugin.datasource.soap.wsdl.util.SoapRequestDto;

import groovy.xml.MarkupBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import lombok.SneakyThrows;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@Service("wsdlService")
public class WsdlServiceImpl implements WsdlService {

    @Override
    public SoapOperationsDto getOperationsFromUrl(String wsdlUrl) {
        return getOperations(wsdlUrl);
    }

    @Override
    public SoapOperationsDto getOperationsFromXml(MultipartFile wsdlXml) {
        // The returned path is also stored in the SoapOperationsDto, so a later
        // generateSoapRequest call can parse the same file again by that path.
        String wsdlUri = storeWsdlInTempFileAndGetPath(wsdlXml);
        return getOperations(wsdlUri);
    }

    private SoapOperationsDto getOperations(String wsdlUri) {
        Definitions wsdl = parseWsdl(wsdlUri);

        List<SoapOperationDto> operations = new ArrayList<>();

        for (PortType portType : wsdl.getPortTypes()) {
            // Bindings are matched by the qualified name of the port type, and the first match
            // wins; if no binding matches, the whole listing fails with "Malformed WSDL
            // provided!".
            for (Operation operation : portType.getOperations()) {
                // search for binding with portType
                Binding portTypeBinding = wsdl.getBindings().stream()
                        .filter(binding -> binding.getPortType().getQName().getQualifiedName().equals(portType.getQName().getQualifiedName()))
                        .findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Malformed WSDL provided!"));
                Optional<BindingOperation> optionalOP = portTypeBinding.getOperations().stream()
                        .filter(op -> op.getName().equals(operation.getName()))
                        .findFirst();

                // An operation that the binding does not contain is still listed, with an empty
                // SOAP action.
                String soapAction = optionalOP
                        .map(bindingOperation -> bindingOperation.getOperation().getSoapAction())
                        .orElse("");

                operations.add(new SoapOperationDto(portTypeBinding.getName(), operation.getName(), portType.getName(), soapAction));
            }
        }
        return new SoapOperationsDto(wsdlUri, operations);
    }

    @Override
    @SneakyThrows
    public SoapRequestDto generateSoapRequest(String wsdlUri, String portTypeName, String operationName, String bindingName) {
        Definitions wsdl = parseWsdl(wsdlUri);
        String endpointUrl = getEndpointUrl(wsdl, bindingName);
        String targetNamespace = wsdl.getTargetNamespace();
        String requestMessageXml = getRequestMessageXml(wsdl, bindingName, operationName, portTypeName);
        List<String> inputParameters = new ArrayList<>();
        // inputParameters starts empty and is filled as a side effect, in the document order of
        // the placeholders.
        String requestMessage = populateInputParametersListAndEmbedThemInRequestMessage(requestMessageXml, inputParameters);

        return new SoapRequestDto(endpointUrl, targetNamespace, requestMessage, inputParameters);
    }

    private String getEndpointUrl(Definitions wsdl, String bindingName) {
        Binding binding = wsdl.getBinding(bindingName);
        String bindingQname = binding.getQName().getQualifiedName();

        // The ports of all services are searched in order, and the first port whose binding has
        // the same qualified name as the named binding supplies the address.
        Port servicePort = wsdl.getServices().stream()
                .flatMap(service -> service.getPorts().stream())
                .filter(port -> port.getBinding().getQName().getQualifiedName().equals(bindingQname))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Provided WSDL does not contain service with port that contains specified binding: \"" + bindingQname + "\""));

        return servicePort.getAddress().getLocation();
    }

    /**
     * SOARequestCreator writes an example request for the given port type, operation and binding
     * into writer, and the text is returned exactly as written.
     */
    private String getRequestMessageXml(Definitions wsdl, String bindingName, String operationName, String portTypeName) {
        StringWriter writer = new StringWriter();
        SOARequestCreator creator = new SOARequestCreator(wsdl, new RequestTemplateCreator(), new MarkupBuilder(writer));
        creator.createRequest(portTypeName, operationName, bindingName);

        return writer.toString();
    }

    private String populateInputParametersListAndEmbedThemInRequestMessage(String requestMessageXml, List<String> inputParameters) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // the generated request never needs a DTD, so external entities are refused
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        DocumentBuilder dBuilder = factory.newDocumentBuilder();
        Document doc = dBuilder.parse(new InputSource(new StringReader(requestMessageXml)));
        XPath xPath = XPathFactory.newInstance().newXPath();
        // Selects every element whose string value starts and ends with '?'. For example,
        // <ns1:userId>?</ns1:userId> matches: its name splits to userId, its text becomes
        // {userId}, and userId is added to the list. A name without a prefix is used as it stands.
        NodeList nodeList = (NodeList) xPath.compile("//*[starts-with(.,'?') and '?'=substring(.,string-length(.),1)]").evaluate(doc, XPathConstants.NODESET);

        IntStream.range(0, nodeList.getLength()).forEach(i -> {
            Node item = nodeList.item(i);
            String nodeName = item.getNodeName();
            String nodeLocalName = nodeName.contains(":") ? nodeName.split(":")[1] : nodeName;
            // setTextContent replaces all children of the node with this single token.
            item.setTextContent("{" + nodeLocalName + "}");
            inputParameters.add(nodeLocalName);
        });

        return writeXmlDocToString(doc);
    }

    private String writeXmlDocToString(Document doc) throws IOException {
        OutputFormat format = new OutputFormat(doc);
        format.setOmitXMLDeclaration(true);
        format.setIndenting(true);
        format.setIndent(4);
        StringWriter writer = new StringWriter();
        XMLSerializer serializer = new XMLSerializer(writer, format);
        serializer.serialize(doc);

        return writer.toString();
    }

    /**
     * Called with either the URL the user gave or the temporary file path, which is passed as the
     * parse input.
     */
    private Definitions parseWsdl(String wsdlUri) {
        WSDLParser parser = new WSDLParser();
        return parser.parse(wsdlUri);
    }


    @SneakyThrows
    private String storeWsdlInTempFileAndGetPath(MultipartFile wsdlXml) {
        // The file gets a generated name ending in .wsdl in the default temp directory.
        // deleteOnExit keeps it until the JVM stops, so the file lives across requests.
        Path tempWsdlFilePath = Files.createTempFile("tmp", ".wsdl");
        // Reading line by line and joining with \n turns every line ending into \n and drops a
        // trailing newline; the text is decoded and then written back as UTF-8.
        String wsdlXmlContent = inputStreamToString(wsdlXml.getInputStream());
        Files.write(tempWsdlFilePath, wsdlXmlContent.getBytes(StandardCharsets.UTF_8));
        tempWsdlFilePath.toFile().deleteOnExit();

        return tempWsdlFilePath.toString();
    }

    /**
     * try-with-resources closes the reader, and with it the multipart input stream.
     */
    private String inputStreamToString(InputStream inputStream) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            return reader.lines()
                    .collect(Collectors.joining("\n"));
        }
    }

}
