/*
 * Sends its parameters as a JSON object body via POST with an application/json Content-Type, built
 * fresh from the map on each write.
 */
package com.tellelix.request.requests;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MidRequestJsonData extends MidAbstractRequestData {
    private HashMap<String, Object> pars;

    public MidRequestJsonData() {
        pars = new HashMap<>();
        addHeader("Content-Type", "application/json");
    }

    public MidRequestJsonData post() {
        setMethod(Method.POST);
        return this;
    }

    public MidRequestJsonData addRequestData(Map<String, Object> parameters) {
        if (parameters != null) {
            pars.putAll(parameters);
        }
        return this;
    }

    public MidRequestJsonData addRequestData(String name, Object value) {
        // Pairs with a null name or value are skipped here, while the map overload copies entries
        // as given.
        if (name != null && value != null) {
            pars.put(name, value);
        }
        return this;
    }

    @Override
    public String getPars() {
        // Key order in the JSON follows HashMap iteration, not insertion order.
        return new JSONObject(pars).toString();
    }

    @Override
    public void write(OutputStream outputStream, MidRequestHandler requestHandler) throws IOException {
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(outputStream, this.encode())
        );
        // requestHandler is unused, and closing the writer closes the connection's output stream.
        writer.write(getPars());
        writer.close();
    }
}
