/*
 * Builds the JSON answer in its own constructor from a status name, a list of values and an error
 * message.
 */
package com.torberex.gma.client.ur;

import com.torberex.gma.client.userevents.FunctionCallEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Answer of a front call sent to the UR page: {"status": ..., "values": [...], "errorMessage": ...}. */
public class URFunctionCallAnswer extends JSONObject {

    public URFunctionCallAnswer(FunctionCallEvent.Status status, List<?> values, String errorMessage) {
        try {
            put("status", status.name());
            JSONArray jValues = new JSONArray();
            // Each value becomes its toString text and a null entry becomes JSON null, so [7,
            // null] gives ["7", null].
            for (Object value : values) {
                jValues.put(value == null ? JSONObject.NULL : value.toString());
            }
            put("values", jValues);
            put("errorMessage", errorMessage);
        } catch (JSONException exception) {
            // A JSON failure is turned into an unchecked exception, so callers need no try block.
            throw new UnsupportedOperationException("Cannot build function call answer: " + exception);
        }
    }
}
