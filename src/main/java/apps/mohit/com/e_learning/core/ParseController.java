/*
 * Builds and refreshes a local database of home, listing and detail pages, then reports the
 * outcome through ProgressListener.onProgress, where 1 means success and 0 means failure. With no
 * saved timestamp it seeds the database from three bundled JSON assets in a fixed chain, home then
 * listing then details. With a timestamp older than 30 days it checks the remote "Versions" number
 * and, if that is newer, chains remote home, listing and detail queries. Detail HTML files missing
 * from assets are then downloaded one at a time. The listener must be a SpalshActivity, because it
 * is cast to get the package name used for preferences.
 */
package apps.mohit.com.e_learning.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import apps.mohit.com.e_learning.Models.DetailPage;
import apps.mohit.com.e_learning.Models.HomePage;
import apps.mohit.com.e_learning.Models.ListingPage;
import apps.mohit.com.e_learning.Models.Version;
import apps.mohit.com.e_learning.SpalshActivity;

import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseController implements ParseService{
    /**
     * Preference key holding the epoch millis of the last completed sync; a later launch uses its
     * age to decide whether to refresh.
     */
    String dateTimeKey = "apps.mohit.dateTimeKey";
    private Context context;
    ProgressListener listener;
    /**
     * Created only in the branches of syncAllData that go on to sync, so any method reading it
     * must run after one of those branches.
     */
    private DBService dbService;
    /**
     * Holds the remote Versions rows; it is set only on the refresh path, so on the first-run path
     * downloadFiles finds it null and records "1.0".
     */
    private List<ParseObject> versionArray;

    public ParseController(Context context, ProgressListener listener){
        this.context = context;
        this.listener = listener;
    }
    public void syncAllData(){
        // Throws ClassCastException if the listener is not a SpalshActivity.
        SpalshActivity activity = (SpalshActivity) listener;
        SharedPreferences preferences = context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        if(preferences.contains(dateTimeKey)){
            // The default value is never used, because contains() was checked first.
            long savedTime = preferences.getLong(dateTimeKey, new Date().getTime());
            Date oldDate = new Date(savedTime);
            long diff = new Date().getTime() - oldDate.getTime();
            long seconds = diff / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            // Each step uses integer division and truncates. For example, 2,678,400,000 ms gives
            // 2,678,400 s, 44,640 min, 744 h and 31 days, which is over 30 and so triggers a
            // refresh; 30 days and 23 hours truncates to 30 and does not.
            long days = hours / 24;
            if(days > 30){
                dbService = new DBController(context);
                updateVersion();
            }else{
                // The data is recent enough, so success is reported without touching the database.
                listener.onProgress(1);
            }
        }
        else{
            // No timestamp means no sync has ever finished, so the database is seeded from bundled
            // assets.
            dbService = new DBController(context);
            generateLocalDB();
        }
    }

    private void generateLocalDB(){
        try {
            JSONArray jsonArray = new JSONObject(loadJSONFromAsset("HomePage.json")).getJSONArray("results");
            List<HomePage> homePageData = new ArrayList<HomePage>();
            for (int i=0; i<jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                // Here "sequence" is read as a string and parsed, so "3" becomes 3; the remote
                // path reads it with getInt instead.
                HomePage homePage = new HomePage(object.getString("customId"), object.getString("Title"), Integer.parseInt(object.getString("sequence")));
                homePageData.add(homePage);
            }
            dbService.saveHomeData(homePageData);
            // Each step in the chain runs only after the previous save; a JSON error at any step
            // reports 0 and stops the chain.
            updateLocalListing();
        } catch (JSONException e) {
            listener.onProgress(0);
        }
    }
    private void updateLocalListing(){
        try {
            JSONArray jsonArray = new JSONObject(loadJSONFromAsset("ListingPage.json")).getJSONArray("results");
            List<ListingPage> listingPageData = new ArrayList<ListingPage>();
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                ListingPage listingPage = new ListingPage(object.getString("customId"),object.getString("ref_id"),object.getString("title"),object.getInt("sequence"));
                listingPageData.add(listingPage);
            }
            dbService.saveListingData(listingPageData);
            updateLocalDetails();
        } catch (JSONException e) {
            listener.onProgress(0);
        }
    }
    private  void updateLocalDetails(){
        try {
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset("DetailsPage.json"));
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            List<DetailPage> detailsPageData = new ArrayList<DetailPage>();
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                DetailPage detailPage = new DetailPage(object.getString("customId"), object.getString("ref_id"), object.getString("file_name"));
                detailsPageData.add(detailPage);
            }
            // The detail rows are saved before their HTML files are checked, so they exist even if
            // files are still missing.
            dbService.saveDetailsData(detailsPageData);
            boolean isAllExists = true;
            for(DetailPage detailPage : detailsPageData){
                try {
                    // Each row needs an asset named file_name plus ".html" at the asset root, so
                    // "intro" must appear as "intro.html".
                    String filename = detailPage.getFileName() + ".html";
                    String[] fileNames = context.getResources().getAssets().list("");
                    boolean exists = Arrays.asList(fileNames).contains(filename) ;
                    if(!exists){
                        isAllExists = false;
                    }
                } catch (IOException e) {
                    // An asset listing that cannot be read counts as a missing file.
                    isAllExists = false;
                }
            }
            if(isAllExists){
                SpalshActivity activity = (SpalshActivity) listener;
                SharedPreferences preferences = context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                // The timestamp and version "1.0" are written only when every file is bundled;
                // otherwise the timestamp stays unset and the next launch repeats the first-run
                // path.
                preferences.edit().putLong(dateTimeKey, new Date().getTime()).commit();
                dbService.saveVersion(new Version("1.0"));
                listener.onProgress(1);
            }
            else{
                if(isNetworkAvailable()){
                    // Fetches the remote details and downloads the missing files; downloadFiles
                    // writes the timestamp at the end.
                    updateDetailsData();
                }
                else{
                    // With no network it still reports success even though files are missing;
                    // because no timestamp was written, the next launch tries again.
                    listener.onProgress(1);
                }
            }
        } catch (JSONException e) {
            listener.onProgress(0);
        }
    }
    private boolean isNetworkAvailable(){
        ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Reads a whole asset as UTF-8 text, and returns null if opening or reading fails.
     */
    public String loadJSONFromAsset(String jsonFile) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(jsonFile);
            // available() is taken as the full asset size, and a single read() fills the buffer.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    private void updateVersion(){
        versionArray = new ArrayList<ParseObject>();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Versions");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                // Failure is reported on a query error or an empty result; only the first row is
                // ever looked at.
                if (e == null && parseObjects.size() > 0){
                    versionArray = parseObjects;
                    if(versionArray.get(0).getString("version_no") != null){
                        double localVersionNo = dbService.getLocalVersion();
                        // Versions are compared as doubles, so a local 1.0 against a remote "1.1"
                        // triggers a refresh, while "1.10" equals 1.1 and does not.
                        if(localVersionNo < Double.parseDouble(parseObjects.get(0).getString("version_no"))){
                            updateHomeData();
                        }else{
                            // Up to date, but the timestamp is not renewed, so every later launch
                            // checks the version again.
                            listener.onProgress(1);
                        }
                    }else{
                        listener.onProgress(0);
                    }
                } else{
                    listener.onProgress(0);
                }
            }
        });
    }


    private void updateHomeData(){

        ParseQuery<ParseObject> query = ParseQuery.getQuery("HomePage");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null && parseObjects.size() > 0){
                    List<HomePage> homePageData = new ArrayList<HomePage>();
                    for(ParseObject object : parseObjects){
                        HomePage homePage = new HomePage(object.getString("customId"),object.getString("Title"),object.getInt("sequence"));
                        homePageData.add(homePage);
                    }
                    dbService.saveHomeData(homePageData);
                    // Listing fetch starts only inside this callback, after home rows are saved,
                    // keeping the three saves in order.
                    updateListingData();

                } else{
                    listener.onProgress(0);
                }
            }
        });

    }
    private void updateListingData(){

        ParseQuery<ParseObject> query = ParseQuery.getQuery("ListingPage");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null && parseObjects.size() > 0){
                    List<ListingPage> listingPageData = new ArrayList<ListingPage>();
                    for(ParseObject object : parseObjects){
                        ListingPage listingPage = new ListingPage(object.getString("customId"),object.getString("ref_id"),object.getString("title"),object.getInt("sequence"));
                        listingPageData.add(listingPage);
                    }

                    dbService.saveListingData(listingPageData);
                    updateDetailsData();
                } else{
                    listener.onProgress(0);
                }
            }
        });

    }
    private void updateDetailsData(){
        ParseQuery<ParseObject> query = ParseQuery.getQuery("DetailsPage");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> parseObjects, ParseException e) {
                if (e == null && parseObjects.size() > 0){
                    List<DetailPage> detailPageData = new ArrayList<DetailPage>();
                    for(ParseObject object : parseObjects){
                        DetailPage detailPage = new DetailPage(object.getString("customId"),object.getString("ref_id"),object.getString("file_name"));
                        detailPageData.add(detailPage);
                    }
                    dbService.saveDetailsData(detailPageData);
                    // The ParseObjects themselves are passed on rather than the DetailPage rows,
                    // because the "data" file handle lives on them.
                    downloadFiles(parseObjects, 0);
                } else{
                    listener.onProgress(0);
                }
            }
        });
    }
    /**
     * Processes the entries one at a time: a download advances to index+1 from inside its
     * callback, while bundled or file-less entries advance at once. With three objects where only
     * the second is bundled, it downloads 0, skips 1, downloads 2, then finishes when the index
     * equals the size.
     */
    private void downloadFiles(final List<ParseObject> objects, final int index){
        if(index < objects.size()){
            final ParseObject object = objects.get(index);
            ParseFile file = object.getParseFile("data");
            try {
                String filename = object.getString("file_name") + ".html";
                String[] fileNames = context.getResources().getAssets().list("");
                boolean exists = Arrays.asList(fileNames).contains(filename) ;
                // Entries whose HTML is already in assets are skipped; only missing ones are
                // fetched.
                if(!exists){
                    if(file != null){
                        file.getDataInBackground(new GetDataCallback() {
                            @Override
                            public void done(byte[] bytes, ParseException e) {
                                if(e == null){
                                    String filename = object.getString("file_name") + ".html";
                                    try {
                                        FileOutputStream outputStream;
                                        // The file goes to the app's private files directory, and
                                        // MODE_PRIVATE replaces any existing file with the same
                                        // name.
                                        outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                                        outputStream.write(bytes);
                                        outputStream.close();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        listener.onProgress(0);
                                        // Returning here stops the chain, so no timestamp or
                                        // version is written and the next launch tries again.
                                        return;
                                    }
                                    downloadFiles(objects, index +1);
                                }
                                else{
                                    listener.onProgress(0);
                                }
                            }
                        });
                    }
                    else{
                        // An entry with no "data" file is skipped rather than treated as a
                        // failure.
                        downloadFiles(objects, index +1);
                    }
                }
                else{
                    downloadFiles(objects, index +1);
                }
            } catch (IOException e) {
                listener.onProgress(0);
            }

        }else{
            SpalshActivity activity = (SpalshActivity) listener;
            SharedPreferences preferences = context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            preferences.edit().putLong(dateTimeKey, new Date().getTime()).commit();
            // Stores the remote version number when it came from updateVersion; otherwise it
            // stores "1.0".
            if(versionArray != null && versionArray.size() > 0){
                dbService.saveVersion(new Version(versionArray.get(0).getString("version_no")));
            }else{
                dbService.saveVersion(new Version("1.0"));
            }
            // Success is posted to the main looper so the activity listener runs on the UI thread,
            // whichever thread reached the end of the chain.
            Handler mainHandler = new Handler(context.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(1);
                }
            };
            mainHandler.post(myRunnable);
        }

    }
}
