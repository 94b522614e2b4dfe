/*
 * Reads channel data from the installed APK. Each public method opens the package file named by
 * ApplicationInfo.sourceDir as a zip and takes the first entry whose name starts with
 * META-INF/xyychannel. It then splits that entry name on underscores. getChannelId returns the
 * second field and getChannelName the third, so an entry META-INF/xyychannel_12_abc gives id 12
 * and name abc. Each call opens and closes the archive on its own.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道工具类
 *
 */
public class ChannelUtils {
    /**
     * 获取渠道名称
     */
    public static String getChannelName(Context context) {
        return readChannelNameFromApk(context, "xyychannel");
    }

    /**
     * 获取渠道ID
     */
    public static String getChannelId(Context context) {
        return readChannelIdFromApk(context, "xyychannel");
    }

    /**
     * 读取渠道名称
     */
    private static String readChannelNameFromApk(Context context, String prefix) {
        String channelName = "";
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        // Entry names are full paths inside the archive, so the directory is prepended before
        // matching.
        prefix = "META-INF/" + prefix;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // When several entries match, zip order decides which one is used; the scan stops
                // at the first.
                if (entryName.startsWith(prefix)) {
                    channelName = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The archive is closed on every path; after a read error the name stays empty.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no match the name is empty, split yields a single field, and the result is an empty
        // string, as it is for any name with fewer than three fields.
        String[] fields = channelName.split("_");
        if (fields != null && fields.length >= 3) {
            channelName = fields[2];
        } else {
            channelName = "";
        }
        return channelName;
    }

    /**
     * 读取渠道ID
     */
    private static String readChannelIdFromApk(Context context, String prefix) {
        String channelId = "";
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        prefix = "META-INF/" + prefix;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(prefix)) {
                    channelId = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] fields = channelId.split("_");
        if (fields != null && fields.length >= 3) {
            // Index 1 is the part right after the prefix, e.g. 12 in META-INF/xyychannel_12_abc.
            channelId = fields[1];
        } else {
            channelId = "";
        }
        return channelId;
    }

}
