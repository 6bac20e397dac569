// Part of the backend stand-in: the object store (OSS) that the app's OSS SDK uploads to and
// downloads from, on the same server. Objects are seeded from "objects" in the seed data; every
// picture or video path the seed names ("goods/1001-1.png") gets a plain placeholder. A key not
// in the store answers HTTP 404 with an OSS error whose code is "404".
package com.mq.kiddo.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class ObjectStore {
    /** The one bucket; the SDK may name it first in the path (path style) or leave it out. */
    static final String BUCKET = "kiddo";
    private final Map<String, byte[]> objects = new HashMap<>();
    /** While set, a download waits until it is counted down (at most 10 s). */
    volatile CountDownLatch held;

    static void register(BackendStub b) {
        JsonObject seeded = b.seed.getAsJsonObject("objects");
        if (seeded != null) for (var e : seeded.entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            b.objects.objects.put(e.getKey(), o.has("base64") ? Base64.getDecoder().decode(BackendStub.str(o, "base64"))
                    : BackendStub.str(o, "text").getBytes(StandardCharsets.UTF_8));
        }
        b.objects.placeholders(b.seed);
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

    /** Every picture or video path named in the seed that has no object: a solid PNG (one colour per folder) or a few video bytes. */
    private void placeholders(JsonElement e) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(this::placeholders);
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(kv -> placeholders(kv.getValue()));
        if (!e.isJsonPrimitive() || !e.getAsString().matches("[\\w-]+(/[\\w.-]+)+\\.(png|jpg|mp4)") || objects.containsKey(e.getAsString())) return;
        String key = e.getAsString();
        if (key.endsWith(".mp4")) {
            objects.put(key, new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 0, 0});
            return;
        }
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        int rgb = key.substring(0, key.indexOf('/')).hashCode() & 0x7f7f7f | 0x808080;
        for (int i = 0; i < 16; i++) image.setRGB(i % 4, i / 4, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        objects.put(key, png.toByteArray());
    }

    /** A deep copy in which every value that names a stored object (other than a "key") is the object's URL. */
    static JsonElement withUrls(BackendStub b, JsonElement e) {
        JsonElement c = e.deepCopy();
        fixUrls(b, c);
        return c;
    }

    private static void fixUrls(BackendStub b, JsonElement e) {
        if (e.isJsonArray()) {
            var a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                if (stored(b, a.get(i))) a.set(i, new JsonPrimitive(url(b, a.get(i).getAsString())));
                else fixUrls(b, a.get(i));
            }
        }
        if (e.isJsonObject()) for (var kv : e.getAsJsonObject().entrySet()) {
            if (!kv.getKey().equals("key") && stored(b, kv.getValue())) kv.setValue(new JsonPrimitive(url(b, kv.getValue().getAsString())));
            else fixUrls(b, kv.getValue());
        }
    }

    private static boolean stored(BackendStub b, JsonElement e) {
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && b.objects.objects.containsKey(e.getAsString());
    }

    byte[] get(String key) { return objects.get(key.replaceFirst("^" + BUCKET + "/", "")); }

    /** Stores a PUT, or answers a GET/HEAD (404 when the key is not stored); false when the request is no object's. */
    boolean serve(HttpExchange ex, String path) throws IOException {
        String key = java.net.URLDecoder.decode(path, StandardCharsets.UTF_8).replaceFirst("^" + BUCKET + "/", "");
        byte[] out;
        String requestId = Long.toHexString(System.nanoTime());
        int status = 200;
        if ("PUT".equals(ex.getRequestMethod())) {
            objects.put(key, ex.getRequestBody().readAllBytes());
            out = new byte[0];
            ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(key.hashCode()) + "\"");
        } else if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
            return false;
        } else if (objects.containsKey(key)) {
            CountDownLatch h = held;
            try { if (h != null) h.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            out = objects.get(key);
        } else {
            status = 404;
            out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>404</Code><Message>The specified key does not exist.</Message>"
                    + "<RequestId>" + requestId + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/xml");
        }
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || out.length == 0 ? -1 : out.length);
        if (!head && out.length > 0) ex.getResponseBody().write(out);
        ex.close();
        return true;
    }
}
