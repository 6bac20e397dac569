/*
 * Starts the app to look at it, with no assertions. It starts a BackendStub server, points
 * RetrofitHelper at it and starts whatever activity the manifest names as launcher. After about a
 * second of main-looper work it prints the text of every visible TextView in the window, and in a
 * dialog if one is showing. It then writes a PNG of the screen to target/screenshot.png. NATIVE
 * graphics mode makes draw produce real pixels, and the server is stopped even when a step throws.
 */
package com.mq.kiddo.partner.dev;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mq.kiddo.backend.BackendStub;
import com.mq.kiddo.partner.network.RetrofitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Boots the app as the Android host would: the launcher activity of the manifest, against the
 * backend stand-in on this machine; prints what the screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        BackendStub backend = BackendStub.start(0);
        System.setProperty("kiddo.api.url", backend.url());
        // INSTANCE is how Java reaches the Kotlin object RetrofitHelper.
        RetrofitHelper.INSTANCE.init();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Read from the manifest rather than named in code, so the run follows whichever
            // activity is the launcher.
            Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            // A fixed 20 rounds of idling and 50 ms sleeps, with no condition; whatever has
            // arrived by then is what gets printed.
            for (int i = 0; i < 20; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("== " + activity.getClass().getSimpleName());
            View root = activity.getWindow().getDecorView();
            print(root, "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            View shot = root;
            // Only a dialog that is still showing is printed and drawn, since the latest dialog
            // may already have been dismissed.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "  ");
                shot = dialog.getWindow().getDecorView();
            }
            File out = new File("target/screenshot.png");
            // The dialog's view is passed only when it differs from the screen, so save draws an
            // overlay only for a showing dialog.
            save(root, out, shot == root ? null : shot);
            System.out.println("screenshot: " + out.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // The indent is passed on unchanged, so the listing is flat and in tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }

    /** Draws the screen and, over it, the dialog window centred, as the device would. */
    private static void save(View root, File out, View dialog) throws Exception {
        // At least 1 by 1, since createBitmap rejects zero sizes and the window may not have been
        // laid out.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog that was not laid out is left off. Otherwise a half-transparent black (alpha
        // 0x80) covers the screen and the dialog is drawn centred: a 600x400 dialog on a 1080x1920
        // screen is shifted by 240 and 760.
        if (dialog != null && dialog.getWidth() > 0) {
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate((w - dialog.getWidth()) / 2f, (h - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        // Creates the target directory when it is absent; PNG ignores the quality value of 100.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
