/*
 * Looks up Android resource ids by type and name in the application's own package. A single
 * instance comes from a holder class. The context, resources and package name live in static
 * fields that every getInstance call with a non-null context refreshes from the application
 * context. Until that has happened once, getIdentifier returns 0.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.res.Resources;

public class ResourceIdResolver {
	private static Context appContext;

	private static String packageName;
	
	private static Resources resources;

	private ResourceIdResolver() {

	}

	/**
	 * 缓存Context执行Context初始化
	 * 
	 * @param context
	 */
	private static void initContext(Context context) {
		if (context != null) {
			// The application context is kept rather than the one passed in, so an Activity given
			// here is not held.
			appContext = context.getApplicationContext();
			resources = appContext.getResources();
			packageName = appContext.getPackageName();
		}
	}

	public static ResourceIdResolver getInstance(Context context) {
		ResourceIdResolver resourceIdResolver = SingletonHolder.instance;

		initContext(context);

		return resourceIdResolver;
	}

	private static class SingletonHolder {
		/**
		 * The holder class creates the instance when it is first used, which is on the first
		 * getInstance call.
		 */
		private static ResourceIdResolver instance = new ResourceIdResolver();
	}

	/**
	 * 
	 * @param defType
	 *            class define
	 * @param name
	 *            resource name
	 * @return resource id
	 */
	public int getIdentifier(String defType, String name) {
		if (resources != null) {
			// The argument order differs from the Android call: getIdentifier("layout", "main")
			// becomes resources.getIdentifier("main", "layout", packageName), which returns 0 when
			// no such resource exists.
			return resources.getIdentifier(name, defType, packageName);
		}
		return 0;
	}

	/**
	 * 
	 * @param context
	 * @param defType
	 * @param name
	 * @return resource id
	 */
	public static int getIdentifier(Context context, String defType, String name) {
		return ResourceIdResolver.getInstance(context).getIdentifier(defType, name);
	}

}
