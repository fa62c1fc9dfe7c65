/*
 * Data source that fills a SOAP request template with caller values, sends it to a configured
 * endpoint and turns the response into a list of row maps. The constructor reads all configuration
 * from Parameters once. Each execute call then builds and sends the request, reads the response,
 * and filters or pages the rows. Input parameters that have an array tag name are split on
 * splitCharacter and expanded into repeated XML elements through XmlModifier. Only after that
 * expansion are the remaining "{id}" placeholders replaced with XML-escaped values.
 */
package com.valdador.plugin.datasource.soap.component;

import com.valdador.plugin.datasource.soap.auth.domain.AuthorizationConfiguration;
import com.valdador.plugin.datasource.soap.auth.provider.AuthProviderComponent;
import com.valdador.plugin.datasource.soap.auth.service.AuthorizationService;
import com.valdador.plugin.datasource.soap.collection.InputParameter;
import com.valdador.plugin.datasource.soap.collection.OutputParameter;
import com.valdador.plugin.datasource.soap.exception.DifferentLengthOfArrayVariablesException;
import com.valdador.plugin.datasource.soap.transform.ResultTransformer;
import com.valdador.plugin.datasource.soap.util.SoapUtil;
import com.valdador.plugin.datasource.soap.xml.XmlFormatter;
import com.valdador.plugin.datasource.soap.xml.XmlModifier;
import com.valdador.plugin.datasource.soap.xml.XmlReader;
import com.valdador.plugin.datasource.soap.xml.collection.XmlArrayData;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.datasource.AbstractDataSourceInstance;
import com.valdador.pwfl.datasource.DataSourceParameter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.xpath.XPathExpressionException;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;

@Slf4j
public class SoapDataSource extends AbstractDataSourceInstance {

    /**
     * Null when no authorizationId is configured; in that case the request is sent without calling
     * the auth provider.
     */
    private final AuthorizationConfiguration authorization;
    private final String endpointUrl;
    private final String requestMessage;
    private final String targetNamespace;
    private final String soapAction;
    private final Set<DataSourceParameter> inputParameters;
    private final Set<DataSourceParameter> outputParameters;
    private final AuthProviderComponent authProviderComponent;
    /**
     * Passed to String.split, which treats it as a regular expression, so characters such as "|"
     * or "." have their regex meaning.
     */
    private final String splitCharacter;

    private final XmlModifier xmlModifier;
    private final XmlFormatter xmlFormatter;

    /**
     * The authorization is looked up only when authorizationId is non-blank; a blank id leaves
     * authorization null instead of failing the lookup.
     */
    public SoapDataSource(AuthorizationService authorizationService, AuthProviderComponent authProviderComponent, Parameters parameters) {
        this.authProviderComponent = authProviderComponent;
        String authorizationId = parameters.get("authorizationId", String.class);
        this.authorization = StringUtils.isNotBlank(authorizationId) ?
                authorizationService.getAuthorization(authorizationId) : null;
        this.endpointUrl = parameters.get("endpointUrl", String.class);
        this.soapAction = parameters.get("soapAction", String.class);
        this.requestMessage = parameters.get("requestMessage", String.class);
        this.targetNamespace = parameters.get("targetNamespace", String.class);
        this.inputParameters = SoapUtil.buildInputParameters(parameters.get("inputParametersId", String[].class),
                parameters.get("inputParametersName", String[].class),
                parameters.get("inputArrayTagName", String[].class));
        this.outputParameters = SoapUtil.buildOutputParameters(
                parameters.get("outputParametersId", String[].class),
                parameters.get("outputParametersName", String[].class),
                parameters.get("outputParametersType", String[].class),
                parameters.get("outputParametersXpath", String[].class));
        this.splitCharacter = parameters.get("splitCharacter", String.class);
        this.xmlModifier = new XmlModifier();
        this.xmlFormatter = new XmlFormatter();
    }

    @Override
    @SneakyThrows
    public CountedResult<Map<String, Object>> execute(Map<String, String> parameters, Map<String, String> filters, Pagination pagination) {
        log.debug("Executing SOAP DataSource...");
        SOAPMessage soapResponse = callSoapWebService(parameters);
        List<Map<String, Object>> resultList = extractResultListFromSoapResponse(soapResponse);
        // The count is the size of the full result list taken before filtering and paging, so it
        // reports the total rather than the size of the page.
        return new CountedResult<>(resultList.size(), transformResult(filters, pagination, resultList));
    }

