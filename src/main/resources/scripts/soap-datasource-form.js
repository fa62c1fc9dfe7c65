// Fills the SOAP data source form from a WSDL given by URL or file, and a chosen operation.
(function () {
    const form = document.querySelector('form');
    const field = (id) => form.elements[id];

    const panel = document.createElement('fieldset');
    panel.innerHTML = '<legend>WSDL</legend>'
        + '<label>WSDL URL <input id="soap-wsdl-url" size="60"></label> '
        + '<button type="button" id="soap-load-url">Load operations</button><br>'
        + '<label>or WSDL file <input id="soap-wsdl-file" type="file" accept=".wsdl,.xml"></label><br>'
        + '<label>Operation <select id="soap-operation"></select></label> <span id="soap-status"></span>';
    form.insertBefore(panel, form.firstChild);

    const urlInput = document.getElementById('soap-wsdl-url');
    const select = document.getElementById('soap-operation');
    const status = document.getElementById('soap-status');
    urlInput.value = field('wsdlUrlHidden').value;
    let wsdlUri = null;
    let operations = [];

    async function post(url, body) {
        status.textContent = 'Loading...';
        const response = await fetch(url, {method: 'POST', body: body});
        status.textContent = response.ok ? '' : await response.text();
        if (!response.ok) {
            throw new Error(status.textContent);
        }
        return response.json();
    }

    function showOperations(result) {
        wsdlUri = result.wsdlUri;
        operations = result.operations;
        select.innerHTML = '<option value="">Choose an operation</option>';
        operations.forEach((operation, index) => select.add(new Option(
            operation.portType + ' / ' + operation.operation + ' (' + operation.binding + ')', index)));
    }

    document.getElementById('soap-load-url').addEventListener('click', async () => {
        showOperations(await post('/wsdl/operations-from-url', new URLSearchParams({wsdlUrl: urlInput.value})));
        field('wsdlUrlHidden').value = urlInput.value;
        field('wsdlXmlHidden').value = '';
    });

    document.getElementById('soap-wsdl-file').addEventListener('change', async (event) => {
        const file = event.target.files[0];
        const data = new FormData();
        data.append('wsdlXml', file);
        showOperations(await post('/wsdl/operations-from-xml', data));
        field('wsdlXmlHidden').value = await file.text();
        field('wsdlUrlHidden').value = '';
    });

    select.addEventListener('change', async () => {
        const operation = operations[select.value];
        if (!operation) {
            return;
        }
        field('soapAction').value = operation.soapAction;
        const request = await post('/wsdl/request', new URLSearchParams({
            wsdlUri: wsdlUri, portType: operation.portType, operation: operation.operation, binding: operation.binding
        }));
        field('endpointUrl').value = request.endpointUrl;
        field('targetNamespace').value = request.targetNamespace;
        field('requestMessage').value = request.requestMessage;
        field('inputParametersId').value = request.inputParameters.join('\n');
        field('inputParametersName').value = request.inputParameters.join('\n');
    });
}());
