/*
 * Gson adapter that builds a Task from one JSON task object, copying each known field through
 * Task.Builder and nesting the request and response objects into a CommunicationLog. Absent fields
 * and JSON null become null instead of failing, through the getLong and getString helpers.
 */
package com.cylenia.android.pingdomapp.com;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.cylenia.android.pingdomapp.model.CommunicationLog;
import com.cylenia.android.pingdomapp.model.Task;
import com.cylenia.android.pingdomapp.model.Traceroute;

import java.lang.reflect.Type;

/**
 * Reads a task of a root cause analysis:
 * {"analyzerid", "taskpk", "starttime", "endtime", "timestamp", "hostname", "ip", "responsetime",
 * "resolvetime", "traceroutetime", "traceroute" (the raw traceroute log, may be missing),
 * "request": {"requestline", "host", "useragent"},
 * "response": {"responseline", "content", "cachecontrol", "pragma", "contenttype"}}.
 * A task without an analyzer id is read as null.
 */
public class TaskDeserializer implements JsonDeserializer<Task> {

    @Override
    public Task deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // The element must be a JSON object, or getAsJsonObject throws IllegalStateException out
        // of deserialize.
        JsonObject task = json.getAsJsonObject();
        // A missing "request" or "response" yields a null part of the CommunicationLog rather than
        // an empty one. A value present there that is not an object makes getAsJsonObject throw
        // ClassCastException. Traceroute.fromLog receives null when "traceroute" is absent.
        return new Task.Builder()
                .analyzerID(getLong(task, "analyzerid"))
                .taskPK(getLong(task, "taskpk"))
                .startTime(getLong(task, "starttime"))
                .endTime(getLong(task, "endtime"))
                .timestamp(getLong(task, "timestamp"))
                .hostname(getString(task, "hostname"))
                .ip(getString(task, "ip"))
                .responseTime(getLong(task, "responsetime"))
                .resolveTime(getLong(task, "resolvetime"))
                .tracerouteTime(getLong(task, "traceroutetime"))
                .traceroute(Traceroute.fromLog(getString(task, "traceroute")))
                .communicationLog(new CommunicationLog(
                        requestFromJson(task.getAsJsonObject("request")),
                        responseFromJson(task.getAsJsonObject("response"))))
                .build();
    }

    /**
     * Maps the three request fields; any absent one stays null in the built Request.
     */
    private CommunicationLog.Request requestFromJson(JsonObject request) {
        if (request == null) {
            return null;
        }
        return new CommunicationLog.Request.Builder()
                .requestLine(getString(request, "requestline"))
                .host(getString(request, "host"))
                .userAgent(getString(request, "useragent"))
                .build();
    }

    private CommunicationLog.Response responseFromJson(JsonObject response) {
        if (response == null) {
            return null;
        }
        return new CommunicationLog.Response.Builder()
                .responseLine(getString(response, "responseline"))
                .responseContent(getString(response, "content"))
                .cacheControl(getString(response, "cachecontrol"))
                .pragma(getString(response, "pragma"))
                .contentType(getString(response, "contenttype"))
                .build();
    }

    /**
     * Returns null for a missing key or JSON null, so the builder gets null rather than 0. A
     * number sent as a string, such as "1200", is still read as 1200, while a non-numeric value
     * throws NumberFormatException.
     */
    private static Long getLong(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsLong();
    }

    /**
     * Numbers and booleans come back as their text, so 80 becomes "80"; an object value makes
     * getAsString throw.
     */
    private static String getString(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
