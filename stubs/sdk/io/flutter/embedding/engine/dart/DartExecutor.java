// Stand-in for the Flutter embedding (io.flutter.embedding.engine.dart): the app's end of the
// engine's message pipe. No Dart code runs here; the other end of the pipe, getDartSide(), is a
// messenger a test uses to play the Dart side with the same channel classes, e.g.
//   BasicMessageChannel(executor.getDartSide(), "name", StringCodec.INSTANCE).setMessageHandler(...)
//   MethodChannel(executor.getDartSide(), "name").invokeMethod("show", mapOf(...), result)
// A message sent to an end that has no handler for its channel yet waits there and is delivered
// when a handler is set. Delivery is synchronous, on the caller's thread.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final Map<String, List<Object[]>> waiting = new HashMap<>();
    private final DartExecutor other;

    public DartExecutor() {
        this.other = new DartExecutor(this);
    }

    private DartExecutor(DartExecutor other) {
        this.other = other;
    }

    /** Test hook: the Dart end of the pipe (on that end, the app's end). */
    public BinaryMessenger getDartSide() {
        return other;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        other.receive(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
            return;
        }
        handlers.put(channel, handler);
        List<Object[]> queued = waiting.remove(channel);
        if (queued != null) {
            for (Object[] m : queued) {
                receive(channel, (ByteBuffer) m[0], (BinaryReply) m[1]);
            }
        }
    }

    private void receive(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            waiting.computeIfAbsent(channel, k -> new ArrayList<>()).add(new Object[]{message, callback});
            return;
        }
        handler.onMessage(message, callback != null ? callback : reply -> { });
    }
}
