/*
 * Application class that initializes the Parse client from the app id, client key and server URL
 * string resources when the process starts. It also hands out one analytics Tracker, which
 * activities share through getDefaultTracker.
 */
package apps.mohit.com.e_learning;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;

/**
 * The Application: sets up Parse from the string resources and hands out the analytics Tracker.
 */
public class AnalyticsTracker extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    /**
     * Synchronized so two callers cannot both see null and each build a tracker; the first call
     * creates it from the global_tracker config.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