    private SOAPMessage callSoapWebService(Map<String, String> parameters) throws UnsupportedOperationException,
            SOAPException, IOException {
        SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
        SOAPConnection soapConnection = soapConnectionFactory.createConnection();

        // Java evaluates arguments left to right, so the single-value map is built first. The
        // template is then expanded from the array-only map, and the single values are substituted
        // into that expanded text.
        SOAPMessage soapRequest = createSOAPRequest(reduceArrayParameters(parameters),
                modifyArrayElementInRequestMessage(reduceSingleParameters(parameters)));
        // The SOAPAction header is set only when one is configured.
        if (StringUtils.isNotBlank(soapAction)) {
            soapRequest.getMimeHeaders().setHeader("SOAPAction", soapAction);
        }

        // Authorization is applied after the SOAPAction header is set and before the request is
        // logged and sent.
        if (authorization != null) {
            authProviderComponent.provide(authorization, soapRequest);
        }
        logSoapMessage("Request", soapRequest);
        SOAPMessage soapResponse;
        try {
            soapResponse = soapConnection.call(soapRequest, endpointUrl);
        } finally {
            soapConnection.close();
        }
        logSoapMessage("Response", soapResponse);
        return soapResponse;
    }

    /**
     * Parses the template into a DOM, fills one array element per tag and serializes it back;
     * "{id}" placeholders for single values are still present in the returned text.
     */
    private String modifyArrayElementInRequestMessage(Map<String, String> parameters) {
        Document document = XmlReader.loadXMLFromString(requestMessage);

        prepareArrayDataForXML(parameters)
                .forEach(data -> xmlModifier.fillArrayElement(document, data.getTagName(), data.getObjectValues()));

        return XmlReader.getStringFromDocument(document);
    }

