/*
 * Main screen that asks for runtime permissions, loads a banner ad, starts QUARORIXScanner and
 * lets the user configure and toggle the virtual button. The settings travel through static fields
 * of MyAccessibilityService. The single-mode button copies the interval and the TAB/Enter choices
 * into those fields, saves the interval in the "UserInfo" preferences, then starts or stops the
 * virtual button depending on MyAccessibilityService.bOverLayEnable. onResume reads that same flag
 * back into the button's checked state, and onCreate restores the saved interval into the edit
 * field.
 */
package com.quarorix.scanandtype;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Key for the click interval in the "UserInfo" preferences; written on each button click and
     * read in onCreate with a default of 1000.
     */
    private static final String CLICK_INTERVAL = "CLICK_INTERVAL";
    private EditText et_clickInterval;//等待时间
    private CheckBox cb_SendTAB;
    private CheckBox cb_SendEnter;
    private AdView mAdView;
    private ToggleButton m_SingleMultiModeSelector;
    private ToggleButton m_MultiMode_Button;
    private ToggleButton m_SingleMode_Button;
    private boolean bSingleMultiState = false;

    private String[] profiles = {
            "Profile 1",
            "Profile 2",
            "Profile 3",
            "Profile 4",
            "Profile 5"
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shouldAskPermission returns true, so this check always runs; the request is made when
        // any one of camera, write storage, read storage or overlay access is missing, and it then
        // asks for the whole six-entry array with request code 100.
        if (shouldAskPermission()) {
            String[] allpermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW};
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    ||
                    ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                    ||
                    !Settings.canDrawOverlays(getApplicationContext())
                    ||
                    ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED

            ) {
                ActivityCompat.requestPermissions(this,
                        allpermissions, 100);
            }
        }

        // The layout has to be set before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.content_main);

        //Init google ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Load Banner add
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads the banner into the adView from the layout with a default request.
        mAdView.loadAd(adRequest);

        // Create a banner ad view
        AdView mAdView = new AdView(MainActivity.this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Start Scanning Service
        Intent intent = new Intent(getApplicationContext(), QUARORIXScanner.class);
        // Started with a plain startService rather than through LaunchUtils, so an exception
        // thrown here is not caught.
        this.startService(intent);

        //The interval between two clicks batch sends
        et_clickInterval = findViewById(R.id.interval_time_edit);
        //TAB key
        cb_SendTAB = findViewById(R.id.checkBox_sendTAB);//tab
        cb_SendEnter = findViewById(R.id.checkBox_sendEnter);//enter

        m_SingleMode_Button = findViewById(R.id.enable_single_mode_button);
        m_SingleMode_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When the service is not enabled the user is sent to the prompt activity and
                // shown a toast, but the rest of the click still runs and stores the settings.
                if (!Utils.isAccessibilityServiceEnabled(getApplicationContext(), MyAccessibilityService.class)) {
                    OpenAccessibilitySettingsActivity.show(getApplicationContext());
                    Toast.makeText(MainActivity.this, "Please allow SCANANDTYPE to use Accessibility Service or it won't function!", Toast.LENGTH_SHORT).show();
                }

                String stri = et_clickInterval.getText().toString();
                if (stri != null) {
                    // Interval rules: text that does not parse falls back to 10, zero or a
                    // negative value becomes 100, anything else is used as typed; for example
                    // "abc" gives 10, "0" gives 100 and "250" gives 250.
                    int isleepinterval = 10;
                    try {
                        isleepinterval = Integer.parseInt(stri);
                    } catch (NumberFormatException e) {
                        isleepinterval = 10;
                    }
                    if (isleepinterval > 0) {
                        MyAccessibilityService.iSleepInterval = isleepinterval;
                    } else {
                        MyAccessibilityService.iSleepInterval = 100; //100ms
                    }
                }

                // Both flags end up mirroring their checkboxes, because the if/else blocks below
                // overwrite these resets.
                MyAccessibilityService.bSendTab = false;
                MyAccessibilityService.bSendEnter = false;
                if (cb_SendTAB.isChecked()) {
                    MyAccessibilityService.bSendTab = true;
                } else {
                    MyAccessibilityService.bSendTab = false;
                }
                if (cb_SendEnter.isChecked()) {
                    MyAccessibilityService.bSendEnter = true;
                } else {
                    MyAccessibilityService.bSendEnter = false;
                }

                SharedPreferences preferences = getSharedPreferences("UserInfo",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(CLICK_INTERVAL, MyAccessibilityService.iSleepInterval);
                // commit writes synchronously, so the interval is stored before the virtual button
                // is toggled.
                editor.commit();

                // When the overlay is on, this click stops it and re-enables the inputs so they
                // can be edited; when it is off, it starts it and disables the inputs, so the
                // values copied above stay fixed while it runs.
                if (MyAccessibilityService.bOverLayEnable == true) {
                    MyAccessibilityService.stopVirtualButton(getApplicationContext());
                    et_clickInterval.setEnabled(true);
                    cb_SendTAB.setEnabled(true);
                    cb_SendEnter.setEnabled(true);
                } else {
                    MyAccessibilityService.startVirtualButton(getApplicationContext());
                    et_clickInterval.setEnabled(false);
                    cb_SendTAB.setEnabled(false);
                    cb_SendEnter.setEnabled(false);
                }
            }
        });

        SharedPreferences preferences = getSharedPreferences("UserInfo",
                Context.MODE_PRIVATE);
        // Restores the last saved interval, or 1000 when none has been stored yet.
        int nClickInterval = preferences.getInt(CLICK_INTERVAL, 1000);
        et_clickInterval.setText("" + nClickInterval);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While the accessibility service is enabled, leaving this screen calls onBackPressed,
        // which by default finishes the activity.
        if (Utils.isAccessibilityServiceEnabled(getApplicationContext(), MyAccessibilityService.class)) {
            this.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the overlay permission screen keeps opening until that
        // permission is granted.
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            startActivity(intent);
        }

        // The button's checked state is the inverse of bOverLayEnable: it is checked while the
        // overlay is off.
        if (MyAccessibilityService.bOverLayEnable)
            m_SingleMode_Button.setChecked(false);
        else m_SingleMode_Button.setChecked(true);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private boolean shouldAskPermission() {
        // Always true, so the permission block in onCreate is never skipped.
        return true;
    }
}
