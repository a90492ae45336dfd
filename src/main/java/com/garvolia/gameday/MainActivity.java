/*
 * Launches the Cordova web app and saves the data URI of the intent that started or resumed the
 * activity into private shared preferences. onCreate and onResume both pass getIntent() to
 * setDeeplinkFromIntent. onNewIntent swaps in the newest intent so that the following onResume
 * saves its link.
 */
package com.garvolia.gameday;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    private static final String TAG = "MainActivityTag";
    private static String deeplink = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setDeeplinkFromIntent(getIntent());

        // enable Cordova apps to be started in the background
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            // Passing true sends the whole task to the background, and the URL below still loads.
            moveTaskToBack(true);
        }

        loadUrl(launchUrl);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onNewIntent keeps getIntent() up to date.
        setDeeplinkFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, onResume would save the launching intent's URI again instead of this
        // one.
        setIntent(intent);
    }

    // Stores the intent's data URI, without its scheme, in the "deeplink" preferences
    private void setDeeplinkFromIntent(Intent intent) {
        if (intent != null) {
            if (intent.getData() != null) {
                String deeplink = intent.getData().toString();
                Log.d(TAG, "Setting deeplink to: " + deeplink);
                SharedPreferences.Editor editor = getDeeplinkPrefsEditor();
                if (deeplink.contains("://")) {
                    deeplink = deeplink.split("://", 2)[1];
                }
                editor.putString("deeplink", deeplink);
                // commit writes synchronously, so the value is stored before this method returns.
                editor.commit();
            }
        }
    }

    private SharedPreferences.Editor getDeeplinkPrefsEditor() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "deeplink", Activity.MODE_PRIVATE);
        return prefs.edit();
    }
}
