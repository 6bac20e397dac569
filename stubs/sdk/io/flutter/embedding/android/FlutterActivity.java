// Stand-in for the Flutter embedding (io.flutter.embedding.android): an Activity that hosts a
// FlutterEngine. No Dart UI is drawn: the content is an empty view, so onFlutterUiDisplayed is
// never reached. The engine's channels work (see DartExecutor).
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this, null, true);
        }
        setContentView(new FrameLayout(this));
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public boolean shouldDestroyEngineWithHost() {
        return true;
    }

    public void onFlutterUiDisplayed() {
    }

    public Context getContext() {
        return this;
    }

    /** The engine this activity hosts (a test reaches the channels through it); null once destroyed with the host. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shouldDestroyEngineWithHost()) {
            flutterEngine = null;
        }
    }
}
