/*
 * Lists the child entries of one home item and runs the screen's ads and analytics. onCreate reads
 * the "objectId" extra, loads the listing rows whose ref_id matches it and binds them to the
 * ListView. It also preloads an interstitial ad that reloads after each close, and hooks a banner
 * that logs a screen hit once it loads. Each onResume logs the screen, then either shows the
 * interstitial or requests a new banner.
 */
package apps.mohit.com.e_learning;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import apps.mohit.com.e_learning.Adaptors.ListingAdaptor;
import apps.mohit.com.e_learning.Models.ListingPage;
import apps.mohit.com.e_learning.core.DBController;
import apps.mohit.com.e_learning.core.DBService;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.Random;

public class ListingActivity extends AppCompatActivity {
    private AdView mAdView;
    private DBService dbService;
    private ListView listView;
    private InterstitialAd mInterstitialAd;
    private Tracker mTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing);
        // Requires the Application to be an AnalyticsTracker; mTracker is used again by the banner
        // listener and by onResume.
        AnalyticsTracker analyticsTracker = (AnalyticsTracker) getApplication();
        mTracker = analyticsTracker.getDefaultTracker();
        listView = (ListView) findViewById(R.id.listingList);
        // Get DB
        dbService = new DBController(getApplicationContext());
        // getExtras() must be non-null; HomeAdaptor supplies both "objectId" and "title".
        String objectId = getIntent().getExtras().getString("objectId");
        List<ListingPage> list = dbService.getListing(objectId);
        // getListing returns null when nothing matches, so with no rows the adapter is never set
        // and the list stays empty.
        if(list!=null && list.size()>0){
            ListingAdaptor listingAdaptor = new ListingAdaptor(getApplicationContext(),list,this);
            listView.setAdapter(listingAdaptor);
        }
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTITIAL_ID));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest1);
        // After the interstitial is dismissed, a fresh one is requested so that a later resume can
        // find it loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest1 = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest1);
            }
        });
        //ads
        mAdView = (AdView) findViewById(R.id.listingAdView);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Each successful banner load is counted as a screen view under its own screen
                // name.
                mTracker.setScreenName("Banner Ad - Listing");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });
        actionBarSetup();
    }
    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Listing Activity - Listing");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Random random = new Random();
        // nextInt(10) yields 0 to 9, and two of those ten values pass, so about one resume in five
        // tries the interstitial. If none is loaded yet, the banner is refreshed instead, just as
        // on the other eight values.
        int number = random.nextInt(10);
        if(number==1 || number==5){
            if (mInterstitialAd.isLoaded()) {
                mTracker.setScreenName("Interstitial Ad - Listing");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                mInterstitialAd.show();
            }else{
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }else{
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void actionBarSetup(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            ActionBar actionBar = getSupportActionBar();
            String title = getIntent().getExtras().getString("title");
            if (actionBar != null && title!=null) {
                actionBar.setTitle(title);
            }
        }
    }
}
