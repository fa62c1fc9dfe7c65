package com.valdador.plugin.datasource.soap;

import com.sun.net.httpserver.HttpServer;
import com.valdador.plugin.datasource.soap.auth.domain.OAuthConfiguration;
import com.valdador.plugin.datasource.soap.component.SoapDataSourceComponent;
import com.valdador.plugin.datasource.soap.exception.DifferentLengthOfArrayVariablesException;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.host.HostApplication;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.stubs.OutsideServices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.support.TransactionTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

@SpringBootTest(classes = HostApplication.class)
class SoapDataSourceTest {

    private static final String TEMPLATE = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
            + "<o:priceOrder xmlns:o=\"http://stubs.valdador.com/orders\"><customer>{customer}</customer>"
            + "<currency>{currency}</currency><line><quantity>{quantity}</quantity><unitPrice>{unitPrice}</unitPrice>"
            + "</line></o:priceOrder></s:Body></s:Envelope>";

    private static HttpServer server;
    private static String baseUrl;

    @Autowired
    private SoapDataSourceComponent component;

    @Autowired
    private TransactionTemplate transactionTemplate;

    @PersistenceContext
    private EntityManager entityManager;

    @BeforeAll
    static void startOutsideServices() throws IOException {
        server = OutsideServices.start(0);
        baseUrl = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopOutsideServices() {
        server.stop(0);
    }

    private static Map<String, Object> parameters(String authorizationId, String... outputIds) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("authorizationId", authorizationId);
        parameters.put("endpointUrl", baseUrl + "/orders");
        parameters.put("soapAction", "urn:priceOrder");
        parameters.put("requestMessage", TEMPLATE);
        parameters.put("targetNamespace", "http://stubs.valdador.com/orders");
        parameters.put("splitCharacter", ";");
        parameters.put("inputParametersId", List.of("customer", "currency", "quantity", "unitPrice"));
        parameters.put("inputParametersName", List.of("Customer", "Currency", "Quantity", "Unit price"));
        parameters.put("inputArrayTagName", List.of("", "", "line", "line"));
        parameters.put("outputParametersId", List.of(outputIds));
        parameters.put("outputParametersName", List.of(outputIds));
        parameters.put("outputParametersType", outputIds.length == 1 ? List.of("string") : List.of("string", "decimal"));
        parameters.put("outputParametersXpath", List.of("//lineTotal/customer", "//x:priceOrderResponse/lineTotal/total")
                .subList(0, outputIds.length));
        return parameters;
    }

    private CountedResult<Map<String, Object>> execute(Map<String, Object> parameters, String quantities,
                                                       Map<String, String> filters, Pagination pagination) {
        Map<String, String> input = Map.of("customer", "Smith & <Sons>", "currency", "EUR", "quantity", quantities,
                "unitPrice", "1.50;2;10");
        return component.datasource(new Parameters(parameters)).execute(input, filters, pagination);
    }

    @Test
    void pricesEachOrderLineOfTheArrayInput() {
        CountedResult<Map<String, Object>> result = execute(parameters(null, "customer", "total"), "2;3;1", null, null);

        assertThat(result.getCount()).isEqualTo(3);
        assertThat(result.getResult()).extracting(row -> row.get("customer")).containsOnly("Smith & <Sons>");
        assertThat(result.getResult()).extracting(row -> row.get("total"))
                .usingElementComparator((a, b) -> ((BigDecimal) a).compareTo((BigDecimal) b))
                .containsExactly(new BigDecimal("3"), new BigDecimal("6"), new BigDecimal("10"));
    }

    @Test
    void aSingleXmlResponseOutputGivesTheWholeResponse() {
        CountedResult<Map<String, Object>> result = execute(parameters(null, "xmlResponse"), "2;3;1", null, null);

        assertThat(result.getResult()).hasSize(1);
        assertThat((String) result.getResult().get(0).get("xmlResponse"))
                .contains("priceOrderResponse", "<total>3.00</total>", "<total>10</total>");
    }

    @Test
    void filtersAndPageCutTheRowsButNotTheCount() {
        CountedResult<Map<String, Object>> result = execute(parameters(null, "customer", "total"), "2;3;1",
                Map.of("customer", "SMITH", "total", "0"), new Pagination(1, 5));

        assertThat(result.getCount()).isEqualTo(3);
        assertThat(result.getResult()).extracting(row -> row.get("total").toString()).containsExactly("10");
    }

    @Test
    void refusesArrayColumnsOfDifferentLengthsAndUnknownArrayTags() {
        assertThrows(DifferentLengthOfArrayVariablesException.class,
                () -> execute(parameters(null, "customer", "total"), "2;3", null, null));

        Map<String, Object> parameters = parameters(null, "customer", "total");
        parameters.put("inputArrayTagName", List.of("", "", "row", "row"));
        assertThrows(IllegalArgumentException.class, () -> execute(parameters, "2;3;1", null, null));
    }

    @Test
    void groupsArrayColumnsOnlyUnderTheirOwnTag() {
        Map<String, Object> parameters = parameters(null, "customer", "total");
        parameters.put("requestMessage", TEMPLATE.replace("</o:priceOrder>", "<lines><note>{note}</note></lines></o:priceOrder>"));
        parameters.put("inputParametersId", List.of("customer", "currency", "quantity", "unitPrice", "note"));
        parameters.put("inputParametersName", List.of("Customer", "Currency", "Quantity", "Unit price", "Note"));
        parameters.put("inputArrayTagName", List.of("", "", "line", "line", "lines"));
        Map<String, String> input = Map.of("customer", "Ann", "currency", "EUR", "quantity", "2;3;1",
                "unitPrice", "1.50;2;10", "note", "rush");

        assertThat(component.datasource(new Parameters(parameters)).execute(input, null, null).getCount()).isEqualTo(3);
    }

    @Test
    void sendsTheTokenOfClientCredentialsSentInTheBody() {
        assertSoapRequestCarriesIssuedToken(OAuthConfiguration.builder().id("body").grantType("client_credentials")
                        .clientId("plugin").clientSecret("s3cret").clientAuthentication("body").build(),
                "grant_type=client_credentials&client_id=plugin&client_secret=s3cret with Authorization null");
    }

    @Test
    void sendsTheTokenOfAPasswordGrantWithBasicClientCredentials() {
        assertSoapRequestCarriesIssuedToken(OAuthConfiguration.builder().id("header").grantType("password")
                        .username("ann").password("pw").scope("orders").clientId("plugin").clientSecret("s3cret")
                        .clientAuthentication("header").build(),
                "grant_type=password&username=ann&password=pw&scope=orders with Authorization Basic cGx1Z2luOnMzY3JldA==");
    }

    private void assertSoapRequestCarriesIssuedToken(OAuthConfiguration configuration, String expectedTokenRequest) {
        configuration.setAccessTokenUrl(baseUrl + "/token");
        transactionTemplate.executeWithoutResult(status -> entityManager.merge(configuration));
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            execute(parameters(configuration.getId(), "customer", "total"), "2;3;1", null, null);
        } finally {
            System.setOut(console);
        }

        Matcher issued = Pattern.compile("Token endpoint got (.*), issued (\\S+)").matcher(printed.toString());
        assertThat(issued.find()).isTrue();
        assertThat(issued.group(1)).isEqualTo(expectedTokenRequest);
        assertThat(printed.toString()).contains("Order service got Authorization [Bearer " + issued.group(2) + "]");
    }

    @Test
    void refusesAnUnknownAuthorizationId() {
        assertThrows(IllegalArgumentException.class, () -> component.datasource(new Parameters(parameters("missing", "total"))));
    }
}
