// Stand-in for a Firebase Realtime Database snapshot: maps a JSON object onto a value class's public fields.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        if (type.isInstance(value)) return type.cast(value);
        if (!(value instanceof JSONObject)) throw new IllegalStateException("Cannot convert " + value + " to " + type);
        JSONObject json = (JSONObject) value;
        try {
            T t = type.getDeclaredConstructor().newInstance();
            for (Field f : type.getFields()) {
                String k = f.getName();
                if (!json.has(k) || Modifier.isStatic(f.getModifiers())) continue;
                Class<?> c = f.getType();
                // Only int, long, double, boolean and String fields are filled; Firebase also maps
                // setters, other types and nested objects.
                if (c == int.class) f.setInt(t, json.getInt(k));
                else if (c == long.class) f.setLong(t, json.getLong(k));
                else if (c == double.class) f.setDouble(t, json.getDouble(k));
                else if (c == boolean.class) f.setBoolean(t, json.getBoolean(k));
                else if (c == String.class) f.set(t, json.getString(k));
            }
            return t;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot convert to " + type, e);
        }
    }
}
