package com.quarorix.scanandtype;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

/**
 * Static helpers that check whether the app's accessibility service is enabled, turn it on through
 * secure settings, and read the device serial number.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Check if accessibility service is enabled.
     *
     * @param serviceClass
     * @return
     */
    public static boolean isAccessibilityServiceEnabled(Context context,
                                                        Class<? extends AccessibilityService> serviceClass) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> enabledServices = accessibilityManager
                .getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK);
        for (AccessibilityServiceInfo enabledService : enabledServices) {
            ServiceInfo enabledServiceInfo = enabledService.getResolveInfo().serviceInfo;
            // Both the package and the class name must match, so a service with the same class
            // name in another package does not count.
            if (enabledServiceInfo.packageName.equals(context.getPackageName())
                    && enabledServiceInfo.name.equals(serviceClass.getName()))
                return true;
        }

        return false;
    }

    public static boolean enableAccessibilityServiceUsingSecureSettings(
            Context context,
            String serviceFullPackageName) {

        try {
            String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // New entries are joined to the existing list with ':', and when the list is empty
            // only this service is written; writing secure settings throws SecurityException
            // unless the app holds WRITE_SECURE_SETTINGS, and that case returns false.
            Settings.Secure.putString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    TextUtils.isEmpty(enabledServices) ? serviceFullPackageName
                            : enabledServices + ":" + serviceFullPackageName);

            // Enable accessibility
            Settings.Secure
                    .putString(context.getContentResolver(),
                            Settings.Secure.ACCESSIBILITY_ENABLED, "1");

            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    public static String getSerialNumber(Context context) {
        String serialNumber;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // On API 26 and above getSerial needs the READ_PHONE_STATE permission; when that
                // check throws SecurityException, the code falls back to the deprecated
                // Build.SERIAL field.
                serialNumber = Build.getSerial();
            } catch (SecurityException e) {
                serialNumber = Build.SERIAL;
            }
        } else {
            serialNumber = Build.SERIAL;
        }
        return serialNumber;
    }
}
