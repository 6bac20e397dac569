// Stand-in for the Flutter embedding (io.flutter.plugin.common): one end of the pipe that carries
// encoded channel messages between the app and the Dart side.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    /** Sends to the handler the other end set for this channel; callback gets its reply (null = none). */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Sets (or, with null, removes) the handler of the messages the other end sends on this channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }
}
