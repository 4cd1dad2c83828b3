/*
 * Types scanned text into whichever input field has focus in the window in front, and shows a
 * floating scan button that starts QUARORIXScanner. The static instance, set in onCreate and
 * cleared in onDestroy, lets the static typeText reach the running service, so typing does nothing
 * until the system has created it. typeText sets the text at once, then posts the optional Tab and
 * Enter steps on a main-thread handler, each iSleepInterval ms after the step before. The floating
 * button is held statically so stopVirtualButton can remove it from the WindowManager.
 */
package com.quarorix.scanandtype;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

public class MyAccessibilityService extends AccessibilityService {

    /**
     * Milliseconds between the set-text step and each posted step after it; typeText reads this
     * and the two flags below at the moment it is called.
     */
    public static int iSleepInterval = 1000;
    public static boolean bSendTab = false;
    public static boolean bSendEnter = false;
    /**
     * True from startVirtualButton until stopVirtualButton; only these two methods change it.
     */
    public static boolean bOverLayEnable = false;

    /**
     * Non-null only while the system keeps the service alive, which typeText checks before doing
     * anything.
     */
    private static MyAccessibilityService instance;
    private static View virtualButton;
    /**
     * Posted Tab and Enter steps run on the main thread, and onDestroy drops any still pending, so
     * none runs after the service is gone.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Events are ignored; the service only acts when typeText is called.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Show the floating button over other apps; a tap on it makes QUARORIXScanner read one barcode.
     */
    public static void startVirtualButton(final Context context) {
        Button button = new Button(context);
        button.setText(R.string.scan);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QUARORIXScanner.class);
                intent.setAction(QUARORIXScanner.ACTION_SCAN);
                LaunchUtils.launchService(context, intent);
            }
        });
        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O on, and older versions use
        // TYPE_PHONE; both need the overlay permission.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps the button from taking input focus, so the field in the app
        // below stays focused and is where the text lands.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Places the button at the end edge, halfway down the screen.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(button, params);
        virtualButton = button;
        bOverLayEnable = true;
    }

    public static void stopVirtualButton(Context context) {
        if (virtualButton != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(virtualButton);
            virtualButton = null;
        }
        bOverLayEnable = false;
    }

    /**
     * Type the text into the focused field of the window in front, then TAB and/or Enter.
     */
    public static void typeText(String text) {
        if (instance == null) {
            return;
        }
        AccessibilityNodeInfo field = instance.findFocusedField();
        if (field == null) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);
        // ACTION_SET_TEXT replaces the field's whole content rather than adding to it.
        field.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);

        // Delays add up: with 1000 ms and both flags on, Tab runs at 1000 ms and Enter at 2000 ms;
        // with Enter alone it runs at 1000 ms.
        long delay = 0;
        if (bSendTab) {
            delay += iSleepInterval;
            instance.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Searches forward from the field that received the text; when no next field
                    // exists, nothing happens.
                    AccessibilityNodeInfo next = field.focusSearch(View.FOCUS_FORWARD);
                    if (next != null) {
                        next.performAction(AccessibilityNodeInfo.ACTION_FOCUS);
                    }
                }
            }, delay);
        }
        // ACTION_IME_ENTER exists only from Android R (API 30), so on older versions Enter is
        // skipped without any notice.
        if (bSendEnter && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            delay += iSleepInterval;
            instance.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Focus is looked up again when the step runs, so after a Tab, Enter reaches
                    // the newly focused field and not the scanned one.
                    AccessibilityNodeInfo focused = instance == null ? null : instance.findFocusedField();
                    if (focused != null) {
                        focused.performAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER.getId());
                    }
                }
            }, delay);
        }
    }

    private AccessibilityNodeInfo findFocusedField() {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        // Returns null when there is no active window or nothing in it holds input focus; typeText
        // then types nothing.
        return root == null ? null : root.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
    }
}
