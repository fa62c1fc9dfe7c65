// Stand-in for the workflow platform that loads this plugin (stubs/, see README).
package com.valdador.pwfl.host;

import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.datasource.DataSourceDefinitionBuilder;
import com.valdador.pwfl.datasource.DataSourceDefinitionBuilder.ParameterBuilder;
import com.valdador.pwfl.datasource.DataSourceInstance;
import com.valdador.pwfl.datasource.DataSourceOperation;
import com.valdador.pwfl.datasource.annotation.DataSource;
import com.valdador.pwfl.datasource.annotation.DataSourceScript;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.HtmlUtils;

/** Registers each @DataSource component by its @Define method, lists, runs and shows the form of each. */
@RestController
@RequestMapping("/datasources")
public class HostController {

    public record ParameterView(String id, String name, String description, String type, boolean required,
                                String defaultValue) {
    }

    public record DefinitionView(String id, String name, String description, Category[] category,
                                 DataSourceOperation[] operations, List<ParameterView> parameters) {
    }

    public record ExecuteRequest(Map<String, Object> parameters, Map<String, String> input,
                                 Map<String, String> filters, Pagination pagination) {
    }

    private final Map<String, DataSourceDefinitionBuilder> definitions = new LinkedHashMap<>();
    private final Map<String, Object> components = new HashMap<>();
    private final MessageSource messageSource;

    public HostController(ApplicationContext context, MessageSource messageSource) {
        this.messageSource = messageSource;
        for (Object component : context.getBeansWithAnnotation(DataSource.class).values()) {
            DataSourceDefinitionBuilder definition = new DataSourceDefinitionBuilder();
            for (Method method : component.getClass().getMethods()) {
                if (method.isAnnotationPresent(Define.class)) {
                    ReflectionUtils.invokeMethod(method, component, definition);
                }
            }
            definitions.put(definition.id(), definition);
            components.put(definition.id(), component);
        }
    }

    @GetMapping
    public List<DefinitionView> list() {
        return definitions.values().stream()
                .map(definition -> new DefinitionView(definition.id(), label(definition.name()),
                        label(definition.description()), definition.category(), definition.supportedOperations(),
                        definition.parameters().stream()
                                .map(parameter -> new ParameterView(parameter.id(), label(parameter.name()),
                                        label(parameter.description()), parameter.type(), parameter.required(),
                                        parameter.defaultValue()))
                                .collect(Collectors.toList())))
                .collect(Collectors.toList());
    }

    @PostMapping("/{id}/execute")
    public CountedResult<Map<String, Object>> execute(@PathVariable String id, @RequestBody ExecuteRequest request) {
        Map<String, Object> parameters = new HashMap<>(request.parameters());
        definition(id).parameters().stream()
                .filter(parameter -> parameter.defaultValue() != null)
                .forEach(parameter -> parameters.putIfAbsent(parameter.id(), parameter.defaultValue()));
        Object component = components.get(id);
        Method datasource = ReflectionUtils.findMethod(component.getClass(), "datasource", Parameters.class);
        DataSourceInstance instance = (DataSourceInstance) ReflectionUtils.invokeMethod(datasource, component,
                new Parameters(parameters));
        return instance.execute(request.input(), request.filters(), request.pagination());
    }

    @GetMapping(value = "/{id}/form", produces = "text/html")
    public String form(@PathVariable String id) {
        DataSourceDefinitionBuilder definition = definition(id);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body><h1>")
                .append(HtmlUtils.htmlEscape(label(definition.name()))).append("</h1><form>");
        for (ParameterBuilder parameter : definition.parameters()) {
            String hint = parameter.type().endsWith("[]") ? " (one value per line)" : "";
            html.append("<p><label>").append(HtmlUtils.htmlEscape(label(parameter.name()) + hint))
                    .append("<br><textarea cols=\"100\" rows=\"3\" name=\"").append(parameter.id()).append("\">")
                    .append(HtmlUtils.htmlEscape(Objects.toString(parameter.defaultValue(), "")))
                    .append("</textarea></label></p>");
        }
        return html.append("</form><script src=\"/datasources/").append(id).append("/script\"></script></body></html>")
                .toString();
    }

    @GetMapping(value = "/{id}/script", produces = "application/javascript")
    public Resource script(@PathVariable String id) {
        definition(id);
        return new ClassPathResource(components.get(id).getClass().getAnnotation(DataSourceScript.class).value());
    }

    private DataSourceDefinitionBuilder definition(String id) {
        DataSourceDefinitionBuilder definition = definitions.get(id);
        if (definition == null) {
            throw new IllegalArgumentException("No data source \"" + id + "\"!");
        }
        return definition;
    }

    private String label(String key) {
        return key == null ? null : messageSource.getMessage(key, null, key, Locale.ENGLISH);
    }
}
