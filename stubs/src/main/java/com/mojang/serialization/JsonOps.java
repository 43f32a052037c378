// Stand-in for DataFixerUpper's JsonOps: values as gson elements.
package com.mojang.serialization;

import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {}

    @Override public JsonElement createString(String value) { return new JsonPrimitive(value); }
    @Override public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createMap(Map<JsonElement, JsonElement> map) {
        JsonObject out = new JsonObject();
        map.forEach((k, v) -> out.add(k.getAsString(), v));
        return out;
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        return input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isString()
                ? DataResult.success(input.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        // This stub refuses a JSON boolean, while DataFixerUpper's JsonOps reads it as the number
        // 1 or 0.
        return input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isNumber()
                ? DataResult.success(input.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<JsonElement> get(JsonElement input, String key) {
        JsonElement value = input != null && input.isJsonObject() ? input.getAsJsonObject().get(key) : null;
        return value != null ? DataResult.success(value) : DataResult.error(() -> "No key " + key + " in " + input);
    }
}
