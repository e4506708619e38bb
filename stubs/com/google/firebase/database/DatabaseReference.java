// Stand-in for a Firebase Realtime Database reference: a path into the JSON object tree of the file
// named by the system property "firebase.database.file"; a missing file or key reads as no value.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String segment) {
        return new DatabaseReference(path + "/" + segment);
    }

    public DatabaseReference getRef() {
        return this;
    }

    // Reads the value once and reports it on the main looper.
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            Object value = read();
            main.post(() -> listener.onDataChange(new DataSnapshot(value)));
        } catch (Exception e) {
            main.post(() -> listener.onCancelled(new DatabaseError(e.toString())));
        }
    }

    private Object read() throws Exception {
        String file = System.getProperty("firebase.database.file");
        if (file == null || !Files.exists(Path.of(file))) return null;
        Object node = new JSONObject(new String(Files.readAllBytes(Path.of(file)), StandardCharsets.UTF_8));
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node == JSONObject.NULL ? null : node;
    }
}
