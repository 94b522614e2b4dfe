package com.sh.utils;

import android.util.Log;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;

/**
 * Logging for the game's messages: to logcat, and for types 0 (error), 1 (warn) and 2 (info) also
 * to the hourly log file that LogTool keeps.
 */
public class GameTool {
    public static GameTool ins = new GameTool();

    /**
     * Every message goes to logcat at info level, whatever its type. Only a type that indexes
     * LogTool.ins.logs is also written to the file.
     */
    public void Log(String msg, int type) {
        Log.i("GameTool", msg);
        if (type >= 0 && type < LogTool.ins.logs.length) {
            LogTool.ins.writeLog2File(msg, type);
        }
    }

    /**
     * Logs where the game's files are: the runtime's preload folder, the game's folder in it, the
     * log folder, and the versions in use.
     */
    public void printNativePath() {
        // Type 2 makes this line go to the log file as well.
        Log("preloadPath: " + APPConfig.ins.getAPP_preloadPath()
                + " gameDir: " + APPConfig.ins.getAPP_gameDir()
                + " logPath: " + APPConfig.ins.getAPP_logPath()
                + " version: " + APPVersion.ins.getVersion()
                + " ingameVersion: " + APPVersion.ins.getIngameVersion(), 2);
    }
}
