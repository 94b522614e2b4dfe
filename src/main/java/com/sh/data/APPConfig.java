package com.sh.data;

import android.app.Activity;
import android.content.res.Resources;

import com.sh.utils.FileTool;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding two configs. baseConfigJSON comes from the packaged "game/config" asset.
 * configJSON is the saved copy in the game directory when one exists, else the packaged one.
 */
public class APPConfig {
    public static APPConfig ins=new APPConfig();
    public JSONObject configJSON;
    public JSONObject baseConfigJSON;

    public static final String GAME_ID="fugu";
    private boolean isNeedLoadNewAPP=false;
    public static String internalStorage=null;
    public static String externalStorage=null;

    public void init(Activity a){
        internalStorage=a.getFilesDir().getAbsolutePath();
        externalStorage=internalStorage+"/external";
        Resources r=a.getResources();

        // getAPP_gameDir reads internalStorage, so it must be set above first, or the path starts
        // with "null".
        String fname=getAPP_gameDir()+"/config";
        File cfile=new File(fname);
        String baseStr=FileTool.readAsset(r.getAssets(), "game/config");
        String configStr=baseStr;
        if(cfile.exists())
            configStr=FileTool.readFile(fname);

        isNeedLoadNewAPP=false;
        int baseVersion=0;
        try {
            try {
                configJSON = new JSONObject(configStr);
            } catch (JSONException e) {
                e.printStackTrace();
                // A saved config cut short or corrupt: the packaged one stands in, as before any update.
                configJSON = new JSONObject(baseStr);
            }
            // If the packaged text will not parse, control jumps to the outer catch, so both
            // fields keep their earlier values and the flag stays false.
            baseConfigJSON = new JSONObject(baseStr);
            if(baseConfigJSON.has("baseVersion"))
                baseVersion=baseConfigJSON.getInt("baseVersion");
            int loaedVersion=baseVersion;
            if(configJSON.has("baseVersion")){
                loaedVersion=configJSON.getInt("baseVersion");
            }
            // A new app is flagged only when the saved baseVersion exceeds the packaged one. A
            // missing key counts as the packaged value, or 0 when the packaged config lacks it
            // too.
            if(loaedVersion>baseVersion)
                isNeedLoadNewAPP=true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Needs init first. Values from the saved file win, and keys held only in memory are carried
     * over. The flag can turn on here but is never cleared.
     */
    public void reload(){
        String fname=getAPP_gameDir()+"/config";
        File cfile=new File(fname);
        if(cfile.exists()){
            String savedText=FileTool.readFile(fname);
            try {
                JSONObject savedConfig=new JSONObject(savedText);
                Iterator<String> keys=configJSON.keys();
                while (keys.hasNext()){
                    String key=keys.next();
                    if(!savedConfig.has(key)){
                        savedConfig.put(key,configJSON.get(key));
                    }
                }
                configJSON=savedConfig;
                int baseVersion=0;
                if(baseConfigJSON.has("baseVersion"))
                    baseVersion=baseConfigJSON.getInt("baseVersion");
                int loaedVersion=baseVersion;
                if(configJSON.has("baseVersion")){
                    loaedVersion=configJSON.getInt("baseVersion");
                }
                if(loaedVersion>baseVersion)
                    isNeedLoadNewAPP=true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getAPP_preloadPath(){
        String sub="/preloadPath";
        return internalStorage +"/"+GAME_ID+sub+"/";
    }
    public String getAPP_logPath(){
        String sub="/logs";
        return externalStorage+"/"+GAME_ID+sub+"/";
    }
    public String getAPP_gameDir(){
        return APPConfig.ins.getAPP_preloadPath()+APPConfig.ins.getFileDirByUrl(APPConfig.ins.getAPP_gameUrl());
    }
    // directory part of the url as a relative path, with ':' escaped as "#0A"
    public String getFileDirByUrl(String url){
        String path= url.substring(0,url.lastIndexOf('/')+1);
        return path.replaceFirst("://","/").replace(":","#0A");
    }

    /**
     * A missing key or wrong type returns null (0 or false in the getters below), which callers
     * cannot tell from a stored value.
     */
    public String getString(String key){
        try {
            return configJSON.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public int getInt(String key){
        try {
            return configJSON.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public boolean getBoolean(String key){
        try {
            return configJSON.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The setters change memory only; nothing in this class writes the config file.
     */
    public void setString(String key,String value){
        try {
            configJSON.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setInt(String key,int value){
        try {
            configJSON.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setBoolean(String key,boolean value){
        try {
            configJSON.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJSON2Str(){
        return configJSON.toString();
    }

    /**
     * These read the packaged values, ignoring any saved overrides.
     */
    public int getIntByBase(String key){
        try {
            return baseConfigJSON.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public String getStringByBase(String key){
        try {
            return baseConfigJSON.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    public boolean getBooleanByBase(String key){
        try {
            return baseConfigJSON.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
       return false;
    }

    public boolean getIsNeedLoadNewAPP(){
        return isNeedLoadNewAPP;
    }

    public String getAPP_gameUrl(){
        return "http://tool.egret-labs.org/Weiduan/game/index.html";
    }
}
