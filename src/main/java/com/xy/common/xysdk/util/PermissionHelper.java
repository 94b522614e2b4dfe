/*
 * Requests runtime permissions and reads their results, returning 0 when nothing more is needed
 * and a nonzero code otherwise. When XYSdkPresenter.config is set and either isGDTAppid or
 * isGDTAppname is false, the phone-state and write-storage request codes are throttled.
 * onPermissionResult records when each answer came, and checkAndRequest does not ask again until
 * PermissionTimeManager reports that 48 hours have passed.
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.xy.common.xysdk.ui.XYSdkPresenter;

public class PermissionHelper {

	private static int checkAndRequest(Activity context, String[] requests,
			int requestCode) {

		/**
		 * 权限时间
		 */

		if (XYSdkPresenter.config != null && (!XYSdkPresenter.config.isGDTAppid()
				|| !XYSdkPresenter.config.isGDTAppname())) {

			// Returning 0 here skips the request for now, and the caller cannot tell this from an
			// already granted permission.
			if (requestCode == XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
				if(!PermissionTimeManager.getInstance().checkPermissionTime(context)){
					return 0;
				}
			}else if(requestCode == XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE){
				if(!PermissionTimeManager.getInstance().checkPermissionWriteTime(context)){
					return 0;
				}
			}
		}

		// Below Android 6.0 permissions are granted at install time, so the method falls through
		// to 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean granted = true;
			// Only the first permission is checked, though the whole array is requested when it is
			// missing.
			if (context.checkSelfPermission(requests[0]) == PackageManager.PERMISSION_GRANTED) {
				granted = true;
			}
			else {
				granted = false;
			}

			if (!granted) {
				context.requestPermissions(requests, requestCode);
				// 4353 is returned only on this path, right after requestPermissions has been
				// called.
				return 4352 + 1;
			}
		}
		return 0;
	}

	public static int requestPermission(Activity context, String permission,
			int requestCode) {
		// Wraps one permission in an array so it goes through the same throttling and check.
		String[] requests = new String[] { permission };
		return checkAndRequest(context, requests, requestCode);
	}

	public static int onPermissionResult(Activity context, int requestCode,
			String[] permissions, int[] grantResults) {

		/**
		 * 权限操作时间
		 */
		if (XYSdkPresenter.config != null && (!XYSdkPresenter.config.isGDTAppid()
				|| !XYSdkPresenter.config.isGDTAppname())) {

			if (requestCode == XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
				PermissionTimeManager.getInstance().recordPermissionTime(context);
			}else if(requestCode == XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE){
				PreferenceUtils.setPermissionsWriteTime(context);
			}
		}


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Results for any code other than write storage end here with 0, whatever the user
			// chose.
			if (requestCode != XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) // 普通权限，不弹窗
			{
				return 0;
			}
			if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				// 4354 is returned only when write storage is still denied after the user has
				// answered.
				return 4352 + 2;
			}
		}

		return 0;
	}
}
