/*
 * Bridges the game's JavaScript layer in the Egret native player and the Android side. initMsgs
 * stores the activity and its native player, then registers one listener per message type; every
 * listener forwards into handleMsg, which dispatches on the type string to logging, version
 * checks, SDK role reports, payment, logout, clipboard, browser and version clearing. Replies to
 * JavaScript go out through sendMsg. initMsgs must run before sendMsg or any callback, since both
 * use nativeAndroid. The shared singleton also holds updateState and isCreateRole across calls.
 */
package com.sh.msg;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.utils.GameTool;
import com.sh.utils.MessageDialog;
import com.sh.utils.VersionTool;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYPayCallback;
import com.xy.mobile.xycq.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager {

    /**
     * Single shared instance; the registered listeners route through it rather than through the
     * instance that registered them.
     */
    public static MessageManager ins = new MessageManager();

    public MainActivity mainBaseActivity;
    public EgretNativeAndroid nativeAndroid;


    /**
     * Set back to true each time handlerReqGetVersion receives a non-empty version.
     */
    public boolean updateState = true;

    /**
     * Set to true when a create-role message is handled; nothing in this class sets it back to
     * false.
     */
    private boolean isCreateRole = false;

    /**
     * The final msgType is captured by the listener, so each callback passes its own type to
     * handleMsg and one dispatcher can serve every registered type.
     */
    private void addCallBack(final String msgType) {
        nativeAndroid.setExternalInterface(msgType, new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                ins.handleMsg(msgType, message);
            }
        });
    }

    public void sendMsg(String type, String content) {
        // A null content is replaced by an empty string, so the player is always handed a string.
        if (content == null) {
            content = "";
        }
        nativeAndroid.callExternalInterface(type, content);
    }

    /**
     * The activity's nativeAndroid must already be set, because addCallBack calls into it for each
     * type below; only the types registered here get a listener.
     */
    public void initMsgs(MainActivity activity) {
        mainBaseActivity = activity;
        nativeAndroid = mainBaseActivity.nativeAndroid;

        //接收JS好了的消息
        addCallBack("sendToNative");
        //JS状态信息
        addCallBack("@onState");
        //JS错误信息
        addCallBack("@onError");
        //JS错误信息
        addCallBack("@onJSError");
        //创建角色
        addCallBack("1004");
        //角色升级
        addCallBack("1005");
        //提交玩家信息
        addCallBack("1001");
        //登录
        addCallBack("1002");
        //支付
        addCallBack("1007");
        //打印本地路径
        addCallBack("10002");
        //检查更新
        addCallBack("ReqGetVersion");
        //登出
        addCallBack("1003");
        //切换到游戏解压的新版本
        addCallBack("1009");
        //拷贝
        addCallBack("1011");
        //打开链接
        addCallBack("1012");
        //清除所有版本
        addCallBack("1025");


    }


    private JSONObject getJsonObj(String msgContent)
    {
        // On malformed input the stack trace is printed and null is returned, so a caller must
        // check for null.
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(msgContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * 处理JS任务
     * @param type 消息类型
     * @param msgContent 消息内容
     */
    private void handleMsg(String type , String msgContent)
    {
        // A String switch compares with equals; any type without a case falls to default and is
        // ignored.
        switch (type)
        {
            case "sendToNative":
            case "@onState":
            case "@onError":
            case "@onJSError":
            {
                // The four runtime status types are only logged, at level 0.
                GameTool.ins.Log("Get "+type+": " + msgContent, 0);
                break;
            }

            //资源路径更换
            case "10001":
            {
                handleReqResourceUrlLog(msgContent);
                break;
            }
            //打印本地路径
            case "10002":{
                GameTool.ins.printNativePath();
                break;
            }
            //检查可用的最新版本
            case "ReqGetVersion":
            {
                handlerReqGetVersion(msgContent);
                break;
            }
            //进入游戏
            case "1002":
            {
                // Message codes map to submitExtendData modes: "1002" gives 1, "1004" gives 2,
                // "1001" gives 3, "1005" gives 4 and "1008" gives 5.
                submitExtendData(1,msgContent);
                break;
            }
            //创建角色
            case "1004":
            {
                submitExtendData(2,msgContent);
                break;
            }
            //角色升级
            case "1005":
            {
                submitExtendData(4,msgContent);
                break;
            }
            //上传记录点
            case "1001":
            {
                submitExtendData(3,msgContent);
                break;
            }
            //类型5只解析数据，不调用SDK
            case "1008":
            {
                submitExtendData(5,msgContent);
                break;
            }
            //离开游戏
            case "1003":
            {
                handleReq_apiLeaveGame();
                break;
            }
            //加载游戏开始
            case "1009":
            {
                handlerReqLoadinGame(msgContent);
                break;
            }
            //支付
            case "1007":
            {
                handleReq_apiPay(msgContent);
                break;
            }
            //拷贝
            case "1011":
            {
                handleCopy(msgContent);
                break;
            }
            //打开链接
            case "1012":
            {
                // The content is used as the URI unchanged; ACTION_VIEW lets the system choose the
                // app, and startActivity throws ActivityNotFoundException if none can handle it.
                Uri uri = Uri.parse(msgContent);
                Intent it = new Intent(Intent.ACTION_VIEW,uri);
                mainBaseActivity.startActivity(it); //启动浏览器
                break;
            }
            //清楚所有
            case "1025":
            {
                VersionTool.ins.clearAllVersion();
                break;
            }
            default:
                break;



        }
    }

    /**
     * 开始游戏
     */
    private void handlerReqLoadinGame(String version)
    {
        String downVer = APPVersion.ins.getIngameVersion();
        // The switch only happens when the requested version differs from the recorded in-game
        // one; for example a recorded "1.2" and a message "1.2" do nothing.
        if(!downVer.equals(version))
        {
            VersionTool.ins.handleInGameVerion(version);
        }
    }


    /**
     * 获取到了服务器当前版本，请自行判断是否要更新
     *
     * @param version 服务器版本
     */
    private void handlerReqGetVersion(String version) {

        System.out.println("所选版本:"+ version);


        // The prompt and the ResNeedLoadNewAPP reply do not stop the flow; version handling
        // continues below. The reply joins getInt and getIntByBase with an underscore, so 3 and 2
        // give "3_2".
        if(APPConfig.ins.getIsNeedLoadNewAPP())
        {
            MessageDialog.ins.ShowAlert("请下载最新游戏客户端");
            int curVersion = APPConfig.ins.getIntByBase("baseVersion");
            sendMsg("ResNeedLoadNewAPP", APPConfig.ins.getInt("baseVersion") + "_" + curVersion);
        }
        //版本号为空返回
        if(version.equalsIgnoreCase(""))
        {
            ins.sendMsg("ResVersionFinish", "版本号空的");
            return;
        }

        updateState = true;

        VersionTool.ins.handleRemoteVersion(version);
    }

    private void handleReqResourceUrlLog(String roleInfo)
    {
        String restr = roleInfo;
        try {
            // If roleName, level or url is missing, getString throws and nothing is logged; on
            // success the three values are joined with commas and logged at level 100.
            JSONObject jsonObject = new JSONObject(roleInfo);
            String roleName = jsonObject.getString("roleName");
            String level = jsonObject.getString("level");
            String url = jsonObject.getString("url");
            restr = roleName+","+level+","+url;

            GameTool.ins.Log(restr,100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 通过SDK进行支付
     * @param msgContent
     */
    private void handleReq_apiPay(String msgContent)
    {
        try
        {
            // All arguments are read before recharge is called, so a missing key throws
            // JSONException and the SDK is never reached. The level is read as an int and turned
            // back into text, so 35 becomes "35". The last two arguments are both roleId, id and
            // sid joined by underscores, for example "r1", "6" and "2" give "r1_6_2".
            JSONObject jsonObject = new JSONObject(msgContent);

            XYSdk.recharge(
                    mainBaseActivity,
                    new XYPayCallback() {
                        @Override
                        public void onPayComplete(String obj) {

                        }

                        @Override
                        public void onPayError(String msg) {
                            // A failed payment is only logged; no message goes back to JavaScript.
                            Log.i("支付失败","s");
                        }
                    },
                    jsonObject.getString("rmb"),
                    jsonObject.getString("orderId"),
                    jsonObject.getString("id"),
                    jsonObject.getString("name"),
                    jsonObject.getString("sid"),
                    jsonObject.getString("serverName"),
                    mainBaseActivity.userid+"",
                    jsonObject.getString("roleId"),
                    jsonObject.getString("roleName"),
                    jsonObject.getInt("level")+"",
                    "https://pay.shop.example/pay/522",
                    jsonObject.getString("roleId")+"_"+jsonObject.getString("id")+"_"+jsonObject.getString("sid"),
                    jsonObject.getString("roleId")+"_"+jsonObject.getString("id")+"_"+jsonObject.getString("sid"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleCopy(String msgContent)
    {
        System.out.println("所选版本:"+ msgContent);
        //获取剪贴板管理器
        ClipboardManager cm = (ClipboardManager) mainBaseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("Label", msgContent);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
    }

    /**
     * 上传玩家信息
     * @param msgContent
     */
    private void submitExtendData(Integer type,String msgContent)
    {
        try {
            // The four shared fields are read before the switch, so every mode, including 5 which
            // calls no SDK method, throws JSONException when sid, roleName, level or roleId is
            // missing; gameCode is the activity's userid as text.
            JSONObject jsonObject = new JSONObject(msgContent);
            String gameCode = "" + String.valueOf(mainBaseActivity.userid);
            String sServerId = jsonObject.getString("sid");
            String sRoleName = jsonObject.getString("roleName");
            String sRoleLevel = jsonObject.getString("level");
            String sRoleId = jsonObject.getString("roleId");
            switch(type)
            {
                case 1:
                {
                    XYLoginCenter.instance().loginGame(mainBaseActivity,gameCode,"324",sServerId);
                    break;
                }
                case 2:
                {
                    isCreateRole = true;
                    //创建角色后调用
                    XYSdk.createRole(mainBaseActivity,gameCode,sServerId,jsonObject.getString("serverName"),sRoleId,sRoleName,""+System.currentTimeMillis(),null);
                    break;
                }
                case 4:
                {
                    //角色升级调用
                    XYSdk.updateRoleGrade(mainBaseActivity,gameCode,sServerId,jsonObject.getString("serverName"),sRoleId,sRoleName,sRoleLevel,null);
                    break;
                }
                case 3:
                {
                    //登录游戏后调用（进入游戏场景后调用）
                    XYSdk.playLog(mainBaseActivity,gameCode,sServerId,jsonObject.getString("serverName"),sRoleId,sRoleName,sRoleLevel,null);
                    break;
                }
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleReq_apiLeaveGame()
    {
        // Logs out through the SDK only; no reply is sent to JavaScript.
        XYSdk.logout(mainBaseActivity);
    }


}
