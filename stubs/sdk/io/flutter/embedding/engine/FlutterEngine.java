// Stand-in for the Flutter embedding (io.flutter.embedding.engine): an engine with no Dart VM;
// it holds the message pipe (DartExecutor) its channels travel on.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * All arguments are ignored: unlike Flutter's engine, this one registers no plugins.
     */
    public FlutterEngine(Context context, String[] dartVmArgs, boolean automaticallyRegisterPlugins) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
