package com.sh.data;

import android.app.Activity;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.sh.msg.MessageManager;
import com.sh.utils.FileTool;
import com.sh.utils.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton tracking the local, in-game and remote versions, the queue of patch versions to fetch,
 * and a per-version cache record kept in its own file.
 */
public class APPVersion {
    public static APPVersion ins=new APPVersion();
    private String version;
    private String ingameVersion;
    public List<String> needVersionList;
    public List<String> zipArr;
    private String remoteVerison;
    public int totalZipLen=0;
    public JSONObject versionObj;
    private String curLoadVersion;
    private boolean isNeedLoadZip= false;
    /**
     * Runs APPConfig.init first, since every path below needs its storage dirs. A "version" file
     * overrides the config value, and without that file a zip load is flagged.
     */
    public void init(Activity a){
        APPConfig.ins.init(a);
        version=APPConfig.ins.getString("version");
        String fname=APPConfig.ins.getAPP_gameDir()+"/ingameVersion";
        File cfile=new File(fname);
        if(cfile.exists()){
            ingameVersion=FileTool.readFile(fname);
        }else{
            ingameVersion=APPConfig.ins.getString("loadIngame");
        }
        fname=APPConfig.ins.getAPP_gameDir()+"/version";
        cfile=new File(fname);
        if(cfile.exists()){
            version=FileTool.readFile(fname);
        }else {
            isNeedLoadZip=true;
        }
        //删除version后的空格以及回车换行首尾空格
        Pattern regex=Pattern.compile("\\s*|\t|\r|\n");
        Matcher regexIns=regex.matcher(version);
        // The pattern strips every whitespace character, inner ones too: " 1.0. 2\r\n" becomes
        // "1.0.2".
        ingameVersion=regex.matcher(ingameVersion).replaceAll("");
        version=regexIns.replaceAll("");
        if(version.equalsIgnoreCase(""))
            version="1.0.0";
        if(ingameVersion.equalsIgnoreCase(""))
            ingameVersion="0";

        // Text that will not parse leaves versionObj null, and addVersionInfo then does nothing.
        String versionsText=FileTool.readFile(APPVersion.ins.getTotalVersions());
        if(versionsText!=null&&!versionsText.isEmpty()) {
            try {
                versionObj=new JSONObject(versionsText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            versionObj=new JSONObject();
        }
    }
    /**
     * Rereads only the version file; ingameVersion stays as init loaded it.
     */
    public void reload(){
        String fname= APPConfig.ins.getAPP_gameDir()+"/version";
        File cfile=new File(fname);
        if(cfile.exists()){
            version=FileTool.readFile(fname);
        }
        Pattern regex=Pattern.compile("\\s*|\t|\r|\n");
        Matcher regexIns=regex.matcher(version);
        version=regexIns.replaceAll("");
        if(version.equalsIgnoreCase(""))
            version="1.0.0";
        APPConfig.ins.reload();
    }
    /**
     * Needs setRemoteVerison first. Keeps the entries after the last line equal to the local
     * version: lines "1.0.1\n1.0.2\n1.0.3" with local "1.0.1" give ["1.0.2","1.0.3"] and
     * totalZipLen 2.
     */
    public void initRemoteVersion(){
        if(!checkVersionEqual(remoteVerison)) {
            String verstr = FileTool.readRemoteFile(APPConfig.ins.getString("zipServer") + remoteVerison + "/adreversion.txt?v=" + remoteVerison);
            // The toast does not stop the method. "" splits to one blank entry, so nothing matches
            // and a zip load is flagged.
            if ("".equals(verstr)) {
                Toast.makeText(MessageManager.ins.mainBaseActivity, remoteVerison + "版本的补丁存在问题，请联系客服", Toast.LENGTH_LONG).show();
            }
            String[] versions = verstr.split("\n");
            needVersionList = new ArrayList<>();
            Pattern regex=Pattern.compile("\\s*|\t|\r|\n");
            Matcher regexIns;
            int equalIndex=-1;
            for (int i = 0; i < versions.length; i++) {
                regexIns=regex.matcher(versions[i]);
                versions[i]=regexIns.replaceAll("");
                if(!versions[i].equalsIgnoreCase("")) {
                    needVersionList.add(versions[i]);
                    if (checkVersionEqual(versions[i]))
                        equalIndex = needVersionList.size() - 1;
                }
            }
            // If the local version is absent, the whole list is kept and totalZipLen is left
            // unchanged.
            if(equalIndex!=-1){
                needVersionList=needVersionList.subList(equalIndex+1,needVersionList.size());
                totalZipLen=needVersionList.size();
            }else
                isNeedLoadZip=true;
        }
    }

    /**
     * Throws if needVersionList is empty. The local variable shadows the field, so the remote
     * target is read through the getter. For that target two zips are queued: for "1.0.3" the url
     * ends "1.0.3/1.0.3.zip" and zipArr keeps "1.0.3_1.zip".
     */
    public String getRemoteVersionZip(){
        String remoteVerison = APPVersion.ins.needVersionList.remove(0);
        if(remoteVerison.equalsIgnoreCase(APPVersion.ins.getRemoteVerison()))
            zipArr=new ArrayList<String>(Arrays.asList(remoteVerison+".zip", remoteVerison+"_1.zip"));
        else
            zipArr=new ArrayList<String>(Arrays.asList(remoteVerison+".zip"));
        String name=zipArr.remove(0);
        curLoadVersion=remoteVerison;
        MessageDialog.ins.Log("开始下载热更新:"+name);
        return APPConfig.ins.getString("zipServer")+remoteVerison+"/"+name;
    }
    public boolean checkVersionEqual(){
        return APPVersion.ins.getVersion().equalsIgnoreCase(APPVersion.ins.getRemoteVerison());
    }
    public boolean checkVersionEqual(String verstr){
        return version.equalsIgnoreCase(verstr);
    }
    public String[] getVersions(String ver){
        return ver.split("\\.");
    }

    public String getRemoteVerison() {
        return remoteVerison;
    }

    public void setRemoteVerison(String remoteVerison) {
        this.remoteVerison = remoteVerison;
    }

    public String getIngameVersion() {
        return ingameVersion;
    }

    public void setIngameVersion(String ingameVersion) {
        this.ingameVersion = ingameVersion;
        // Updates the in-memory config key as well as the file in the game directory.
        APPConfig.ins.setString("loadIngame",ingameVersion);
        String iname=APPConfig.ins.getAPP_gameDir()+"/ingameVersion";
        FileTool.writeFile(ingameVersion,iname);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
        APPConfig.ins.setString("version",version);
        String vname=APPConfig.ins.getAPP_gameDir()+"/version";
        FileTool.writeFile(version,vname);
    }

    public String getCurLoadVersion() {
        return curLoadVersion;
    }
    /**
     * Writes versionObj out; record changes from addVersionInfo and deleteCacheVersion stay in
     * memory until this runs.
     */
    public void dispose(){
        if(needVersionList!=null) {
            needVersionList.clear();
            needVersionList=null;
        }
        if(versionObj!=null)
            FileTool.writeFile(versionObj.toString(),APPVersion.ins.getTotalVersions());
    }

    /**
     * Cache file under internalStorage/fugu, separate from the game directory's own "version"
     * file.
     */
    public String getTotalVersions(){
        return APPConfig.internalStorage+"/"+APPConfig.GAME_ID+"/version";
    }

    public void addVersionInfo(String version){
        if(versionObj==null)
            return;
        JSONObject inf=null;
        if(versionObj.has(version))
            try {
                inf=versionObj.getJSONObject(version);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        else
            inf=new JSONObject();
        // Whole days since the epoch, truncated: 190,800,000 ms (2 days 5 hours) stores 2.
        try {
            // stored in days
            inf.put("time",System.currentTimeMillis()/ DateUtils.DAY_IN_MILLIS);
            inf.put("version",version);
            versionObj.put(version,inf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public String getCacheVersion(String version){
        if(versionObj.has(version)){
            try {
                JSONObject ver=(JSONObject) versionObj.get(version);
                return ver.getString("version");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Returns 0 when the version has no record.
     */
    public int getCacheVersionTime(String version){
        if(versionObj.has(version)){
            try {
                JSONObject ver=(JSONObject) versionObj.get(version);
                return ver.getInt("time");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void deleteCacheVersion(String version){
        versionObj.remove(version);
        FileTool.delete(APPConfig.ins.getAPP_preloadPath()+"/"+version);
    }
}
