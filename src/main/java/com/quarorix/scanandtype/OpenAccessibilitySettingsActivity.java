/*
 * Short-lived activity that asks the user to turn on MyAccessibilityService. On each resume it
 * checks whether the service is enabled: if it is, the activity finishes at once; if not, it shows
 * a dialog whose OK button opens the system accessibility settings. Cancel, dismiss, OK and
 * onPause all call finish, so the activity does not stay around after the prompt.
 */
package com.quarorix.scanandtype;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class OpenAccessibilitySettingsActivity extends AppCompatActivity {
    /**
     * TAG for logging.
     */
    private static final String TAG = "AccessibilityActivity";

    private void ShowAlertDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("SCANANDTYPE")
                .setMessage("SCANANDTYPE use Accessibility Service to inject key events. Please enable the service in settings.")
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        LaunchUtils.launchActivity(OpenAccessibilitySettingsActivity.this, intent);
                        finish();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .create();

        // If showing the dialog throws, the error is logged and the activity stays open without a
        // dialog.
        try {
            alertDialog.show();
        } catch (Throwable t) {
            Log.e(TAG, "onCreate alertDialog.show failed: " + t.getMessage(), t);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!Utils.isAccessibilityServiceEnabled(getApplicationContext(), MyAccessibilityService.class)) {
            ShowAlertDialog();
        } else {
            finish();
        }
    }

    public static void show(Context context) {
        // launchNewActivity adds FLAG_ACTIVITY_NEW_TASK, which is required when the caller passes
        // an application context, as MainActivity does.
        LaunchUtils.launchNewActivity(context, OpenAccessibilitySettingsActivity.class);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because it finishes on pause, going to the settings screen ends this activity; the next
        // show call creates it again.
        finish();
    }
}
