// Stand-in for the Flutter embedding (io.flutter.plugin.common): a named channel of method calls
// carried by a BinaryMessenger. Calls and results travel as JSON ({"method","args"}; a result is
// [value] or [code, message, details]; an empty reply means "not implemented").
package io.flutter.plugin.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            JSONObject call = (JSONObject) parse(message, true);
            // A RuntimeException thrown by the handler goes straight back to the sender here,
            // whereas Flutter's MethodChannel catches it and replies with an error envelope whose
            // code is "error".
            handler.onMethodCall(new MethodCall(call.optString("method"), plain(call.opt("args"))), new Result() {
                @Override
                public void success(Object result) {
                    reply.reply(bytes(new JSONArray().put(JSONObject.wrap(result))));
                }

                @Override
                public void error(String code, String message, Object details) {
                    reply.reply(bytes(new JSONArray().put(code).put(JSONObject.wrap(message)).put(JSONObject.wrap(details))));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            });
        });
    }

    /** Calls the method on the other end (the app's handler, when used from the Dart side of a test). */
    public void invokeMethod(String method, Object arguments, Result callback) {
        JSONObject call = new JSONObject();
        try {
            // JSONObject.wrap turns the arguments into JSON, so unlike Flutter's default binary
            // codec, a byte[] comes back as a list of numbers and a Long small enough for an int
            // comes back as an Integer.
            call.put("method", method).put("args", JSONObject.wrap(arguments));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        messenger.send(name, bytes(call), callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
                return;
            }
            JSONArray envelope = (JSONArray) parse(reply, false);
            if (envelope.length() == 1) {
                callback.success(plain(envelope.opt(0)));
            } else {
                callback.error(envelope.optString(0), (String) plain(envelope.opt(1)), plain(envelope.opt(2)));
            }
        });
    }

    private static ByteBuffer bytes(Object json) {
        return ByteBuffer.wrap(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Object parse(ByteBuffer buffer, boolean object) {
        ByteBuffer copy = buffer.duplicate();
        byte[] b = new byte[copy.remaining()];
        copy.get(b);
        String text = new String(b, StandardCharsets.UTF_8);
        try {
            return object ? new JSONObject(text) : new JSONArray(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a method-channel message: " + text, e);
        }
    }

    /** JSON values back to plain Java: objects to maps, arrays to lists, JSON null to null. */
    private static Object plain(Object json) {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(o.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(plain(a.opt(i)));
            }
            return list;
        }
        return json;
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
