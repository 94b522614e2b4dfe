/*
 * Keeps the SDK's login and device state in Android SharedPreferences, mostly in the private
 * "com.xylogin.token" file, with a few flags kept in separate files. Most string, int and long
 * accessors go through the private get/set helpers at the end of the class, and a few boolean and
 * string accessors open the same file directly. Every path returns the given default on a null
 * Context or a caught exception, and every setter does nothing in those cases. Account passwords
 * are encrypted with AesCipher before saving, and a "2" type marker tells the readers to decrypt.
 * The IMEI and permission-time accessors add fallback lookups and delegate to ParamStore.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.xy.common.xysdk.data.XYAccount;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

public class PreferenceUtils {

	/**
	 * Passed as the key argument to every AesCipher call in encryptPassword and decryptPassword,
	 * so changing it leaves passwords saved earlier unreadable, and decryptPassword then returns
	 * "".
	 */
	private static final String cipherKey = "YOUR_CIPHER_KEY";

	/**
	 * Reads from its own "settings" file rather than "com.xylogin.token", so clearing the token
	 * file keeps this flag.
	 */
	public static boolean isUseBetaPlugin(Context context) {
		if (context == null) {
			return false;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			return sp.getBoolean("useBetaPlugin", false);
		} catch (Exception e) {
			return false;
		}
	}

	public static void setUseBetaPlugin(Context context, boolean useBetaPlugin) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("useBetaPlugin", useBetaPlugin);
			// commit() writes synchronously, so a read right after this call sees the new value;
			// its boolean result is ignored.
			editor.commit();
		} catch (Exception e) {
		}
	}

	public static void setForbidFloatWinTipShow(Context context,
			boolean forbidShow) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("forbidfloatwintipshow", forbidShow);
			editor.commit();
		} catch (Exception e) {
		}
	}

	public static boolean isForbidFloatWinTipShow(Context context) {
		if (context == null) {
			return false;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			return sp.getBoolean("forbidfloatwintipshow", false);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * "activation" and "sdk_activation" are separate keys in the same file, so setting one never
	 * changes the other.
	 */
	public static boolean isActivation(Context context) {
		if (context == null) {
			return false;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			return sp.getBoolean("activation", false);
		} catch (Exception e) {
			return false;
		}
	}

	public static void setActivation(Context context, boolean isActivation) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("activation", isActivation);
			editor.commit();
		} catch (Exception e) {
		}
	}

	public static boolean isSDKActivation(Context context) {
		if (context == null) {
			return false;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			return sp.getBoolean("sdk_activation", false);
		} catch (Exception e) {
			return false;
		}
	}

	public static void setSDKActivation(Context context, boolean isActivation) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("sdk_activation", isActivation);
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Like the other plain string accessors below, it returns "" when nothing is stored, when the
	 * context is null, or when the read throws.
	 */
	public static String getToken(Context context) {
		return getStrngSharPrefence(context, "token", "");
	}

	public static void setToken(Context context, String token) {
		setStringSharePrefence(context, "token", token);
	}

	public static String getUserName(Context context) {
		return getStrngSharPrefence(context, "userName", "");
	}

	public static void setUserName(Context context, String userName) {
		setStringSharePrefence(context, "userName", userName);
	}

	public static void setUserSex(Context context, String userSex) {
		setStringSharePrefence(context, "userSex", userSex);
	}

	public static String getUserSex(Context context) {
		return getStrngSharPrefence(context, "userSex", "");
	}

	public static void setUserLoginTime(Context context, String loginTime) {
		setStringSharePrefence(context, "userLoginTime", loginTime);
	}

	public static String getUserLoginTime(Context context) {
		return getStrngSharPrefence(context, "userLoginTime", "");
	}

	public static void setUserImgUrl(Context context, String imgUrl) {
		setStringSharePrefence(context, "userImgUrl", imgUrl);
	}

	public static String getUserImgUrl(Context context) {
		return getStrngSharPrefence(context, "userImgUrl", "");
	}

	public static String getUid(Context context) {
		return getStrngSharPrefence(context, "uid", "");
	}

	public static void setUid(Context context, String uid) {
		setStringSharePrefence(context, "uid", uid);
	}

	public static String getNick(Context context) {
		return getStrngSharPrefence(context, "nick", "");
	}

	public static void setNick(Context context, String nick) {
		setStringSharePrefence(context, "nick", nick);
	}

	/**
	 * @category 获取IMEI，未缓存时读取设备IMEI或生成伪ID并缓存
	 */
	public static String getIMEI(Context context) {
		// The lookup order is the cached "newimei" value, then the device IMEI, then a generated
		// pseudo ID, and the first non-empty result is cached.
		if (context == null)
			return "";
		String imei = "";

		// A cached value wins even if the device could now report a different IMEI, which keeps
		// the ID stable across calls.
		imei = getStrngSharPrefence(context, "newimei", "");
		if (!StringUtils.isEmpty(imei)) {
			return imei;
		}

		// A failed device lookup is reset to "" so the pseudo-ID branch below still runs.
		try {
			if (StringUtils.isEmpty(imei)) {
				imei = DeviceInfo.getImei(context);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			imei = "";
		}

		try {
			if (StringUtils.isEmpty(imei)) {
				imei = getUniquePsuedoID();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 缓存一份szImei
		if (!StringUtils.isEmpty(imei)) {
			setIMEI(context, imei);
		}

		return imei;
	}

	/**
	 * Appends the last digit of the length of each of 13 Build fields to "35", then a random int;
	 * for example, a BOARD of "msm8998" (7 chars) adds the digit 7. Because of the random suffix,
	 * two calls on the same device give different IDs.
	 */
	public static String getUniquePsuedoID() {
		// Builds a pseudo ID from the lengths of Build fields plus a random number
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
				+ (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10)
				+ (Build.DEVICE.length() % 10)
				+ (Build.DISPLAY.length() % 10)
				+ (Build.HOST.length() % 10) + (Build.ID.length() % 10)
				+ (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10)
				+ (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
				+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10)
				+ new Random(System.currentTimeMillis()).nextInt();

		// Combine the values with the serial using the UUID class
		String serial = null;
		try {
			// SERIAL is read by reflection, so a missing field or a null value lands in the catch
			// below instead of failing the call.
			serial = android.os.Build.class.getField("SERIAL").get(null)
					.toString();
			// Both hashCode() results are ints that are widened to the long halves of the UUID, so
			// only 64 bits of the UUID vary.
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
					.toString();
		} catch (Exception exception) {
			// Falls back to a random serial if SERIAL cannot be read
			serial = "serial"
					+ new Random(System.currentTimeMillis()).nextInt();
			// The fallback serial is also random, so this path gives a different ID on each call
			// as well.
			return new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
					.toString();
		}
	}

	/**
	 * 设置当前登录的User列表
	 * 
	 * @param context
	 * @param userList
	 */
	public static void setUserList(Context context, String userList) {
		// Stored as one opaque string; this class neither parses nor validates it.
		setStringSharePrefence(context, "userlist", userList);
	}

	public static String getUserList(Context context) {
		return getStrngSharPrefence(context, "userlist", "");
	}

	/**
	 * 保存账号和密码历史记录
	 * 
	 * @param context
	 * @param arrayList
	 */
	public static void setAccountList(Context context,
			ArrayList<XYAccount> arrayList) {
		// The account and password lists are built in parallel, so the i-th account and the i-th
		// password always describe the same entry.
		StringBuilder accountSB = new StringBuilder();
		StringBuilder passwordSB = new StringBuilder();
		for (XYAccount account : arrayList) {
			accountSB.append(account.account);
			// Every entry is followed by the separator, so two accounts "a" and "b" give
			// "a:@xyyou;b:@xyyou;" with a trailing separator.
			accountSB.append(":@xyyou;");
			// The preference name "passwordHistory" is passed as the second argument and must
			// match the one that getAccountList passes to decryptPassword.
			passwordSB.append(encryptPassword(account.password, "passwordHistory"));
			passwordSB.append(":@xyyou;");
		}
		setStringSharePrefence(context, "accountHistory",
				accountSB.toString());
		setStringSharePrefence(context, "passwordHistory",
				passwordSB.toString());
		// "2" marks the passwords as encrypted; a list saved without the mark holds them plain.
		setStringSharePrefence(context, "passwordHistoryType", "2");
	}

	public static ArrayList<XYAccount> getAccountList(Context context) {
		ArrayList<XYAccount> accountList = new ArrayList<XYAccount>();
		try {
			String accountArray = getStrngSharPrefence(context,
					"accountHistory", "");
			// With no limit, split drops trailing empty strings, so "a:@xyyou;b:@xyyou;" gives
			// ["a","b"], and an empty stored value gives [""], which the empty check below skips.
			String[] accountSB = accountArray.split(":@xyyou;");
			// The -1 limit keeps empty entries, so an empty password still takes a slot and the
			// indexes stay aligned with accountSB.
			String[] passwordSB = getStrngSharPrefence(context,
					"passwordHistory", "").split(":@xyyou;", -1);
			// Only the exact marker "2" means encrypted; a missing or different value returns the
			// stored passwords unchanged.
			boolean encrypted = "2".equals(getStrngSharPrefence(context, "passwordHistoryType", ""));
			if (accountSB.length > 0) {
				for (int i = 0, len = accountSB.length; i < len; i++) {
					if (!TextUtils.isEmpty(accountSB[i])) {
						// If passwordSB has fewer entries than accountSB, the index throws, and
						// the catch returns the accounts added up to that point.
						accountList.add(new XYAccount(accountSB[i],
								encrypted ? decryptPassword(passwordSB[i], "passwordHistory") : passwordSB[i]));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accountList;
	}

	public static String getLastAccountPwd(Context context) {
		String password = getStrngSharPrefence(context, "lastAccountPwd", "");
		// Decrypts only when lastAccountPwdType is "2"; otherwise the stored string is returned as
		// it is.
		return "2".equals(getStrngSharPrefence(context, "lastAccountPwdType", ""))
				? decryptPassword(password, "lastAccountPwd") : password;
	}

	public static void setLastAccountPwd(Context context, String password) {
		// The password is stored before the marker; both writes go through commit(), one after the
		// other.
		setStringSharePrefence(context, "lastAccountPwd", encryptPassword(password, "lastAccountPwd"));
		// "2" marks the password as encrypted, as passwordHistoryType does for the list.
		setStringSharePrefence(context, "lastAccountPwdType", "2");
	}

	/**
	 * A password as it is saved: encrypted with AccountStore's key, the preference's key giving
	 * the IV; an empty password stays empty.
	 */
	private static String encryptPassword(String password, String key) {
		try {
			// Any encryption failure is turned into "", so the saved entry reads back as an empty
			// password.
			return TextUtils.isEmpty(password) ? "" : AesCipher.encrypt(password, cipherKey, key);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The password that encryptPassword saved; "" when it cannot be read.
	 */
	private static String decryptPassword(String saved, String key) {
		try {
			String password = TextUtils.isEmpty(saved) ? "" : AesCipher.decrypt(saved, cipherKey, key);
			// A null result from decrypt also becomes "", so callers never get null.
			return password == null ? "" : password;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLastAccountLogin(Context context) {
		return getStrngSharPrefence(context, "lastAccountLogin", "");
	}

	public static void setLastAccountLogin(Context context, String lastlogin) {
		setStringSharePrefence(context, "lastAccountLogin", lastlogin);
	}

	public static boolean isRecodePassword(Context context) {
		// Defaults to 1, so this reads true until setRecodePassword(false) stores 0; isAutoLogin
		// works the same way.
		return getIntSharPrefence(context, "isRecodePassword", 1) == 1;
	}

	public static void setRecodePassword(Context context, boolean isRecodePassword) {
		setIntSharePrefence(context, "isRecodePassword", isRecodePassword ? 1 : 0);
	}

	public static boolean isAutoLogin(Context context) {
		return getIntSharPrefence(context, "isAutoLogin", 1) == 1;
	}

	public static void setAutoLogin(Context context, boolean isAutoLogin) {
		setIntSharePrefence(context, "isAutoLogin", isAutoLogin ? 1 : 0);
	}

	/**
	 * 用户是否已注销
	 */
	public static boolean isUserLogout(Context context) {
		// Defaults to 0, so a user counts as logged out only after setUserLogout(true).
		return getIntSharPrefence(context, "isUserLogout", 0) == 1;
	}

	public static void setUserLogout(Context context, boolean isUserLogout) {
		setIntSharePrefence(context, "isUserLogout", isUserLogout ? 1 : 0);
	}

	/**
	 * Stored as an int, 1 or 0, which getUserAgreem returns raw rather than as a boolean.
	 */
	public static void setUserAgreem(Context context, boolean userAgreem) {
		setIntSharePrefence(context, "isUserAgreem", userAgreem ? 1 : 0);
	}

	public static void setAgreementVersion(Context context, String version) {
		setStringSharePrefence(context, "isAgreementVersion", version);
	}

	public static String getAgreementVersion(Context context) {
		return getStrngSharPrefence(context, "isAgreementVersion", "");
	}

	public static int getUserAgreem(Context context) {
		return getIntSharPrefence(context, "isUserAgreem", 0);
	}

	public static String getMobileAutoToken(Context context) {
		return getStrngSharPrefence(context, "mobileAutoToken", "");
	}

	public static void setMobileAutoToken(Context context, String autoToken) {
		setStringSharePrefence(context, "mobileAutoToken", autoToken);
	}

	public static int getLoginConfig(Context context) {
		return getIntSharPrefence(context, "loginConfig", 0);
	}

	public static void setLoginConfig(Context context, int loginConfig) {
		setIntSharePrefence(context, "loginConfig", loginConfig);
	}

	/**
	 * Returns 0L when nothing is stored, so any elapsed-time check against this value treats the
	 * config as never fetched.
	 */
	public static long getLastTimeOfSDKConfig(Context context) {
		return getLongSharPrefence(context, "lastTimeOfSDKConfig", 0L);
	}

	public static void setLastTimeOfSDKConfig(Context context,
			long lastTimeOfSDKConfig) {
		setLongSharePrefence(context, "lastTimeOfSDKConfig",
				lastTimeOfSDKConfig);
	}

	// 游客用户相关

	public static String getLastGuestPwd(Context context) {
		// Unlike the account password, the guest password is stored and returned as given, with no
		// AesCipher step.
		return getStrngSharPrefence(context, "lastGuestPwd", "");
	}

	public static void setLastGuestPwd(Context context, String password) {
		setStringSharePrefence(context, "lastGuestPwd", password);
	}

	public static String getLastGuestLogin(Context context) {
		return getStrngSharPrefence(context, "lastGuestLogin", "");
	}

	public static void setLastGuestLogin(Context context, String lastlogin) {
		setStringSharePrefence(context, "lastGuestLogin", lastlogin);
	}

	public static String getLastGuestIsBind(Context context) {
		return getStrngSharPrefence(context, "lastGuestBind", "");
	}

	public static void setLastGuestIsBind(Context context, String loginUid) {
		setStringSharePrefence(context, "lastGuestBind", loginUid);
	}

	public static void setLastUserLogin(Context context, String lastUserlogin) {
		setStringSharePrefence(context, "lastUserlogin", lastUserlogin);
	}

	public static String getLastUserLogin(Context context) {
		return getStrngSharPrefence(context, "lastUserlogin", "");
	}

	public static void setLastPhoneLogin(Context context, String lastPhonelogin) {
		setStringSharePrefence(context, "lastPhoneLogin", lastPhonelogin);
	}

	public static String getLastPhoneLogin(Context context) {
		return getStrngSharPrefence(context, "lastPhoneLogin", "");
	}

	/**
	 * 手机绑定设置当前登录的User列表
	 * 
	 * @param context
	 * @param userList
	 */
	public static void setPhoneUserList(Context context, String userList) {
		setStringSharePrefence(context, "phoneuserlist", userList);
	}

	public static String getPhoneUserList(Context context) {
		return getStrngSharPrefence(context, "phoneuserlist", "");
	}

	/**
	 * @category 保存IMEI
	 */
	public static void setIMEI(Context context, String imei) {
		setStringSharePrefence(context, "newimei", imei);
	}

	/**
	 * @category 获取MAC
	 */
	public static String getMacAddr(Context context) {
		// A device lookup result is not cached, so DeviceInfo.getMacAddress runs on every call
		// until setMacAddr stores a value.
		String mac = getStrngSharPrefence(context, "macaddr", "");
		if ("".equals(mac)) {
			return DeviceInfo.getMacAddress(context);
		}
		return mac;
	}

	/**
	 * @category 保存MAC
	 */
	public static void setMacAddr(Context context, String mac) {
		setStringSharePrefence(context, "macaddr", mac);
	}

	/**
	 * @category 获取切换显示
	 */
	public static boolean getLoding(Context context) {
		// Unlike the other boolean readers, this one defaults to true, and it also returns true on
		// a null context or an exception.
		if (context == null) {
			return true;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			return sp.getBoolean("loding", true);
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * @category 保存切换显示
	 */
	public static void setLoding(Context context, Boolean loding) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Takes a Boolean, so a null argument throws on unboxing, the catch swallows it, and
			// nothing is written.
			editor.putBoolean("loding", loding);
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * @category 获取游客登录记忆
	 */
	public static boolean getGuestLoding(Context context) {
		if (context == null) {
			return false;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			return sp.getBoolean("guestLoding", false);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @category 保存游客登录记忆
	 */
	public static void setGuestLoding(Context context, Boolean guestLoding) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("guestLoding", guestLoding);
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * @category 获取Appid
	 */
	public static String getAppid(Context context) {
		// Any exception on this path, including one raised while handling a null context, gives
		// "".
		try {
			if (context == null) {
				AppMetaUtils.getAppKey(context);
			}
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			String appidCode = getStrngSharPrefence(context, "appid", "");
			// An empty stored appid falls back to AppMetaUtils.getAppKey on every call; that
			// result is not written back.
			if ("".equals(appidCode)) {
				return AppMetaUtils.getAppKey(context);
			}
			return appidCode;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * @category 保存Appid
	 */
	public static void setAppid(Context context, String appid) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("appid", appid);
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Shared writer for string preferences; the int and long helpers below follow the same null
	 * check, file name and swallowed exceptions.
	 */
	private static void setStringSharePrefence(Context context, String key,
			String value) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * The third parameter is the default, returned for a null context, a missing key or any
	 * exception.
	 */
	private static String getStrngSharPrefence(Context context, String key,
			String value) {
		if (context == null) {
			return value;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			return sp.getString(key, value);
		} catch (Exception e) {
			return value;
		}
	}

	private static void setIntSharePrefence(Context context, String key, int num) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(key, num);
			editor.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * SharedPreferences throws if the key holds a non-int value; the catch then returns the
	 * default num.
	 */
	private static int getIntSharPrefence(Context context, String key, int num) {
		if (context == null) {
			return num;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			return sp.getInt(key, num);
		} catch (Exception e) {
			return num;
		}
	}

	private static void setLongSharePrefence(Context context, String key,
			long num) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(key, num);
			editor.commit();
		} catch (Exception e) {
		}
	}

	private static long getLongSharPrefence(Context context, String key, long num) {
		if (context == null) {
			return num;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			return sp.getLong(key, num);
		} catch (Exception e) {
			return num;
		}
	}

	/*
	 * 存储resource_id
	 */
	public static void setResourceId(Context context, String resourceId) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("resource_id", resourceId);
			editor.commit();
		} catch (Exception e) {
		}
	}

	/*
	 * 获取resource_id
	 */
	public static String getResourceId(Context context) {
		// "-1" is the default here rather than "", and getAd uses the same default.
		if (context == null) {
			return "-1";
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			return sp.getString("resource_id", "-1");
		} catch (Exception e) {
			return "-1";
		}
	}

	public static String getAds(Context context) {
		if (context == null) {
			return "";
		}
		try {
			// Reads from AppMetaUtils rather than preferences; only NameNotFoundException is
			// caught, and in that case the method returns "".
			return AppMetaUtils.getAid(context);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * AD字段获取
	 */
	public static String getAd(Context context) {
		if (context == null) {
			return "-1";
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			return sp.getString("x_ad", "-1");
		} catch (Exception e) {
			return "-1";
		}
	}

	/**
	 * AD字段存储
	 */
	public static void setAd(Context context, String ad) {
		if (context == null) {
			return;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.token",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("x_ad", ad);
			editor.commit();
		} catch (Exception e) {
		}
	}

	public static void setFloatWindowShowing(Context context,
			boolean isFloatWindowShowing) {
		if (context == null) {
			return;
		}
		try {
			// Uses its own file, separate from the token preferences.
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.floatwindow.showing",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("floatwindow_showing",
					isFloatWindowShowing);
			editor.commit();
		} catch (Exception e) {
		}
	}

	public static boolean isFloatWindowShowing(Context context) {
		if (context == null) {
			return false;
		}
		try {
			SharedPreferences sp = context.getSharedPreferences("com.xylogin.floatwindow.showing",
					Context.MODE_PRIVATE);
			return sp.getBoolean("floatwindow_showing", false);
		} catch (Exception e) {
			return false;
		}
	}

	public static int getPluginVerionCode(Context context) {
		// Returns 14 until setPluginVersionCode stores a value.
		return getIntSharPrefence(context, "pluginVersionCode", 14);
	}

	public static void setPluginVersionCode(Context context, int versionCode) {
		setIntSharePrefence(context, "pluginVersionCode", versionCode);
	}

	/**
	 * 保存向用户申请权限的时间戳
	 * 
	 * @param context
	 * @param time
	 */
	public static void setPermissionsTime(Context context, int time) {
		// Goes through ParamStore rather than the helpers in this class.
		ParamStore.putParam(context, "yybpermissionstime", time);
	}

	public static int getPermissionsTime(Context context) {
		// The result is cast to Integer, so a value of another type stored under this key would
		// throw ClassCastException.
		return (Integer) ParamStore.getParam(context,
				"yybpermissionstime", 0);
	}

	/**
	 * 保存向用户申请存储权限的时间（分钟）
	 * 
	 * @param context
	 */
	public static void setPermissionsWriteTime(Context context) {
		// Minutes since the epoch: 1,700,000,000,000 ms becomes 1,700,000,000 s and then
		// 28,333,333 min, which fits in an int; going through String.valueOf and parseInt gives
		// the same number as a plain cast.
		ParamStore
				.putParam(
						context,
						"yybwritepermissionstime",
						Integer.parseInt(String.valueOf(System
								.currentTimeMillis() / 1000 / 60)));
	}

	/**
	 * 获取向用户申请存储权限的时间（分钟）
	 * 
	 * @param context
	 * @return
	 */
	public static int getPermissionsWriteTime(Context context) {
		return (Integer) ParamStore.getParam(context,
				"yybwritepermissionstime", 0);
	}

}
