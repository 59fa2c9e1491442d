/*
 * Runs the app for a person at the console rather than checking it. It opens the launcher
 * activity, follows each activity it starts, and prints the screen where it stops: visible texts,
 * list rows, web page text and any open dialog. Rows are recorded by their text so the taps
 * property can click them. follow, show and print share the rows map, the launch intent and the
 * last toast seen, and a tap can only name a row of the screen printed last.
 */
package apps.mohit.com.e_learning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the app under Robolectric, its host here: mvn -q test -Dtest=Start
 * It launches the manifest's launcher activity, follows each activity started, and prints the
 * screen it lands on. -Dtaps="C Basics;Hello, World" taps rows by their text, in order.
 * -Ddays=31 launches once more as if the last sync was that many days ago.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Maps each text found in a row to that row's view, in screen order; if two rows share a text,
     * the later row wins.
     */
    private final Map<String, View> rows = new LinkedHashMap<String, View>();
    private Intent launch;
    /**
     * Kept so the same toast is printed only once.
     */
    private Toast toast;

    @Test
    public void run() throws Exception {
        // Switches off CloseGuard, which otherwise reports resources released without being
        // closed.
        dalvik.system.CloseGuard.setEnabled(false);
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the activity the manifest marks as launcher.
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = follow(open(launch));
        if (System.getProperty("days") != null) {
            long days = Long.parseLong(System.getProperty("days"));
            // For example, -Ddays=31 stores a sync time 744 hours back.
            AppTest.lastSyncHoursAgo(days * 24);
            System.out.println("-- launched again, " + days + " days after the last sync");
            activity = follow(open(launch));
        }
        // With no property, "".split gives one empty string, which is skipped, as are empty items
        // such as in "A;;B".
        for (String tap : System.getProperty("taps", "").split(";")) {
            if (tap.isEmpty()) continue;
            System.out.println("-- tap: " + tap);
            if (!rows.containsKey(tap)) throw new AssertionError("No row \"" + tap + "\" on this screen");
            rows.get(tap).performClick();
            activity = follow(activity);
        }
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start another (up to a minute, for the launcher's sync) and follows it. */
    private Activity follow(Activity activity) throws Exception {
        // Only the launcher may need time for its sync, so it waits up to 60 s; other screens are
        // checked once.
        boolean launcher = activity.getClass().getName().equals(launch.getComponent().getClassName());
        long end = System.currentTimeMillis() + (launcher ? 60000 : 0);
        Intent next;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        } while (next == null && System.currentTimeMillis() < end && sleep());
        // Compared by reference, so a new toast with the same text is still printed.
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (next == null) {
            show(activity);
            return activity;
        }
        // An intent with no component leaves the app (chooser, market or browser); for a chooser,
        // its wrapped intent is printed.
        if (next.getComponent() == null) {
            Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
            Intent shown = inner != null ? inner : next;
            System.out.println("Opens outside the app: " + shown.getAction() + " " + shown.getType() + " "
                    + shown.getDataString() + " " + shown.getStringExtra(Intent.EXTRA_TEXT));
            return activity;
        }
        // Keeps following until a screen starts nothing more.
        return follow(open(next));
    }

    private static boolean sleep() throws InterruptedException {
        Thread.sleep(50);
        return true;
    }

    private void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        // Cleared so taps only match the rows of the screen just printed.
        rows.clear();
        print(activity.getWindow().getDecorView(), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may belong to an earlier screen, so only one still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView(), null);
        }
    }

    private void print(View view, View row) throws Exception {
        // Hidden views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            System.out.println("  " + text);
            // row is only set inside list items, so texts elsewhere are printed but cannot be
            // tapped.
            if (row != null) rows.put(text, row);
        } else if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            System.out.println("  page: " + url);
            InputStream in = url == null || !url.startsWith("file://") ? null
                    : url.startsWith("file:///android_asset/") ? view.getContext().getAssets().open(url.substring(22))
                    : Files.newInputStream(new File(url.substring(7)).toPath());
            if (in != null) {
                // Tags are stripped so only the page text prints.
                System.out.println(new String(in.readAllBytes(), "UTF-8").replaceAll("<[^>]*>", "").trim());
            }
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                // Each item is passed as its own row, so any text inside it maps to a click on the
                // whole item.
                print(item, item);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
