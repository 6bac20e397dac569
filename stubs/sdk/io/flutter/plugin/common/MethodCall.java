// Stand-in for the Flutter embedding (io.flutter.plugin.common): a method call received on a MethodChannel.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument, when the arguments are a map; null when there are none. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        // Unlike Flutter's MethodCall, which looks the key up in JSONObject arguments, this stub
        // throws for them.
        throw new ClassCastException("arguments are not a map: " + arguments.getClass().getName());
    }
}
