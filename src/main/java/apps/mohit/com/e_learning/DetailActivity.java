/*
 * Shows one detail page in a WebView. It reads the "objectId" extra and asks the database for the
 * detail row whose ref_id matches. That row's file name chooses the source: a "link-" prefix means
 * a web address, loaded only when a network is connected. Any other name means an HTML file taken
 * from the app's assets or, failing that, from the app's private files directory. When no detail
 * row matches, only the inflated layout is shown.
 */
package apps.mohit.com.e_learning;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import apps.mohit.com.e_learning.Models.DetailPage;
import apps.mohit.com.e_learning.core.DBController;
import apps.mohit.com.e_learning.core.DBService;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class DetailActivity extends AppCompatActivity {
    private DBService dbService;
    private DetailPage page;
    private WebView webView;
    private Tracker mTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        actionBarSetup();
        // The Application object must be an AnalyticsTracker, or this cast throws.
        AnalyticsTracker analyticsTracker = (AnalyticsTracker) getApplication();
        mTracker = analyticsTracker.getDefaultTracker();
        mTracker.setScreenName("Details Activity - Details");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        dbService = new DBController(getApplicationContext());
        // getExtras() is assumed non-null; starting this activity without extras throws here.
        String objectId = getIntent().getExtras().getString("objectId");
        page = dbService.getDetail(objectId);

        if(page!=null) {

            webView = (WebView) findViewById(R.id.mywebview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // Returning true only for ACTION_MOVE consumes drag events, so the WebView still
            // receives taps but not moves.
            webView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch( View v, MotionEvent event )
                {

                    return (event.getAction() == MotionEvent.ACTION_MOVE);
                }
            } );
            // Returning false from shouldOverrideUrlLoading keeps link navigation inside this
            // WebView instead of handing it to another app.
            webView.setWebViewClient(new Callback());
            if(page.getFileName().startsWith("link-")){
                if(isNetworkAvailable()) {
                    String fileName = page.getFileName();
                    // Drops the five-character "link-" prefix, so a file name "link-X" loads the
                    // address "X".
                    fileName = fileName.substring(5, page.getFileName().length());
                    webView.loadUrl(fileName);
                }else{
                    // Offline, a "link-" page is not loaded at all; the dialog's OK button only
                    // dismisses it.
                    AlertDialog alert = new AlertDialog.Builder(DetailActivity.this).create();
                    alert.setTitle("Network Error");
                    alert.setMessage("This content is not available in offline mode.");
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                    alert.show();
                }
                setContentView(webView);
            }else{
                // Local pages are looked up as the file name plus ".html", for example "intro"
                // becomes "intro.html". The asset root is checked first, and the files directory
                // is used only when the asset list lacks that name.
                String filename = page.getFileName() + ".html";
                String yourFilePath = getApplicationContext().getFilesDir() + "/" + filename;

                try {
                    // AssetManager.list is asked for the top level of the assets only, so a page
                    // kept in an asset subfolder is not found here.
                    Boolean foundFile = Arrays.asList(getResources().getAssets().list("")).contains(filename);
                    if (foundFile) {
                        webView.loadUrl("file:///android_asset/" + filename);
                    } else {
                        File yourFile = new File(yourFilePath);
                        loadFile(yourFile);
                    }
                } catch (IOException e) {

                }
            }
        }
    }
    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view,
                                                final String url) {
            return (false);
        }
    }

    private void loadFile(File file){
        if(file!=null){
            webView.loadUrl("file://" + file.getAbsolutePath());
        }

    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void actionBarSetup(){
        // The title extra is optional.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            ActionBar actionBar = getSupportActionBar();
            String title = getIntent().getExtras().getString("title");
            if (actionBar != null && title != null) {
                actionBar.setTitle(title);
            }
        }
    }
    /**
     * Reports true only when an active network exists and is connected; having no active network
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
