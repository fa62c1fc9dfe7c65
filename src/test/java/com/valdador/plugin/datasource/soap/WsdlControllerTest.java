package com.valdador.plugin.datasource.soap;

import com.sun.net.httpserver.HttpServer;
import com.valdador.pwfl.host.HostApplication;
import com.valdador.stubs.OutsideServices;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.endsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
class WsdlControllerTest {

    private static HttpServer server;
    private static String wsdlUrl;

    @Autowired
    private MockMvc mockMvc;

    @BeforeAll
    static void startOutsideServices() throws IOException {
        server = OutsideServices.start(0);
        wsdlUrl = "http://localhost:" + server.getAddress().getPort() + "/orders?wsdl";
    }

    @AfterAll
    static void stopOutsideServices() {
        server.stop(0);
    }

    private static void expectPricingOperation(ResultActions result) throws Exception {
        result.andExpect(jsonPath("$.operations.length()").value(1))
                .andExpect(jsonPath("$.operations[0].operation").value("priceOrder"))
                .andExpect(jsonPath("$.operations[0].binding").value("OrderServicePortBinding"))
                .andExpect(jsonPath("$.operations[0].portType").value("OrderService"))
                .andExpect(jsonPath("$.operations[0].soapAction").value("urn:priceOrder"));
    }

    @Test
    void listsTheOperationsOfAWsdlUrl() throws Exception {
        expectPricingOperation(mockMvc.perform(post("/wsdl/operations-from-url").param("wsdlUrl", wsdlUrl))
                .andExpect(jsonPath("$.wsdlUri").value(wsdlUrl)));
    }

    @Test
    void listsTheOperationsOfAnUploadedWsdl() throws Exception {
        try (InputStream wsdl = new URL(wsdlUrl).openStream()) {
            MockMultipartFile file = new MockMultipartFile("wsdlXml", "orders.wsdl", "text/xml", wsdl);
            expectPricingOperation(mockMvc.perform(multipart("/wsdl/operations-from-xml").file(file))
                    .andExpect(jsonPath("$.wsdlUri", endsWith(".wsdl"))));
        }
    }

    @Test
    void makesARequestTemplateWithAPlaceholderForEachInput() throws Exception {
        mockMvc.perform(post("/wsdl/request").param("wsdlUri", wsdlUrl).param("portType", "OrderService")
                        .param("operation", "priceOrder").param("binding", "OrderServicePortBinding"))
                .andExpect(jsonPath("$.endpointUrl", endsWith("/orders")))
                .andExpect(jsonPath("$.targetNamespace").value("http://stubs.valdador.com/orders"))
                .andExpect(jsonPath("$.requestMessage", containsString("<customer>{customer}</customer>")))
                .andExpect(jsonPath("$.requestMessage", containsString("<quantity>{quantity}</quantity>")))
                .andExpect(jsonPath("$.inputParameters", contains("customer", "currency", "quantity", "unitPrice")));
    }

    @Test
    void refusesABlankWsdlUrl() throws Exception {
        mockMvc.perform(post("/wsdl/operations-from-url").param("wsdlUrl", " "))
                .andExpect(status().isBadRequest())
                .andExpect(content().string("No parameters specified!"));
    }
}
