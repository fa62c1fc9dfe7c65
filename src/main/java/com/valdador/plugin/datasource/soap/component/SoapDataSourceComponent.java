/*
 * Declares the SOAP data source for the pwfl platform. definition() uses the builder to describe
 * its id, name and description strings, category, the four supported operations and the
 * parameters, and it ties in the scripts/soap-datasource-form.js form script. datasource() turns a
 * Parameters set into a SoapDataSource. This class does not use the two injected services itself;
 * it only hands them to each new SoapDataSource, so both must be wired before datasource() is
 * called.
 */
package com.valdador.plugin.datasource.soap.component;

import com.valdador.plugin.datasource.soap.Categories;
import com.valdador.plugin.datasource.soap.auth.provider.AuthProviderComponent;
import com.valdador.plugin.datasource.soap.auth.service.AuthorizationService;
import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.component.Parameters;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.datasource.DataSourceDefinitionBuilder;
import com.valdador.pwfl.datasource.DataSourceInstance;
import com.valdador.pwfl.datasource.DataSourceOperation;
import com.valdador.pwfl.datasource.annotation.DataSource;
import com.valdador.pwfl.datasource.annotation.DataSourceScript;

import org.springframework.beans.factory.annotation.Autowired;

@DataSource
@DataSourceScript("scripts/soap-datasource-form.js")
public class SoapDataSourceComponent {

    /**
     * Both injected fields are passed unchanged into every SoapDataSource that datasource()
     * builds; this class keeps no other state.
     */
    @Autowired
    private AuthorizationService authorizationService;

    @Autowired
    private AuthProviderComponent authProviderComponent;

    /**
     * Each parameter() ... create() group adds one parameter and hands back the data source
     * builder, so the chain goes straight on to the next parameter.
     */
    @Define
    public void definition(DataSourceDefinitionBuilder builder) {
        // The parameters left without optional() are endpointUrl, requestMessage, targetNamespace,
        // splitCharacter (which has the default ";"), inputParametersId, inputParametersName and
        // all four output arrays. The two WSDL sources, authorizationId, soapAction,
        // inputParametersType and inputArrayTagName are optional. The four output arrays have the
        // same shape as the four parallel lists that SoapUtil.buildOutputParameters requires to be
        // equal in length.
        builder.id("soapDatasource")
               .name("soapDatasource.name")
               .description("soapDatasource.desc")
               .category(new Category[]{Categories.SOAP})
               .operations(DataSourceOperation.READ, DataSourceOperation.INSERT, DataSourceOperation.UPDATE,
                       DataSourceOperation.DELETE)
               .parameter().id("wsdlUrlHidden")
               .name("soapDatasource.parameter.wsdlUrl.name")
               .description("soapDatasource.parameter.wsdlUrl.desc")
               .type(Types.STRING)
               .optional()
               .create()

               .parameter().id("wsdlXmlHidden")
               .name("soapDatasource.parameter.wsdlXml.name")
               .description("soapDatasource.parameter.wsdlXml.desc")
               .type(Types.STRING)
               .optional()
               .create()

               .parameter().id("authorizationId")
               .name("soapDatasource.parameter.authorizationId.name")
               .description("soapDatasource.parameter.authorizationId.desc")
               .type(Types.STRING)
               .optional()
               .create()

               .parameter().id("endpointUrl")
               .name("soapDatasource.parameter.endpointUrl.name")
               .description("soapDatasource.parameter.endpointUrl.desc")
               .type(Types.STRING)
               .create()

               .parameter().id("soapAction")
               .name("soapDatasource.parameter.soapAction.name")
               .type(Types.STRING)
               .optional()
               .create()

               .parameter().id("requestMessage")
               .name("soapDatasource.parameter.requestMessage.name")
               .description("soapDatasource.parameter.requestMessage.desc")
               .type(Types.STRING)
               .create()

               .parameter().id("targetNamespace")
               .name("soapDatasource.parameter.targetNamespace.name")
               .description("soapDatasource.parameter.targetNamespace.desc")
               .type(Types.STRING)
               .create()

               .parameter().id("splitCharacter")
               .name("soapDatasource.parameter.splitCharacter.name")
               .description("soapDatasource.parameter.splitCharacter.desc")
               .type(Types.STRING)
               .defaultValue(";")
               .create()


               .parameter().id("inputParametersId")
               .name("soapDatasource.parameter.inputParametersId.name")
               .description("soapDatasource.parameter.inputParametersId.desc")
               .type(Types.STRING_ARRAY)
               .create()

               .parameter().id("inputParametersName")
               .name("soapDatasource.parameter.inputParametersName.name")
               .description("soapDatasource.parameter.inputParametersName.desc")
               .type(Types.STRING_ARRAY)
               .create()

               .parameter().id("inputParametersType")
               .name("soapDatasource.parameter.inputParametersType.name")
               .description("soapDatasource.parameter.inputParametersType.desc")
               .type(Types.STRING_ARRAY)
               .optional()
               .create()

               .parameter().id("inputArrayTagName")
               .name("soapDatasource.parameter.inputArrayTagName.name")
               .description("soapDatasource.parameter.inputArrayTagName.desc")
               .type(Types.STRING_ARRAY)
               .optional()
               .create()


               .parameter().id("outputParametersId")
               .name("soapDatasource.parameter.outputParametersId.name")
               .description("soapDatasource.parameter.outputParametersId.desc")
               .type(Types.STRING_ARRAY)
               .create()

               .parameter().id("outputParametersName")
               .name("soapDatasource.parameter.outputParametersName.name")
               .description("soapDatasource.parameter.outputParametersName.desc")
               .type(Types.STRING_ARRAY)
               .create()

               .parameter().id("outputParametersType")
               .name("soapDatasource.parameter.outputParametersType.name")
               .description("soapDatasource.parameter.outputParametersType.desc")
               .type(Types.STRING_ARRAY)
               .create()

               .parameter().id("outputParametersXpath")
               .name("soapDatasource.parameter.outputParametersXpath.name")
               .description("soapDatasource.parameter.outputParametersXpath.desc")
               .type(Types.STRING_ARRAY)
               .create();
    }

    /**
     * Builds a fresh SoapDataSource on each call from the given Parameters and the two injected
     * services; nothing is cached, so two calls give two independent instances apart from the
     * services they share.
     */
    public DataSourceInstance datasource(Parameters parameters) {
        return new SoapDataSource(authorizationService, authProviderComponent, parameters);
    }
}
