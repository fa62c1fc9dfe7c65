package com.valdador.plugin.datasource.soap;

import com.valdador.plugin.datasource.soap.collection.OutputParameter;
import com.valdador.plugin.datasource.soap.xml.XmlReader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class XmlReaderTest {

    @Test
    void convertsEachOutputByItsType() throws Exception {
        List<Map<String, Object>> rows = XmlReader.readData(Set.of(
                        new OutputParameter("count", "Count", "integer", "//a:count"),
                        new OutputParameter("paid", "Paid", "boolean", "//b:paid"),
                        new OutputParameter("day", "Day", "date", "//day")),
                XmlReader.loadXMLFromString("<r xmlns=\"urn:orders\"><count> 7 </count><paid>true</paid>"
                        + "<day xmlns=\"\">2026-01-02</day></r>"), "urn:orders");

        assertThat(rows).containsExactly(Map.of("count", 7L, "paid", true,
                "day", new SimpleDateFormat("yyyy-MM-dd").parse("2026-01-02")));
    }
}
