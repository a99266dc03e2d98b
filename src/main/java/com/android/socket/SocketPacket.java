package com.android.socket;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * One packet of the push socket: a type and its JSON data. On the wire a packet is one line of
 * JSON, {"type": ..., "data": ...}.
 */
public class SocketPacket {

    private final String type;
    private final String json;

    public SocketPacket(String type, String json) {
        this.type = type;
        this.json = json;
    }

    public String getType() {
        return type;
    }

    /** The data as JSON text ("" when none). */
    public String getJson() {
        return json;
    }

    /** The packet as one wire line (without the line break); data that isn't JSON goes as a string. */
    public String toLine() {
        JsonObject line = new JsonObject();
        line.addProperty("type", type);
        if (json != null && !json.isEmpty()) {
            JsonElement data;
            try {
                data = JsonParser.parseString(json);
            } catch (JsonParseException e) {
                data = new JsonPrimitive(json);
            }
            line.add("data", data);
        }
        return line.toString();
    }

    /** The packet in a wire line, or null when the line is not a packet. */
    public static SocketPacket fromLine(String line) {
        try {
            JsonElement element = JsonParser.parseString(line);
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject object = element.getAsJsonObject();
            JsonElement type = object.get("type");
            if (type == null || !type.isJsonPrimitive()) {
                return null;
            }
            JsonElement data = object.get("data");
            String json = "";
            if (data != null && !data.isJsonNull()) {
                json = data.isJsonPrimitive() ? data.getAsString() : data.toString();
            }
            return new SocketPacket(type.getAsString(), json);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "SocketPacket{type=" + type + ", json=" + json + "}";
    }
}
