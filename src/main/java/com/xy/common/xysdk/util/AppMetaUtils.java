/*
 * Static helpers read identifiers from the manifest meta-data, the channel helpers and the signing
 * certificate, and match clipboard text against the current app. checkClipboardBdVid drives the
 * clipboard flow: it tries the string saved in ParamStore under "bdVid", then entries from
 * getClipboardKeys, passing each to applyDeepLinkParams until one matches. A match sets
 * StringUtils.bdVid and desginId and saves the raw string back, so later calls reapply it without
 * the clipboard.
 */
package com.xy.common.xysdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * app information helper class
 */
public class AppMetaUtils {

	/**
	 * get application key
	 * 
	 * @return application key
	 * @throws PackageManager.NameNotFoundException
	 */
	public static String getAppKey(Context context) throws PackageManager.NameNotFoundException {
		// The channel id takes priority; the manifest's XOPENSDK_APPKEY integer is read only when
		// it is empty.
		String appKey = ChannelUtils.getChannelId(context);
		if (StringUtils.isEmpty(appKey)) {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			// Bundle.getInt gives 0 for a missing key, so an absent entry yields "0".
			appKey = "" + bundle.getInt("XOPENSDK_APPKEY");
		}
		return appKey;
	}

	/**
	 * 获取游戏编号
	 *
	 * @throws PackageManager.NameNotFoundException
	 */
	public static String getAid(Context context) throws PackageManager.NameNotFoundException {
		String aid = ChannelUtils.getChannelName(context);
		if (StringUtils.isEmpty(aid)) {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if (bundle != null) {
				// Without meta-data the channel name result is returned unchanged; a missing AID
				// key yields "0".
				aid = String.valueOf(bundle.getInt("AID"));
			}
		}
		return aid;
	}

	/**
	 * 获取xy_lock
	 */
	public static String getXyLock(Context context) {
		String lock = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if (bundle != null) {
				// String.valueOf on a null from getString gives the text "null", so a missing
				// XY_LOCK returns "null", while a lookup failure returns "".
				lock = String.valueOf(bundle.getString("XY_LOCK"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lock;
	}

	/**
	 * 尝试获取剪贴板内容
	 */
	public static void checkClipboardBdVid(Context context) {
		boolean isSuccess = false;
		String history = (String) ParamStore.getParam(context, "bdVid", "");
		ArrayList<String> list = getClipboardKeys(context);
		// The saved string goes first; clipboard entries are tried in order only when nothing is
		// saved or it no longer matches, stopping at the first success.
		if (StringUtils.isEmpty(history)) {
			if (list != null && list.size() > 0) {
				for (String entry : list) {
					if (isSuccess) break;
					isSuccess = applyDeepLinkParams(context, entry);
				}
			}
		} else {
			isSuccess = applyDeepLinkParams(context, history);
			if (!isSuccess) {
				if (list != null && list.size() > 0) {
					for (String entry : list) {
						if (isSuccess) break;
						isSuccess = applyDeepLinkParams(context, entry);
					}
				}
			}
		}
	}

	/**
	 * 获取剪切板内容
	 */
	public static ArrayList<String> getClipboardKeys(Context context) {
		ArrayList<String> list = new ArrayList<>();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// 从剪贴板中读取文本数据
		ClipData clip = clipboard.getPrimaryClip();
		if (clip != null && clip.getItemCount() > 0) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				try {
					// Items without text throw here and are skipped by the empty catch.
					String source = clip.getItemAt(i).getText().toString();
					if (source.startsWith("kyxy::") && source.endsWith("::kyxy")) {
						// Both markers are removed wherever they occur, e.g.
						// "kyxy::app=1&aid=2::kyxy" becomes "app=1&aid=2"; repeated payloads are
						// kept once.
						source = source.replace("kyxy::", "").replace("::kyxy", "");
						if (!list.contains(source)) {
							list.add(source);
						}
					}
				} catch (Exception e) {

				}
			}
		}
		return list;
	}

	/**
	 * 解析参数，匹配当前应用时保存bd_vid与desgin_id
	 *
	 * @return 是否匹配成功
	 */
	public static boolean applyDeepLinkParams(Context context, String str) {
		boolean isSuccess = false;
		HashMap<String, String> params = new HashMap<>();
		if (!StringUtils.isEmpty(str)) {
			String[] pairs = str.split("&");
			for (String pair : pairs) {
				// Pairs lacking a value are dropped; with a second '=' only the text between the
				// first two is kept, and a repeated key keeps its last value.
				String[] keyValue = pair.split("=");
				if (keyValue.length > 1) {
					params.put(keyValue[0], keyValue[1]);
				}
			}
			// "app=5&aid=7&bd_vid=x" matches only when StringUtils.appid is "5" and aid is "7",
			// then sets bdVid to "x"; the whole raw string is saved.
			if (StringUtils.appid.equals(params.get("app")) && StringUtils.aid.equals(params.get("aid"))) {
				if (params.containsKey("bd_vid")) {
					StringUtils.bdVid = params.get("bd_vid");
				}
				if (params.containsKey("desgin_id")) {
					StringUtils.desginId = params.get("desgin_id");
				}
				ParamStore.putParam(context, "bdVid", str);
				isSuccess = true;
			}
		}
		return isSuccess;
	}

    public static String getSignatureSha1(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signing certificate is hashed.
            byte[] cert = signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(cert);
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                String hex = Integer.toHexString(0xFF & digest[i]).toUpperCase(Locale.US);
                if (hex.length() == 1)
                    hexString.append("0");
                hexString.append(hex);
                // A colon follows every byte, including the last, so a 20-byte SHA-1 gives 60
                // characters ending in ":"; any failure returns "".
                hexString.append(":");
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
