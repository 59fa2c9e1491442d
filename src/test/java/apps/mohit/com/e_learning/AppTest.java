/*
 * Robolectric tests that drive the app from the splash screen through the home, listing and detail
 * screens. They check the database filled on first launch, the thirty-day refresh window, row
 * order, the intent each home row fires, analytics and ads on the listing screen, and where a
 * detail page is loaded from. The helpers follow the activity that another one started, so each
 * test takes the same path a user would. Robolectric gives each test a fresh application, database
 * and preferences.
 */
package apps.mohit.com.e_learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import apps.mohit.com.e_learning.Models.DetailPage;
import apps.mohit.com.e_learning.Models.HomePage;
import apps.mohit.com.e_learning.Models.ListingPage;
import apps.mohit.com.e_learning.core.DBController;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Builds the activity that the given one started last. */
    static Activity next(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns a later start or null; null here ends in a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // setup() runs create, start, resume and makes the activity visible, with the started
            // intent as its own.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores the last sync time as ParseController does, the given hours back. */
    static void lastSyncHoursAgo(long hours) {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the preferences file named after the package and the key that ParseController
        // reads. For example, 31 * 24 = 744 hours gives 744 * 3600000 = 2,678,400,000 ms back.
        // commit writes synchronously, so a splash built next sees the value.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putLong(
                "apps.mohit.dateTimeKey", System.currentTimeMillis() - hours * 3600000L).commit();
    }

    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is cast to TextView, so this only holds where the row layout itself is
            // a single TextView.
            texts.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return texts;
    }

    private void tap(Activity activity, int listId, int row) {
        ListView list = activity.findViewById(listId);
        // Clicking a freshly built row fires the listener that getView attached, just as a real
        // tap would.
        list.getAdapter().getView(row, null, list).performClick();
    }

    private Activity launch() {
        // next is called right away, so the tests rely on the splash having started HomeActivity
        // by the time setup returns.
        return next(Robolectric.buildActivity(SpalshActivity.class).setup().get());
    }

    private Intent tapHome(int row) {
        Activity home = launch();
        tap(home, R.id.homeList, row);
        // Returns the intent the home screen fired, not a built activity, so tests can also
        // inspect intents that leave the app.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void firstLaunchFillsDatabaseFromAssetsAndOpensHome() {
        assertEquals(HomeActivity.class, launch().getClass());
        DBController db = new DBController(app);
        // A first launch yields five topics and local version 1.0.
        assertEquals(5, db.getHomeList().size());
        assertEquals(1.0, db.getLocalVersion(), 0);
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .contains("apps.mohit.dateTimeKey"));
    }

    @Test
    public void idsMatchWholeAndCaseSensitive() {
        launch();
        DBController db = new DBController(app);
        // Neither "Basics" nor "hmbasics" equals the stored id "HmBasics", so both rows are added:
        // 5 + 2 = 7.
        db.saveHomeData(Arrays.asList(new HomePage("Basics", "Basics", 3), new HomePage("hmbasics", "lower", 4)));
        assertEquals(7, db.getHomeList().size());
        db.saveListingData(Arrays.asList(new ListingPage("Hello", "Basics", "Hello", 1)));
        // Only the new entry matches "Basics"; lessons of "HmBasics" are not counted.
        assertEquals(1, db.getListing("Basics").size());
        db.saveDetailsData(Arrays.asList(new DetailPage("Dt", "Hello", "other")));
        assertEquals("other", db.getDetail("Hello").getFileName());
    }

    @Test
    public void launchWithinThirtyDaysImportsNothing() {
        // 30 days and 23 hours count as 30 days: no refresh yet.
        lastSyncHoursAgo(30 * 24 + 23);
        assertEquals(HomeActivity.class, launch().getClass());
        // The sync time was set before the first launch, so nothing was imported, not even the
        // bundled topics.
        assertNull(new DBController(app).getHomeList());
    }

    @Test
    public void topicListInSequenceOrderAndPlainRowOpensListing() {
        // The rows come out in sequence order.
        assertEquals(Arrays.asList("C Basics", "Pointers", "Share this app", "Rate this app", "More Apps"),
                rows((ListView) launch().findViewById(R.id.homeList)));
        Intent intent = tapHome(0);
        assertEquals(ListingActivity.class.getName(), intent.getComponent().getClassName());
        // objectId carries the topic's id, and title carries the row text.
        assertEquals("HmBasics", intent.getStringExtra("objectId"));
        assertEquals("C Basics", intent.getStringExtra("title"));
    }

    @Test
    public void shareRowSendsChooser() {
        // Row 2 is "Share this app"; a chooser wraps the actual share intent in EXTRA_INTENT.
        Intent chooser = tapHome(2);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=apps.mohit.com.e_learning"));
    }

    @Test
    public void rateRowOpensMarketElseStorePage() {
        // With checkActivities(true), starting an intent that nothing resolves throws, so the
        // market link fails. Only the store URL is registered to a browser, so the fallback
        // succeeds.
        assertEquals("market://details?id=apps.mohit.com.e_learning", tapHome(3).getDataString());
        // With no market app the http store page opens instead.
        String store = "http://play.google.com/store/apps/details?id=apps.mohit.com.e_learning";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
        shadowOf(app).checkActivities(true);
        assertEquals(store, tapHome(3).getDataString());
    }

    @Test
    public void appsRowOpensItsAddress() {
        // Row 4 is "More Apps".
        Intent intent = tapHome(4);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps", intent.getDataString());
    }

    @Test
    public void lessonListShowsLessonsAndOpensDetail() {
        Activity home = launch();
        // Row 1 is "Pointers".
        tap(home, R.id.homeList, 1);
        ListingActivity listing = (ListingActivity) next(home);
        assertEquals("Pointers", listing.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("What a Pointer Is", "Arrays and Pointers"),
                rows((ListView) listing.findViewById(R.id.listingList)));
        tap(listing, R.id.listingList, 1);
        DetailActivity detail = (DetailActivity) next(listing);
        assertEquals("Arrays and Pointers", detail.getSupportActionBar().getTitle());
        // Lesson row 1 shows a page bundled in the assets.
        assertEquals("file:///android_asset/arrays.html", shownUrl(detail));
    }

    @Test
    public void listingTracksScreenViewAndRequestsBannerOnResume() {
        Activity home = launch();
        tap(home, R.id.homeList, 0);
        Activity listing = next(home);
        // "&cd" is the screen-name field the tracker holds after setScreenName.
        assertEquals("Listing Activity - Listing", ((AnalyticsTracker) app).getDefaultTracker().get("&cd"));
        assertTrue(((AdView) listing.findViewById(R.id.listingAdView)).isLoading());
    }

    private Activity detail(String fileName) {
        // The detail row's ref_id "LsTest" matches the objectId sent below, so DetailActivity
        // picks this row.
        new DBController(app).saveDetailsData(Arrays.asList(new DetailPage("DtTest", "LsTest", fileName)));
        return Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("objectId", "LsTest")).setup().get();
    }

    static String shownUrl(Activity detail) {
        // Returns null when the WebView has loaded nothing.
        return shadowOf((WebView) detail.findViewById(R.id.mywebview)).getLastLoadedUrl();
    }

    @Test
    public void detailShowsStoredPage() throws Exception {
        // The page is written into the app's files directory; the detail row names it "stored",
        // without the extension.
        FileOutputStream out = app.openFileOutput("stored.html", Context.MODE_PRIVATE);
        out.write("<p>stored</p>".getBytes());
        out.close();
        assertEquals("file://" + app.getFilesDir() + "/stored.html", shownUrl(detail("stored")));
    }

    @Test
    public void detailLoadsLinkOnlineElseShowsNetworkError() {
        // A fileName starting with "link-" loads the rest as a URL while a network is active. Once
        // the active network is removed, nothing loads and a "Network Error" dialog is shown
        // instead.
        assertEquals("http://localhost:1337/page", shownUrl(detail("link-http://localhost:1337/page")));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(shownUrl(detail("link-http://localhost:1337/page")));
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Network Error", title.getText().toString());
    }
}
