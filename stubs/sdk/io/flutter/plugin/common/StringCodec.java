// Stand-in for the Flutter embedding (io.flutter.plugin.common): plain strings as UTF-8 bytes.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class StringCodec implements MessageCodec<String> {
    public static final StringCodec INSTANCE = new StringCodec();

    private StringCodec() {
    }

    @Override
    public ByteBuffer encodeMessage(String message) {
        // Wraps the UTF-8 bytes in a heap buffer, whereas Flutter's StringCodec copies them into a
        // direct buffer.
        return message == null ? null : ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        ByteBuffer copy = message.duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
