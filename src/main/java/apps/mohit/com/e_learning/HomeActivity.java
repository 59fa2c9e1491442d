/*
 * Lists the stored topics in a ListView, read through DBService from the local database, and
 * reports a screen view to analytics each time the screen comes to the front. The tracker comes
 * from the Application, so the cast to AnalyticsTracker fails if the app runs with any other
 * Application class.
 */
package apps.mohit.com.e_learning;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import apps.mohit.com.e_learning.Adaptors.HomeAdaptor;
import apps.mohit.com.e_learning.Models.HomePage;
import apps.mohit.com.e_learning.core.DBController;
import apps.mohit.com.e_learning.core.DBService;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class HomeActivity extends AppCompatActivity {
    private DBService dbService;
    private ListView listView;
    private Tracker mTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        AnalyticsTracker analyticsTracker = (AnalyticsTracker) getApplication();
        mTracker = analyticsTracker.getDefaultTracker();
        listView = (ListView) findViewById(R.id.homeList);
        // The application context is used so the database helper does not hold on to this
        // activity.
        dbService = new DBController(getApplicationContext());
        List<HomePage> list = dbService.getHomeList();
        // getHomeList returns null when nothing is stored, which leaves the list empty.
        if(list!=null){
            // The activity is passed along so the adaptor can start other screens when rows are
            // tapped.
            listView.setAdapter(new HomeAdaptor(getApplicationContext(), list, this));
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Sent in onResume rather than onCreate, so coming back from another screen counts as a
        // new view.
        mTracker.setScreenName("Home Activity - Home");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
