/*
 * Gson adapter that keeps a JSON value as raw text. Reading parses any element (object, array or
 * primitive) and returns it as a compact JSON string. Writing emits the given String unchanged as
 * a JSON value, so it must hold valid JSON and be a String, or the cast fails.
 */
package com.xy.common.xysdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class RawJsonAdapter extends TypeAdapter {

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readJsonString(reader);
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        writeJsonString(writer, (String) value);
    }

    public void writeJsonString(JsonWriter jsonWriter, String value) throws IOException {
        jsonWriter.jsonValue(value);
    }

    public String readJsonString(JsonReader reader) throws IOException {
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(reader);
        // toString re-serializes the element, so whitespace is dropped; for example, { "a" : 1 }
        // becomes {"a":1}.
        return element.toString();
    }

}
