/*
 * Runs the game inside the Egret native player. onCreate keeps the screen on in immersive
 * landscape, shows a tappable launcher background, prepares the version and dialog helpers,
 * configures the player and hands control to SDKUtil, which starts the XY SDK login. After a
 * successful login, SDKUtil calls getCutoutInfor, loads the game and then calls
 * setExternalInterfaces. The margins gathered in the screen margin fields reach the game when it
 * calls ReqGetUserName, which also starts the orientation listener. Lifecycle and permission
 * callbacks are forwarded to XYSdk.
 */
package com.xy.mobile.xycq;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.utils.MessageDialog;
import com.xy.common.xysdk.XYSdk;

import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity implements View.OnClickListener {

    public final String TAG = "MainActivity";

    /**
     * Created in onCreate. SDKUtil later initializes it with the game URL, pauses it on logout and
     * exits it on quit, so it must exist before any login callback runs.
     */
    public EgretNativeAndroid nativeAndroid;

    /**
     * Stays null until the game first calls ReqGetUserName; onDestroy disables it only if it was
     * created.
     */
    public OrientationEventListener myOrientation;

    private RelativeLayout btnLogin;

    /**
     * Set from the SDK user id on login success and sent in the game URL. SDKUtil.exitGame shuts
     * the player down and finishes the activity only when it is not 0.
     */
    public int userid = 0;

    /**
     * Insets in pixels, written by getCutoutInfor. screenTopMargin is public because SDKUtil sends
     * it as safeTop. On Android P and later the listener fills these only when insets are
     * dispatched, so a read right after getCutoutInfor may still see 0.
     */
    public int screenTopMargin = 0;
    private int screenBottomMargin = 0;
    private int screenleftMargin = 0;
    private int screenrightMargin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //设置屏幕方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The LAYOUT flags let content draw under the system bars, HIDE_NAVIGATION and FULLSCREEN
        // hide the bars, and IMMERSIVE keeps them hidden until the user swipes from an edge.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);

        // The launcher layout is shown before the SDK starts, so a tap on it can start login again
        // if the first attempt is cancelled.
        showLoginBg();
        APPVersion.ins.init(this);
        MessageDialog.ins.init(getApplicationContext());

        nativeAndroid = new EgretNativeAndroid(this);
        // Returning here also skips SDKUtil.onCreate, so on a device without OpenGL ES 2.0 the SDK
        // is never initialized and no login starts.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 60;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode=true;
        nativeAndroid.config.useCutout = true;

        nativeAndroid.config.preloadPath = APPConfig.ins.getAPP_preloadPath();
        // SDKUtil keeps this activity in a static field that every SDKUtil method dereferences, so
        // it must be set before SDKUtil.onCreate, which logs in at once.
        SDKUtil.appActivity = this;
        SDKUtil.onCreate(savedInstanceState);
    }

    /**
     * Also called on logout to replace the game view with the launcher layout; the click listener
     * is bound again on the new bg view.
     */
    public void showLoginBg()
    {
        setContentView(R.layout.activity_launcher);
        btnLogin = findViewById(R.id.bg);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Tapping the background starts another SDK login, e.g. after the user cancelled the first
        // one.
        if (v.getId() == R.id.bg) {

            SDKUtil.loginSdk();
        }
    }
    public void getCutoutInfor(){

        // From Android P the insets come from the display cutout through a listener. On older
        // versions the status bar height becomes the top margin and the bottom margin is reset to
        // 0, while left and right keep their values.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(
                    new View.OnApplyWindowInsetsListener() {

                        @Override
                        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

                            if (insets == null)  return insets;
                            DisplayCutout dc = insets.getDisplayCutout();
                            if (dc == null){
                                Log.e("notch", "无刘海");
                            }  else {
                                List<Rect> lstRect = dc.getBoundingRects();
                                // A cutout with no bounding rects leaves all four margins as they
                                // were.
                                if ((lstRect == null) || (lstRect.size() <= 0))
                                {
                                }   else  {
                                    Log.e(" ", "该手机有刘海");
                                    screenleftMargin = dc.getSafeInsetLeft();
                                    screenBottomMargin = dc.getSafeInsetBottom();
                                    screenTopMargin = dc.getSafeInsetTop();
                                    screenrightMargin = dc.getSafeInsetRight();
                                }
                            }
                            return insets;
                        }
                    });
        } else {
            screenTopMargin =getStatusBarHeight(getResources());
            screenBottomMargin = 0;
        }
    }
    /**
     * 处理返回按钮
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // SDKUtil.onKeyDown returns false and its result is ignored. super still handles the key,
        // so a released back key still reaches onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            SDKUtil.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so back never finishes the activity directly. SDKUtil starts the
        // SDK exit flow, and the process is killed only when that flow reports exit success.
        SDKUtil.onBackPressed();
    }

    /**
     * Must run after nativeAndroid.initialize, which SDKUtil does on login success. The game
     * triggers the callback by calling ReqGetUserName, and the content it sends is not read.
     */
    public void setExternalInterfaces()
    {
        //监听外部接口
        nativeAndroid.setExternalInterface("ReqGetUserName", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String content) {

                getWindowManager().getDefaultDisplay();
                Point point = new Point();
                getWindowManager().getDefaultDisplay().getRealSize(point);
                Log.e("进入游戏,刘海高：", "" +(screenleftMargin*1136)/point.x);
                // Only the left inset is rescaled: it is multiplied by 1136 and integer-divided by
                // the real display width. E.g. insets top 0, bottom 0, left 80 and right 0 on a
                // 2272-pixel-wide display give "0:0:40:0:", with a trailing colon.
                String result = screenTopMargin + ":" + screenBottomMargin + ":" +  (screenleftMargin*1136)/point.x + ":" + screenrightMargin + ":"  ;
                nativeAndroid.callExternalInterface("ResSafeInsetTop", result);

                // Each ReqGetUserName call resends the insets, but the listener is created and
                // enabled only once.
                if(myOrientation == null)
                {   //横竖屏监听
                    myOrientation = new OrientationEventListener(MainActivity.this) {
                        // 方向改变的时候会调用
                        @Override
                        public void onOrientationChanged(int orientation) {
                            if (orientation == ORIENTATION_UNKNOWN) {
                                return;
                            }
                            // Only readings strictly inside 81–99 send "90", and only readings
                            // strictly inside 261–279 send "270". E.g. 95 sends "90", 275 sends
                            // "270", and 45 or 5 send nothing. A message goes out for every sensor
                            // update inside a band, so holding the device there repeats it.
                            if (orientation <= 350 && orientation >= 10) {
                                // 逆向横屏
                                if (orientation > 80 && orientation < 100) {
                                    nativeAndroid.callExternalInterface("ResOrientationChange", 90+"" );
                                }
                                // 倒置竖屏，未作处理
                                else if (orientation > 170 && orientation < 190) {
                                }
                                // 正向横屏
                                else if (orientation > 260 && orientation < 280) {
                                    nativeAndroid.callExternalInterface("ResOrientationChange", 270+"" );
                                }
                            }
                        }
                    };
                    myOrientation.enable();//启动监听

                }
            }
        });
    }


    public static int getStatusBarHeight(Resources res) {
        // getIdentifier returns 0 when no such platform dimension exists, and
        // getDimensionPixelSize then throws Resources.NotFoundException.
        return res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
    }

    /**
     * Each lifecycle callback below calls super first and then hands the activity to the XYSdk
     * method of the same name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        XYSdk.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        XYSdk.onStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        XYSdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XYSdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is created only after the game asked for insets, so it can still be null
        // here.
        if (myOrientation != null) {
            myOrientation.disable();
        }
        XYSdk.onDestroy(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on to XYSdk together with this activity.
        XYSdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
