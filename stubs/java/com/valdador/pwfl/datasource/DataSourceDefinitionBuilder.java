// Stand-in for the workflow platform (host) API: only the members the plugin calls (stubs/, see README).
package com.valdador.pwfl.datasource;

import com.valdador.pwfl.component.Category;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

/** Collects a data source definition; the host reads it back through the fluent getters. */
@Getter
@Setter
@Accessors(fluent = true)
public class DataSourceDefinitionBuilder {

    private String id;
    private String name;
    private String description;
    private Category[] category;
    @Setter(AccessLevel.NONE)
    private DataSourceOperation[] supportedOperations;
    private final List<ParameterBuilder> parameters = new ArrayList<>();

    public DataSourceDefinitionBuilder operations(DataSourceOperation... operations) {
        this.supportedOperations = operations;
        return this;
    }

    public ParameterBuilder parameter() {
        return new ParameterBuilder(this);
    }

    @Getter
    @Setter
    @Accessors(fluent = true)
    @RequiredArgsConstructor
    public static class ParameterBuilder {

        @Getter(AccessLevel.NONE)
        private final DataSourceDefinitionBuilder definition;
        private String id;
        private String name;
        private String description;
        private String type;
        private String defaultValue;
        @Setter(AccessLevel.NONE)
        private boolean required = true;

        public ParameterBuilder optional() {
            required = false;
            return this;
        }

        public DataSourceDefinitionBuilder create() {
            definition.parameters.add(this);
            return definition;
        }
    }
}
