/*
 * Starts a content sync through ParseController as soon as it is created. When the controller
 * reports back through onProgress, it opens HomeActivity and finishes, so the back button does not
 * return here.
 */
package apps.mohit.com.e_learning;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import apps.mohit.com.e_learning.core.ParseController;
import apps.mohit.com.e_learning.core.ProgressListener;

public class SpalshActivity extends AppCompatActivity implements ProgressListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ParseController(getApplicationContext(), this).syncAllData();
    }

    @Override
    public void onProgress(int result) {
        // On failure the topics already stored are still shown.
        if (result == 0) {
            Toast.makeText(this, "The content could not be updated.", Toast.LENGTH_SHORT).show();
        }
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
