package com.valdador.plugin.datasource.soap;

import com.valdador.pwfl.host.HostApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@SpringBootTest(classes = HostApplication.class)
@AutoConfigureMockMvc
class HostTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void registersTheSoapDataSourceWithItsParametersAndLabels() throws Exception {
        mockMvc.perform(get("/datasources"))
                .andExpect(jsonPath("$[0].id").value("soapDatasource"))
                .andExpect(jsonPath("$[0].name").value("SOAP web service"))
                .andExpect(jsonPath("$[0].category[0]").value("SOAP"))
                .andExpect(jsonPath("$[0].operations.length()").value(4))
                .andExpect(jsonPath("$[0].parameters.length()").value(16))
                .andExpect(jsonPath("$[0].parameters[*].name", everyItem(not(startsWith("soapDatasource.")))))
                .andExpect(jsonPath("$[0].parameters[?(@.id == 'splitCharacter')].defaultValue").value(";"));
    }

    @Test
    void theFormLoadsTheDataSourceScript() throws Exception {
        mockMvc.perform(get("/datasources/soapDatasource/form"))
                .andExpect(content().string(containsString("name=\"wsdlUrlHidden\"")))
                .andExpect(content().string(containsString("src=\"/datasources/soapDatasource/script\"")));
        mockMvc.perform(get("/datasources/soapDatasource/script"))
                .andExpect(content().string(containsString("/wsdl/operations-from-url")));
    }
}
