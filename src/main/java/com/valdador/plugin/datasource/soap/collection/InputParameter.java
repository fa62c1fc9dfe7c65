package com.valdador.plugin.datasource.soap.collection;

import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.datasource.DataSourceParameter;

import lombok.Getter;

/**
 * A request input; a non-blank arrayTagName makes it one column of the repeated element of that tag.
 */
@Getter
public class InputParameter extends DataSourceParameter {

    private final String arrayTagName;

    public InputParameter(String id, String name, String arrayTagName) {
        super(id, name, Types.STRING);
        this.arrayTagName = arrayTagName;
    }
}
