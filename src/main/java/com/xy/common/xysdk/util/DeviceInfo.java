/*
 * Reads device identifiers: the IMEI through TelephonyManager, and the MAC address from the Wi-Fi
 * connection info, falling back to parsing the output of a shell command run by execAndFindLine.
 * getMacAddress never returns an empty string: when both sources give nothing, it returns a fixed
 * all-zero placeholder.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class DeviceInfo {

    /**
     * Returns "" when no TelephonyManager is available; otherwise it returns whatever getDeviceId
     * gives, which may itself be null.
     */
    public static String getImei(Context context) {
        String imei = "" ;
        // 获取TelephonyManager对象
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // 获取IMEI号
            imei = telephonyManager.getDeviceId();
        }
        return imei;
    }

    public static String getMacAddress(Context context) {
        String macAddress = null;
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();
        macAddress = info.getMacAddress();
        if (StringUtils.isEmpty(macAddress)) {
            macAddress = readMacFromIfconfig();

            if (StringUtils.isEmpty(macAddress)) {
                macAddress = "00-00-00-00-00-00";
            }
        }
        return macAddress;

    }



    private static String readMacFromIfconfig() {

        String macAddress = execAndFindLine("busybox ifconfig", "HWaddr");

        if (macAddress == null) {

            return "";
        }

        if (macAddress.length() > 0 && macAddress.contains("HWaddr")) {

            // Takes the text after "HWaddr" minus the line's last character, which is then
            // lowercased and trimmed; for example, "HWaddr AA:BB " becomes " AA:BB" and then
            // "aa:bb". A result of one character or less leaves the whole line as it was.
            String address = macAddress.substring(macAddress.indexOf("HWaddr") + 6, macAddress.length() - 1);

            if (address.length() > 1) {

                macAddress = address.toLowerCase();
            }

        }

        return macAddress.trim();

    }



    /**
     * Runs the command and returns the first output line that contains find. It returns null if no
     * line matches, or "" if starting or reading the process throws.
     */
    public static String execAndFindLine(String command, String find) {

        String line;

        try {

            Process process = Runtime.getRuntime().exec(command);

            InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());

            BufferedReader reader = new BufferedReader(inputStreamReader);

            do {

                line = reader.readLine();

            } while (line != null && !line.contains(find));

            reader.close();

            process.destroy();

            return line;

        } catch (Exception e) {

            e.printStackTrace();

            return "";

        }


    }
}