    @NotNull
    private Map<String, String> reduceArrayParameters(Map<String, String> parameters) {
        List<String> arraysId = getArrayVariablesIDs();
        return parameters.entrySet()
                .stream()
                .filter(stringStringEntry -> !arraysId.contains(stringStringEntry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    @NotNull
    private List<String> getArrayVariablesIDs() {
        return inputParameters.stream()
                .map(InputParameter.class::cast)
                .filter(inputParameter -> StringUtils.isNotBlank(inputParameter.getArrayTagName()))
                .map(DataSourceParameter::getId)
                .collect(Collectors.toList());
    }

    @NotNull
    private Map<String, String> reduceSingleParameters(Map<String, String> parameters) {
        List<String> arraysId = getArrayVariablesIDs();
        return parameters.entrySet()
                .stream()
                .filter(stringStringEntry -> arraysId.contains(stringStringEntry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Produces one XmlArrayData for each distinct array tag name, in the order the parameter set
     * first yields each tag.
     */
    private List<XmlArrayData> prepareArrayDataForXML(Map<String, String> parameters) {
        List<XmlArrayData> result = new LinkedList<>();
        List<InputParameter> arrayInputParameters = inputParameters.stream()
                .map(InputParameter.class::cast)
                .filter(inputParameter -> StringUtils.isNotBlank(inputParameter.getArrayTagName()))
                .collect(Collectors.toList());

        Map<String, List<String>> arrayParameterMap = getArrayParameterMap(parameters, arrayInputParameters);
        arrayInputParameters.stream()
                .map(InputParameter::getArrayTagName)
                .distinct()
                .forEach(tagName -> buildXmlArrayData(result, arrayInputParameters, arrayParameterMap, tagName));
        return result;
    }

    /**
     * Gathers the ids that share a tag, checks that their split value lists have equal length and
     * turns them into rows. With ";" as the split character, a="1;2" and b="x;y" under tag "item"
     * give two rows: {"{a}":"1","{b}":"x"} and {"{a}":"2","{b}":"y"}.
     */
    private void buildXmlArrayData(List<XmlArrayData> result, List<InputParameter> arrayInputParameters,
                                   Map<String, List<String>> arrayParameterMap, String tagName) {
        XmlArrayData xmlArrayData = new XmlArrayData(tagName);
        List<String> idsByTagName = arrayInputParameters.stream()
                .filter(inputParameter -> inputParameter.getArrayTagName().equals(tagName))
                .map(DataSourceParameter::getId)
                .collect(Collectors.toList());
        Map<String, List<String>> arrayValueByTag = arrayParameterMap.entrySet().stream()
                .filter(entry -> idsByTagName.contains(entry.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        // The length check must run before conversion, because the conversion reads every list by
        // the row index taken from the first list.
        verifyTheSameLength(tagName, arrayValueByTag);
        xmlArrayData.getObjectValues().addAll(convertToXmlArrayValues(arrayValueByTag));
        result.add(xmlArrayData);
    }

    private List<Map<String, String>> convertToXmlArrayValues(Map<String, List<String>> arrayParametersByTag) {
        List<Map<String, String>> values = new LinkedList<>();
        // The row count comes from the first list only, which is valid because all lists were
        // checked to be the same length; an empty map yields zero rows.
        for (int rowNumber = 0; rowNumber < getLengthOfValue(arrayParametersByTag); rowNumber++) {
            Map<String, String> rowValue = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> entry : arrayParametersByTag.entrySet()) {
                // Each key is wrapped in braces so that it matches the placeholder form that
                // XmlModifier looks for in the template.
                rowValue.put("{" + entry.getKey() + "}", entry.getValue().get(rowNumber));
            }
            values.add(rowValue);
        }
        return values;
    }

    private int getLengthOfValue(Map<String, List<String>> arrayParametersByTag) {
        return arrayParametersByTag.entrySet()
                .stream()
                .map(Map.Entry::getValue)
                .mapToInt(List::size)
                .findFirst()
                .orElse(0);
    }

    /**
     * Counts how many distinct list sizes occur; sizes 2 and 3 give a count of 2 and throw, while
     * an empty map gives 0 and passes.
     */
    private void verifyTheSameLength(String tagName, Map<String, List<String>> arrayParametersByTag) {
        long countDifferentListSizes = arrayParametersByTag.entrySet().stream()
                .map(Map.Entry::getValue)
                .mapToInt(List::size)
                .distinct()
                .count();
        if (countDifferentListSizes > 1) {
            throw new DifferentLengthOfArrayVariablesException(tagName);
        }
    }

    @NotNull
    private Map<String, List<String>> getArrayParameterMap(Map<String, String> parameters,
                                                           List<InputParameter> arrayInputParameters) {
        Map<String, List<String>> map = new HashMap<>();
        for (Map.Entry<String, String> stringStringEntry : parameters.entrySet()) {
            // Each value is split independently, so every entry in the map becomes a list even if
            // it holds a single value.
            List<String> values = convertEntryValueToListStringWithSplitCharacter(stringStringEntry);
            map.put(stringStringEntry.getKey(), values);
        }
        return map;
    }

    private SOAPMessage createSOAPRequest(Map<String, String> parameters, String requestMessage) throws SOAPException,
            IOException {
        MessageFactory messageFactory = MessageFactory.newInstance();
        // Applies each parameter in turn, and String.replace substitutes every occurrence of
        // "{key}" with the escaped value. The combiner only runs for parallel streams, so it is
        // unused on this sequential stream. Placeholders with no matching parameter remain in the
        // message as literal text.
        String parametrizedRequestMessage = parameters.entrySet()
                .stream()
                .reduce(requestMessage,
                        (midRequestMessage, parameter) -> midRequestMessage
                                .replace("{" + parameter.getKey() + "}", xmlFormatter.escapeXMLCharacters(parameter.getValue())),
                        (previousValue, nextValue) -> nextValue);
        // The message is encoded as UTF-8, the encoding its XML declaration names.
        InputStream inputStream = new ByteArrayInputStream(parametrizedRequestMessage.getBytes(StandardCharsets.UTF_8));
        return messageFactory.createMessage(new MimeHeaders(), inputStream);
    }

    private void logSoapMessage(String messageType, SOAPMessage soapMessage) throws SOAPException, IOException {
        String soapMessageContent = soapMessageToString(soapMessage);
        log.debug(messageType + " SOAP Message:" + soapMessageContent);
    }

    private String soapMessageToString(SOAPMessage soapMessage) throws SOAPException, IOException {
        ByteArrayOutputStream soapMessageOutputStream = new ByteArrayOutputStream();
        soapMessage.writeTo(soapMessageOutputStream);
        // Decodes the serialized message as UTF-8, the same encoding used when the request bytes
        // were built.
        return soapMessageOutputStream.toString(StandardCharsets.UTF_8);
    }

    private List<Map<String, Object>> extractResultListFromSoapResponse(SOAPMessage soapResponse)
            throws XPathExpressionException, ParseException, SOAPException, IOException {
        // A single output parameter with the id "xmlResponse" skips XPath reading and returns one
        // row that holds the whole serialized response under that id.
        if (outputParameters.size() == 1) {
            Optional<DataSourceParameter> optionalOutputParameter = outputParameters.stream().findFirst();
            if (optionalOutputParameter.isPresent() && optionalOutputParameter.get().getId().equals("xmlResponse")) {
                return Collections.singletonList(
                        Collections.singletonMap(optionalOutputParameter.get().getId(), soapMessageToString(soapResponse)));
            }
        }
        // extractContentAsDocument removes the body's single child element into a new Document and
        // throws SOAPException unless the body has exactly one child element.
        return XmlReader.readData(outputParameters.stream()
                .map(OutputParameter::cast)
                .collect(Collectors.toSet()), soapResponse.getSOAPBody().extractContentAsDocument(), targetNamespace);
    }

    private List<Map<String, Object>> transformResult(Map<String, String> filters, Pagination pagination,
                                                      List<Map<String, Object>> resultList) {
        // The transformer is skipped only when both filters and pagination are null; if either is
        // present, the rows go through ResultTransformer.
        return (filters == null && pagination == null) ? resultList : ResultTransformer.transform(resultList, filters, pagination);
    }

    public Set<DataSourceParameter> getInputParameters() {
        return this.inputParameters;
    }

    public Set<DataSourceParameter> getOutputParameters() {
        return this.outputParameters;
    }

    @NotNull
    private List<String> convertEntryValueToListStringWithSplitCharacter(Map.Entry<String, String> entry) {
        // A null or blank value becomes an empty string, which splits into one empty element. The
        // -1 limit keeps trailing empties, so "a;;b" gives ["a","","b"] and "a;" gives ["a",""].
        String value = StringUtils.isNotBlank(entry.getValue()) ? entry.getValue() : "";
        return Arrays.asList(value.split(splitCharacter, -1));
    }
}
