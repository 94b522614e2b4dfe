package com.xy.common.xysdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.io.File;

/**
 * Tells an emulator from a phone by the signs emulators leave: build properties, the CPU's
 * hardware name, qemu and emulator-vendor files, and missing sensors.
 */
public class SimulatorChecker {

    /**
     * These are matched as substrings of the lowercased property string, so entries must be
     * lowercase. A short entry like "nox" matches any value that contains it.
     */
    private static final String[] EMULATOR_NAMES = {"goldfish", "ranchu", "vbox86", "nox", "ttvm", "bluestacks", "genymotion", "google_sdk", "sdk_gphone", "emulator", "android sdk built for"};
    private static final String[] EMULATOR_FILES = {"/dev/socket/qemud", "/dev/qemu_pipe", "/system/bin/qemu-props", "/system/lib/libc_malloc_debug_qemu.so", "/system/bin/nox-prop", "/system/bin/ttVM-prop", "/system/bin/microvirtd", "/data/.bluestacks.prop"};
    private static final SimulatorChecker instance = new SimulatorChecker();

    public static SimulatorChecker getInstance() {
        return instance;
    }

    /**
     * @param mode how many weak signs (no light sensor, no accelerometer, no CPU frequency) are
     *             tolerated on top of the first one; 0 flags a device that shows two.
     * @return true when a sure sign is found or the weak signs pass the tolerance
     */
    public boolean isSimulator(Context context, int mode) {
        String props = (Build.FINGERPRINT + " " + Build.MODEL + " " + Build.MANUFACTURER + " " + Build.BRAND + " "
                + Build.DEVICE + " " + Build.PRODUCT + " " + Build.HARDWARE + " " + SystemUtils.getCpuHardware()).toLowerCase();
        // This check uses the raw fingerprint and is case-sensitive.
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")) {
            return true;
        }
        for (String name : EMULATOR_NAMES) {
            if (props.contains(name)) {
                return true;
            }
        }
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        // Weak signs are counted only after no sure sign matched.
        int weak = 0;
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensors == null || sensors.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
            weak++;
        }
        if (sensors == null || sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            weak++;
        }
        if (SystemUtils.getCpuMaxFreq() == 0) {
            weak++;
        }
        // Mode 0 needs at least 2 weak signs and mode 1 needs all 3. With mode 2 or more, weak
        // signs alone never flag.
        return weak > mode + 1;
    }
}
