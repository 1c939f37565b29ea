/*
 * Checks that the app class and splash activity exist, then runs the Phone test through JUnitCore
 * so it gets its own Robolectric runner. Phone resolves the launcher activity, then in a loop
 * builds each activity, waits for its posted work, records its visible texts and a screenshot, and
 * takes the next intent the activity or the application started. The loop ends on no next intent,
 * an intent with no component, a class not yet compiled, or after MAX_SCREENS screens. Output goes
 * only to standard out and target/screens; failures are printed, not rethrown.
 */
package com.jalrino.talk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.jalrino.talk.testing.StandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the app in Robolectric as a phone would. It starts the stand-in
 * servers of stubs/standin on this machine and points the app's settings at them; Robolectric builds the
 * Application named in the manifest; this launcher starts the launcher activity from its intent,
 * follows each activity that the app starts, prints each screen's activity and texts, and saves a
 * PNG of it under target/screens. It reaches as far as the start chain is in the build.
 */
public class StartApp {
    /**
     * Caps the walk so that activities which keep starting one another still end; the eighth
     * screen is the last one shown.
     */
    static final int MAX_SCREENS = 8;

    @Test
    public void start() {
        // If either class is missing, the test prints why and returns, passing without building
        // anything.
        for (String name : new String[]{"com.jalrino.talk.app.AppApplication",
                "com.jalrino.talk.ui.main.activity.SplashActivity"}) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println("[start] stopped: " + name + " is not in the build yet");
                return;
            }
        }
        // Phone needs the Robolectric runner, while this outer test runs plain. Its failures are
        // only printed, so start itself still passes.
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(f -> System.out.println("[start] failed: " + f.getTrace()));
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {
        @Test
        public void launch() throws Exception {
            // started inside the Robolectric sandbox: StandIn also sets up the app's HTTP library as on a phone
            StandIn servers = StandIn.start();
            System.out.println("[start] stand-in servers: " + servers.http + " " + servers.mqtt);
            android.content.Context app = RuntimeEnvironment.getApplication();
            System.out.println("[start] application: " + app.getClass().getName());
            // The launcher query is limited to the app's own package, and the first match found
            // becomes the first screen.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                System.out.println("[start] stopped: the manifest names no launcher activity");
                return;
            }
            intent.setClassName(app, found.get(0).activityInfo.name);
            File dir = new File("target/screens");
            dir.mkdirs();
            // intent is replaced on every pass, so the loop ends when a screen starts nothing or
            // the cap is reached.
            for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
                Class<? extends Activity> type;
                try {
                    type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    System.out.println("[start] stopped: " + intent.getComponent().getClassName()
                            + " is not in the build yet");
                    return;
                }
                // setup runs the full create, start, resume and visible sequence before the screen
                // is read.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                Activity activity = controller.get();
                settle();
                View root = activity.getWindow().getDecorView();
                System.out.println("[start] screen " + screen + ": " + type.getName());
                for (String text : texts(root, new ArrayList<>())) {
                    System.out.println("[start]   " + text);
                }
                File png = new File(dir, String.format("%02d-%s.png", screen, type.getSimpleName()));
                save(root, png);
                System.out.println("[start]   screenshot " + png.getPath());
                // Activities started through the activity come first; otherwise the loop checks
                // the application, which sees starts made with the application context.
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) {
                    intent = shadowOf(RuntimeEnvironment.getApplication())
                            .getNextStartedActivity();
                }
                // An intent without a component is implicit, so there is no class in the app to
                // build next.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("[start] stopped: the app starts " + intent + " outside itself");
                    return;
                }
            }
            System.out.println("[start] done");
        }

        /**
         * Twenty rounds of idling the main looper, with a 100 ms pause each, give background work
         * about two seconds to post its results back.
         */
        private static void settle() throws InterruptedException {
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
        }

        /**
         * Depth-first walk: a view that isn't VISIBLE is skipped along with its whole subtree, and
         * a TextView with empty text shows its hint instead.
         */
        private static List<String> texts(View view, List<String> out) {
            if (view.getVisibility() != View.VISIBLE) {
                return out;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
                if (shown != null && shown.length() > 0) {
                    out.add(view.getClass().getSimpleName() + ": " + shown);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    texts(group.getChildAt(i), out);
                }
            }
            return out;
        }

        private static void save(View root, File png) throws Exception {
            // The screen is measured and laid out at an exact 1080 by 1920 whatever the window
            // size, so every PNG has the same dimensions.
            int width = 1080;
            int height = 1920;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
