/*
 * Checks a runtime permission and, when it is missing, either reports it as never-ask or opens the
 * system request dialog, returning a PermissionResult for the caller to branch on. The user's
 * answer arrives later in the activity's onRequestPermissionsResult under the same requestCode.
 */
package com.synemex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.synemex.enums.PermissionResult;

public class PermissionUtils {
	public static PermissionResult requestPermissions(Activity context,
			String permission, int requestCode) {
		boolean isGranted = checkPermission(context, permission);
		if (isGranted) {
			return PermissionResult.GRANT;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& PreferenceUtils.getBoolPref(context, permission, false)) {
			// Reached only on API 23 or later when the prefName preference file holds true under
			// the permission string itself as key; no dialog is shown in that case.
			return PermissionResult.NEVER;
		} else {
			ActivityCompat.requestPermissions(context,
					new String[]{permission}, requestCode);
			return PermissionResult.UNGRANT;
		}

	}

	public static boolean checkPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;

	}
}
