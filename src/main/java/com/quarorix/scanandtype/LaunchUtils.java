package com.quarorix.scanandtype;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class LaunchUtils {

	private static final String TAG = "LaunchUtils";

	/**
	 * Launch background service
	 * 
	 * @param context
	 * @param serviceClass
	 * @return
	 */
	public static boolean launchService(Context context, Class<?> serviceClass) {
		Intent intent = new Intent(context, serviceClass);
		return launchService(context, intent);
	}

	/**
	 * Launch a service; on 8.0+ falls back to a foreground service if startService throws.
	 * 
	 * @param context
	 * @param intent
	 * @return
	 */
	public static boolean launchService(Context context, Intent intent) {
		boolean success = false;
		try {
			if (context.startService(intent) != null) {
				success = true;
			}
		} catch (Throwable e) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				success = launchForegroundServiceInternal(context, intent);
			} else {
				Log.e(TAG, "launchService startService error: " + e.getMessage(), e);
			}
		}
		return success;
	}

	public static boolean isServiceExists(Context context, Intent intent) {
		return launchService(context, intent);
	}

	/**
	 * Launch a service as a foreground service on 8.0+, otherwise as a plain service.
	 * 
	 * @param context
	 * @param cls
	 * @return
	 */
	public static boolean launchForegroundService(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		return launchForegroundService(context, intent);
	}

	public static boolean launchForegroundService(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return launchForegroundServiceInternal(context, intent);
		} else {
			return launchNotForegroundServiceInternal(context, intent);
		}
	}

	/**
	 * Launch the foreground background service
	 * 
	 * @param context
	 * @param intent
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private static boolean launchForegroundServiceInternal(Context context, Intent intent) {
		boolean success = false;
		intent.putExtra(EXTRA_NEED_FOREGROUND, true);
		try {
			context.startForegroundService(intent);
			success = true;
		} catch (Throwable e) {
			Log.e(TAG, "launchForegroundServiceInternal error: " + e.getMessage(), e);
		}
		return success;
	}

	/**
	 * Launch background service
	 * 
	 * @param context
	 * @param intent
	 * @return
	 */
	private static boolean launchNotForegroundServiceInternal(Context context, Intent intent) {
		boolean success = false;
		try {
			context.startService(intent);
			success = true;
		} catch (Throwable e) {
			Log.e(TAG, "launchNotForegroundServiceInternal failed: " + e.getMessage(), e);
		}

		return success;
	}

	/** Extra param to start a service should be a foreground service. */
	private static final String EXTRA_NEED_FOREGROUND = "need_foreground";

	/**
	 * Check if the foreground service needs to be launched.
	 * 
	 * @param intent
	 * @return
	 */
	public static boolean needForeground(Intent intent) {
		if (intent == null) {
			return false;
		}
		return intent.getBooleanExtra(EXTRA_NEED_FOREGROUND, false);
	}

	/**
	 * Check if the foreground service needs to be launched.
	 * 
	 * @param bundle
	 * @return
	 */
	public static boolean needForeground(Bundle bundle) {
		if (bundle == null) {
			return false;
		}
		return bundle.getBoolean(EXTRA_NEED_FOREGROUND, false);
	}

	/**
	 * Start an activity in a new task.
	 * 
	 * @param context
	 * @param targetClass
	 * @return is start ok
	 */
	public static boolean launchNewActivity(Context context, Class<?> targetClass) {
		Intent intent = new Intent(context, targetClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return launchActivity(context, intent);
	}

	/**
	 * Launch activity with exception protection
	 * 
	 * @param context
	 * @param targetClass
	 * @return
	 */
	public static boolean launchActivity(Context context, Class<?> targetClass) {
		Intent intent = new Intent(context, targetClass);
		return launchActivity(context, intent);
	}

	/**
	 * Launch activity with exception protection
	 * 
	 * @param context
	 * @param intent
	 * @return
	 */
	public static boolean launchActivity(Context context, Intent intent) {
		boolean success = false;
		try {
			context.startActivity(intent);
			success = true;
		} catch (Throwable e) {
			Log.e(TAG, "launchActivity failed: " + e.getMessage(), e);
		}
		return success;
	}

	/**
	 * Launch service and bind to service
	 * 
	 * @param context
	 * @param intent
	 * @param connection
	 * @return
	 */
	public static boolean launchAndBindService(Context context, Intent intent, ServiceConnection connection) {
		boolean successed = false;
		if (LaunchUtils.launchService(context, intent)) {
			try {
				successed = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				Log.e(TAG, "launchAndBindService bind SecurityException: " + e.getMessage());
			} catch (Throwable t) {
				Log.e(TAG, "launchAndBindService bind failed: " + t.getMessage());
			}
		}
		return successed;
	}

	/**
	 * Unbind from the service with exception protection
	 * 
	 * @param context
	 * @param connection
	 * @return
	 */
	public static boolean unbindService(Context context, ServiceConnection connection) {
		boolean status = false;
		try {
			context.unbindService(connection);
			status = true;
		} catch (Throwable t) {
			Log.e(TAG, "unbindService failed: " + t.getMessage());
		}
		return status;
	}

	/**
	 * Send broadcast messages with exception protection
	 * 
	 * @param context
	 * @param action
	 * @return
	 */
	public static boolean launchBroadcast(Context context, String action) {
		boolean status = false;
		Intent intent = new Intent(action);
		try {
			context.sendBroadcast(intent);
			status = true;
		} catch (Throwable t) {
			Log.e(TAG, "launchBroadcast failed: " + t.getMessage());
		}
		return status;
	}

}
