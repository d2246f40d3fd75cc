// Stand-in for com.vendor.json (no known library): parses JSON into the given class with Gson.
package com.vendor.json;

import com.google.gson.Gson;

public class JsonParser {
    public <T> T parse(String json, Class<T> clazz) { return new Gson().fromJson(json, clazz); }
}
