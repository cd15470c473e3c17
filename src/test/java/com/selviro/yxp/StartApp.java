/*
 * Runs the app as a device would, then reports and saves what is on screen. It starts a
 * BackendServer and points the app's base URL at it. It then launches the chosen activity with the
 * given extras and, for the set run time, advances the main looper, launching each new screen that
 * belongs to the app. At the end it takes the last non-finishing, non-floating activity as the top
 * screen, prints its visible texts, draws it into a PNG with any showing dialog centred on top,
 * and stops the server.
 */
package com.selviro.yxp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric as a device would. Started by start.sh (not part of the
 * test run): -Dstart.activity names an activity of the manifest (default: the launcher),
 * -Dstart.extras holds key=value string extras separated by newlines, -Dstart.seconds the run time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // "start.port" picks the port; the port actually used is read back from getPort.
        BackendServer server = BackendServer.start(Integer.getInteger("start.port", 0));
        // Set before any activity is launched, so the app's requests go to this server.
        System.setProperty("yxp.base.url", "http://127.0.0.1:" + server.getPort() + "/backend");
        System.out.println("backend: " + System.getProperty("yxp.base.url"));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String name = System.getProperty("start.activity", "");
        // With no name given, asks the package manager for this package's launcher activity;
        // get(0) throws if none matches.
        if (name.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(BuildConfigName.PACKAGE);
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
            name = info.activityInfo.name;
        } else if (name.startsWith(".")) {
            // A leading dot is short for the app package: ".SplashActivity" becomes PACKAGE +
            // ".SplashActivity".
            name = BuildConfigName.PACKAGE + name;
        }
        for (String extra : System.getProperty("start.extras", "").split("\n")) {
            // Each line is split at its first '=': "orderId=12" gives extra orderId "12", and the
            // value may contain '='. Lines with no '=' or a leading '=' (eq <= 0) are skipped,
            // which includes the empty line from an unset property.
            int eq = extra.indexOf('=');
            if (eq > 0) intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
        }
        // Every activity launched, in launch order; the top screen is picked from it at the end.
        List<Activity> stack = new ArrayList<>();
        stack.add(launch(name, intent));
        // Run time in seconds; the default is 4.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 4);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep between looper steps gives background request threads time to post
            // their replies.
            Thread.sleep(20);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only starts inside the app package are built. Others, such as the platform's
            // permission request, are just logged with the permission names they ask for.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(BuildConfigName.PACKAGE)) {
                stack.add(launch(next.getComponent().getClassName(), next));
            } else if (next != null) {
                String[] asked = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                System.out.println("started outside the app: " + next + (asked == null ? "" : " " + Arrays.toString(asked)));
            }
        }
        Activity top = null;
        for (Activity a : stack) {
            // a floating activity (the permission bridge) leaves the one below it on screen
            if (!a.isFinishing() && !a.getWindow().isFloating()) top = a;
        }
        // Every launched activity has finished, so there is nothing to draw.
        if (top == null) {
            System.out.println("no activity left: the app closed");
            server.stop();
            return;
        }
        System.out.println("activity on top: " + top.getClass().getName());
        View decor = top.getWindow().getDecorView();
        System.out.println("texts: " + texts(decor, new ArrayList<String>()));
        // The size is kept at least 1, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // A dialog has its own window outside the activity's decor view, so it is drawn
        // separately, centred over the screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dv = dialog.getWindow().getDecorView();
            System.out.println("dialog: " + texts(dv, new ArrayList<String>()));
            canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        // Written to "start.png", by default target/start.png.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png", "target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + System.getProperty("start.png", "target/start.png"));
        server.stop();
    }

    /**
     * setup() runs create, start and resume; asSubclass throws ClassCastException if the name is
     * not an Activity.
     */
    private static Activity launch(String name, Intent intent) throws ClassNotFoundException {
        System.out.println("launching " + name);
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Depth-first, parent before children, skipping any view that is not VISIBLE together with its
     * subtree. It collects the non-empty text of TextViews and their subclasses, such as buttons.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static final class BuildConfigName {
        /**
         * Must match the app's package, both for finding the launcher and for telling the app's
         * own starts apart.
         */
        static final String PACKAGE = "com.selviro.yxp";
    }
}
