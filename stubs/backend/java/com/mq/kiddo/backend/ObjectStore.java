// Part of the backend stand-in: the object store (OSS) that the app's OSS SDK uploads to and
// downloads from, on the same server. Objects are seeded from "objects" in the seed data.
package com.mq.kiddo.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class ObjectStore {
    /** The one bucket; the SDK may name it first in the path (path style) or leave it out. */
    static final String BUCKET = "kiddo";
    private final Map<String, byte[]> objects = new HashMap<>();

    static void register(BackendStub b) {
        JsonObject seeded = b.seed.getAsJsonObject("objects");
        if (seeded != null) for (var e : seeded.entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            b.objects.objects.put(e.getKey(), o.has("base64") ? Base64.getDecoder().decode(BackendStub.str(o, "base64"))
                    : BackendStub.str(o, "text").getBytes(StandardCharsets.UTF_8));
        }
        // STS credentials for the SDK: an endpoint on this server; ossUrl + "/" + key is where an object is read.
        b.onUser("api/oss/queryStsToken", (req, me) -> {
            JsonObject t = new JsonObject();
            t.addProperty("accessKeyId", "STS." + Long.toHexString(b.random.nextLong()));
            t.addProperty("accessKeySecret", Long.toHexString(b.random.nextLong()));
            t.addProperty("securityToken", Long.toHexString(b.random.nextLong()));
            t.addProperty("bucket", BUCKET);
            t.addProperty("endpoint", b.url().replaceFirst("/$", ""));
            t.addProperty("region", "local");
            t.addProperty("expiration", java.time.Instant.now().plusSeconds(3600).toString());
            t.addProperty("ossUrl", b.url() + BUCKET);
            return t;
        });
    }

    /** Where the object of the key is read: ossUrl + "/" + key. */
    static String url(BackendStub b, String key) { return b.url() + BUCKET + "/" + key; }

    byte[] get(String key) { return objects.get(key.replaceFirst("^" + BUCKET + "/", "")); }

    /** Stores a PUT, or answers a GET/HEAD of a stored object; false when the request is no object's. */
    boolean serve(HttpExchange ex, String path) throws IOException {
        String key = java.net.URLDecoder.decode(path, StandardCharsets.UTF_8).replaceFirst("^" + BUCKET + "/", "");
        byte[] out;
        if ("PUT".equals(ex.getRequestMethod())) {
            objects.put(key, ex.getRequestBody().readAllBytes());
            out = new byte[0];
            ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(key.hashCode()) + "\"");
        } else if (("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) && objects.containsKey(key)) {
            out = objects.get(key);
        } else return false;
        ex.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(200, head || out.length == 0 ? -1 : out.length);
        if (!head && out.length > 0) ex.getResponseBody().write(out);
        ex.close();
        return true;
    }
}
