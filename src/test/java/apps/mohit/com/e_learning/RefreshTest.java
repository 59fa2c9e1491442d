/*
 * Robolectric tests of the content refresh against a running Parse Server. After a first launch
 * imports the bundled content, each test pretends the last sync was 31 days ago, launches the
 * splash again, pumps the main looper until it finishes, then checks what HomeActivity shows and
 * what was stored. Server state is changed through its REST API with the master key and put back
 * in finally blocks, so later tests see the sample content again.
 */
package apps.mohit.com.e_learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import apps.mohit.com.e_learning.Models.Version;
import apps.mohit.com.e_learning.core.DBController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Needs the Parse Server of server/ with its sample content (bash server/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void firstLaunch() {
        // Leaves five topics, version 1.0 and a sync time, which each test then ages.
        AppTest.next(Robolectric.buildActivity(SpalshActivity.class).setup().get());
    }

    /** Launches again as if the last sync was 31 days ago and waits for HomeActivity. */
    private Activity launchAfterThirtyOneDays() throws InterruptedException {
        // 744 hours is over thirty days, so the splash syncs instead of going straight on.
        AppTest.lastSyncHoursAgo(31 * 24);
        Activity splash = Robolectric.buildActivity(SpalshActivity.class).setup().get();
        // Waits up to 600 × 50 ms = 30 s. idle runs callbacks posted to the main thread, and the
        // sleep gives background work time; the loop stops once the splash calls finish.
        for (int i = 0; i < 600 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // If the wait ran out without a start, next fails with a NullPointerException.
        return AppTest.next(splash);
    }

    private int topics(Activity home) {
        return ((ListView) home.findViewById(R.id.homeList)).getAdapter().getCount();
    }

    @Test
    public void higherServerVersionDownloadsContentAndPages() throws Exception {
        Activity home = launchAfterThirtyOneDays();
        // The server's content adds a sixth topic, raises the version to 2.0 and downloads
        // strings.html into the files directory.
        assertEquals(6, topics(home));
        assertEquals(2.0, new DBController(app).getLocalVersion(), 0);
        File page = new File(app.getFilesDir(), "strings.html");
        assertTrue(page.exists());
        ListView list = home.findViewById(R.id.homeList);
        // The row is found by its text, since its position depends on the sequence numbers.
        list.getAdapter().getView(AppTest.rows(list).indexOf("Strings"), null, list).performClick();
        ListingActivity listing = (ListingActivity) AppTest.next(home);
        ((ListView) listing.findViewById(R.id.listingList)).getAdapter().getView(0, null, null).performClick();
        assertEquals("file://" + page, AppTest.shownUrl(AppTest.next(listing)));
    }

    @Test
    public void serverVersionNotHigherDownloadsNothing() throws Exception {
        // A local 2.0 is not below the server's version, so the sync downloads nothing.
        new DBController(app).saveVersion(new Version("2.0"));
        assertEquals(5, topics(launchAfterThirtyOneDays()));
        assertFalse(new File(app.getFilesDir(), "strings.html").exists());
    }

    @Test
    public void failingRefreshReportsZeroAndKeepsTopics() throws Exception {
        // The server refuses finds on Versions until the permissions are given back.
        call("PUT", "schemas/Versions", "{\"classLevelPermissions\":{\"find\":{}}}");
        try {
            assertEquals(5, topics(launchAfterThirtyOneDays()));
            // This toast comes from SpalshActivity when the sync reports 0.
            assertEquals("The content could not be updated.", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores public find access.
            call("PUT", "schemas/Versions", "{\"classLevelPermissions\":{\"find\":{\"*\":true}}}");
        }
        // A Versions row without a number fails the same way.
        String row = "classes/Versions/" + new JSONObject(call("GET", "classes/Versions", null))
                .getJSONArray("results").getJSONObject(0).getString("objectId");
        // The Delete operation removes the version_no field from that row.
        call("PUT", row, "{\"version_no\":{\"__op\":\"Delete\"}}");
        try {
            assertEquals(5, topics(launchAfterThirtyOneDays()));
            // Two toasts: one for each failed refresh in this test.
            assertEquals(2, ShadowToast.shownToastCount());
        } finally {
            call("PUT", row, "{\"version_no\":\"2.0\"}");
        }
    }

    /** Sends a request to the Parse Server with the master key and returns the reply. */
    private static String call(String method, String path, String body) throws Exception {
        // Paths are relative to the server's /parse/ mount.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:1337/parse/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "e_learning");
        // The key can be overridden with -DmasterKey.
        connection.setRequestProperty("X-Parse-Master-Key", System.getProperty("masterKey", "e_learning_master"));
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // Any status other than 200 fails the test.
        assertEquals(200, connection.getResponseCode());
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes the whole body a single token; an empty body would throw
            // NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }
}
