// Stand-in for the outside services the plugin calls (stubs/, see README).
package com.valdador.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

/**
 * Serves, on the port of the system property outside.port (8089 by default), a JAX-WS order
 * pricing SOAP service at /orders (WSDL at /orders?wsdl) and an OAuth 2.0 token endpoint at /token.
 */
public class OutsideServices {

    public static void main(String[] args) throws IOException {
        start(Integer.getInteger("outside.port", 8089));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        Endpoint.create(new OrderService()).publish(server.createContext("/orders"));
        server.createContext("/token", OutsideServices::issueToken);
        server.start();
        System.out.println("Order service WSDL: http://localhost:" + server.getAddress().getPort() + "/orders?wsdl");
        return server;
    }

    /**
     * Answers any method, body and credentials with a fresh random bearer token, unlike an OAuth
     * 2.0 token endpoint, which accepts only POST and authenticates the client and checks the
     * grant before it issues one.
     */
    private static void issueToken(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = UUID.randomUUID().toString();
        System.out.println("Token endpoint got " + request + " with Authorization "
                + exchange.getRequestHeaders().getFirst("Authorization") + ", issued " + token);
        byte[] answer = ("{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    @WebService(serviceName = "OrderService", targetNamespace = "http://stubs.valdador.com/orders")
    public static class OrderService {

        @Resource
        private WebServiceContext context;

        /** Prices each order line: its total is quantity times unit price. */
        @WebMethod(action = "urn:priceOrder")
        @WebResult(name = "lineTotal")
        public List<LineTotal> priceOrder(@WebParam(name = "customer") String customer,
                                          @WebParam(name = "currency") String currency,
                                          @WebParam(name = "line") List<OrderLine> lines) {
            System.out.println("Order service got Authorization "
                    + ((Map<?, ?>) context.getMessageContext().get(MessageContext.HTTP_REQUEST_HEADERS)).get("Authorization"));
            return lines.stream()
                    .map(line -> new LineTotal(customer, currency, line.unitPrice.multiply(BigDecimal.valueOf(line.quantity))))
                    .collect(Collectors.toList());
        }
    }

    public static class OrderLine {
        public int quantity;
        public BigDecimal unitPrice;
    }

    @NoArgsConstructor
    @AllArgsConstructor
    public static class LineTotal {
        public String customer;
        public String currency;
        public BigDecimal total;
    }
}
