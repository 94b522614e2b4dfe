/*
 * Drives a game-package update screen shown as a non-cancellable dialog over this activity: it
 * offers the update, runs the download with live progress, then offers install or retry. The
 * download URL and checksum are kept in static StringUtils fields so the permission callback and a
 * recreated activity can reach them. The button label is saved, so a recreation after a finished
 * download goes straight back to the install state. Each screen swaps the action button's click
 * listener, so the button always does what the last shown screen set. A timer rotates tips while
 * the dialog is up, and tips from the server decide where the help links lead.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.GameApkDownloader;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.GameUpdateChecker;
import com.xy.common.xysdk.data.UpdateTipsData;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.PermissionHelper;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyles;
import com.xy.common.xysdk.widget.XY_SpringProgressView;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadUpActivity extends BaseControlActivity {

	private View bgView;
	private RelativeLayout mainLayout;
	private TextView contextText;
	private TextView contextTextOne;
	private TextView actionButton;
	private TextView titleText;
	private TextView tryText;
	private View dialogView;
	private RelativeLayout downloadingLayout;
	private RelativeLayout showTextLayout;
	private XY_SpringProgressView progressView;
	private TextView percentText;
	private TextView sizeText;
	private TextView problemText;
	/**
	 * Registered in onResume and unregistered in onPause, so it reacts to connectivity changes
	 * only while the activity is in the foreground.
	 */
	NetworkListeningBroadcastReceiver networkReceiver = new NetworkListeningBroadcastReceiver();
	private TextView contentText;
	/**
	 * Created in startDownload, or in onCreate when the install screen is restored; the install
	 * button calls installApk on it.
	 */
	public GameApkDownloader downloader;
	Context context;
	/**
	 * Set true when a download starts and false in onComplete; the network receiver warns about a
	 * lost connection only while it is true.
	 */
	public boolean isDownloading = false;
	/**
	 * Start time in milliseconds; onComplete subtracts it from the current time to report the
	 * download duration in seconds.
	 */
	private static long downloadStartTime;
	Timer tipTimer;
	/**
	 * Shown one after another in contentText by the tip timer, one every four seconds.
	 */
	String[] tipMessages = { "马不停蹄更新中，快乐游戏马上来！", "建议wifi环境更新下载游戏~", "更新遇到问题，可以联系客服哦！" };
	AlertDialog updateDialog = null;
	private String emptyText = "";
	/**
	 * Restored from the saved action-button label; the install label selects the finished screen
	 * in onCreate.
	 */
	private String action = "";
	/**
	 * Filled later by requestUpdateTips and stays null until a response parses; openTipPage,
	 * showDownloadFinished and showDownloadError all check it for null.
	 */
	UpdateTipsData updateTips = null;
	/**
	 * Next index into tipMessages; the handler wraps it back to 0 after the last entry.
	 */
	int tipIndex = 0;
	static AlertDialog sharedDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIdResolver.getIdentifier(this, "layout", "activity_download_up"));
		context = this;
		// A saved state means the activity was recreated, so the saved URL is used instead of the
		// intent's, and the saved button label tells which screen to restore.
		if (savedInstanceState != null) {
			action = savedInstanceState.getString("action");
			StringUtils.downloadUrl = savedInstanceState.getString("downloadUrl");
		}else{
			StringUtils.downloadUrl = getIntent().getStringExtra("downloadUrl");
		}
		// The checksum is always read from the intent, also after recreation.
		StringUtils.fileMd5 = getIntent().getStringExtra("fileMd5");

		// Must run before the branches below, since they use the views and the dialog it creates.
		initDialog();

		// The label matches the one showDownloadFinished sets, so a recreation after a finished
		// download returns to the install screen; a new downloader is needed because the install
		// button calls installApk on it.
		if("点击安装".equals(action)){
			showDownloadFinished();
			downloader = new GameApkDownloader(context, StringUtils.downloadUrl,
					context.getResources()
							.getString(ResourceIdResolver.getIdentifier(context, "string", "xyyou_download_title")),
					"", StringUtils.fileMd5);
			if(updateDialog !=null){
				updateDialog.show();
				// setContentView follows show() because AlertDialog installs its own content when
				// first shown, which would replace a view set earlier.
				updateDialog.setContentView(dialogView);
			}
		}else{
			showUpdateDialog(StringUtils.downloadUrl, StringUtils.fileMd5);
		}
		// Runs on every creation; the response arrives later and fills updateTips and the problem
		// text.
		requestUpdateTips();
		Logger.logError("DownloadUpActivity is onCreate" + StringUtils.downloadUrl);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The button label marks the screen state (update, retry or install); onCreate compares it
		// to restore the install screen.
		outState.putString("action", this.actionButton.getText().toString());
		outState.putString("downloadUrl", StringUtils.downloadUrl);
		super.onSaveInstanceState(outState);
	}

	private void initDialog() {
		// Builds the dialog and binds its views only once per activity instance.
		if (updateDialog == null) {
			updateDialog = new AlertDialog.Builder(context).create();
			// Not cancellable, so neither back nor a touch outside can dismiss it.
			updateDialog.setCancelable(false);
			updateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			LayoutInflater factory = LayoutInflater.from(context);
			dialogView = factory.inflate(
					ResourceIdResolver.getIdentifier(context, "layout", "xyyou2_update_cancel"), null);
			// 背景View
			this.bgView = dialogView
					.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xy_view_bg_update"));
			// dialog总布局
			this.mainLayout = dialogView
					.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xy_rl_mainUI_update"));
			//进度条总布局
			this.downloadingLayout = dialogView
					.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xy_rl_downloading_update"));
			//显示文字总布局
			this.showTextLayout = dialogView
					.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xy_rl_showtext_update"));
			//下载百分比显示
			this.percentText = dialogView
					.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xy_tv_percent_update"));
			this.progressView = dialogView
					.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xy_progress_update"));
			// 显示标题
			this.titleText = dialogView
					.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xy_tv_title_update"));
			// 显示提示1
			this.contentText = dialogView
					.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xy_tv_content_update"));
			// 显示问题咨询
			this.problemText = dialogView
					.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xy_tv_problem_update"));
			// 显示大小
			this.sizeText = dialogView
					.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xy_tv_size_update"));
			// 显示提示
			this.contextText = dialogView
					.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xy_tv_context_update"));
			// 显示提示1
			this.contextTextOne = dialogView
					.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xy_tv_context_updateone"));
			// 显示尝试的信息
			this.tryText = dialogView
					.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xy_tv_download_try"));
			// 显示更新按钮
			this.actionButton = dialogView
					.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xy_btn_action_update"));
			// Picks the opening text from the current connection: a mobile connection gets a
			// suggestion to switch to Wi-Fi, and anything else, including no connection, gets the
			// plain new-version text.
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				contextText.setText("当前为移动网络，");
				contextTextOne.setText("建议连WIFI后立即更新。");
			} else {
				contextText.setText("游戏发现【新版本】");
				contextTextOne.setText("立即更新，即刻畅玩~");
			}

			ViewStyles.setSizedBackground(context, bgView, XYTheme.littledialogbackgroundColorWidth,
					XYTheme.littledialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
			mainLayout.setBackground(ViewStyles.createSizedCornerDrawable(context, mainLayout, XYTheme.UIWidth,
					XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
			ViewStyles.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
			ViewStyles.setTextStyle(contentText, XYTheme.buttonSize, XYTheme.supportColor);
			ViewStyles.setTextStyle(contextText, XYTheme.loginTipSize, XYTheme.mainColor);
			ViewStyles.setTextStyle(contextTextOne, XYTheme.loginTipSize, XYTheme.mainColor);

			ViewStyles.setTextStyle(percentText, XYTheme.buttonSize, XYTheme.mainColor);
			ViewStyles.setTextStyle(problemText, XYTheme.buttonSize, XYTheme.secondaryColor);
			ViewStyles.setTextStyle(sizeText, XYTheme.buttonSize, XYTheme.secondaryColor);
			ViewStyles.setTextStyle(actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
			ViewStyles.setTextStyle(tryText, XYTheme.buttonSize, XYTheme.secondaryColor);
			actionButton.setBackground(ViewStyles.createSizedCornerDrawable(context, actionButton,
					XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
			// Progress values are shown as percentages, so 100 fills the bar.
			this.progressView.setMaxCount(100);
			//下载过程中小贴士循环展示
			startTipRotation();
			// Both help links go to openTipPage, whose target depends on the tips returned by the
			// server.
			problemText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTipPage();
				}
			});
			tryText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTipPage();
				}
			});
		}
	}

	private void showUpdateDialog(final String url, final String fileMd5) {
		Logger.logError("dialog is showUpdateDialog");
		// Sets up the update screen only if the dialog is not already showing, so a second call
		// leaves the current screen and listener untouched.
		if (!updateDialog.isShowing()) {

			Logger.logError("dialog is not showing");
			this.titleText.setText("游戏更新提示");
			this.actionButton.setText("立即更新");

			this.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Checks connectivity first; with no network only a toast appears and nothing
					// starts.
					if (StringUtils.isNetworkAvailable(context)) {
						checkPermissionAndDownload( (Activity)context, url, fileMd5);
					} else {
						ToastUtils.showSuccessTipAt(context, "网络异常，请检查网络连接", 2);
					}
				}
			});
			updateDialog.show();
			updateDialog.setContentView(dialogView);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Resumes the download after the system permission prompt, reading the URL and checksum
		// back from StringUtils because the original call's arguments are gone; a result of 0
		// counts as permission given.
		if (PermissionHelper.onPermissionResult(this, requestCode, permissions, grantResults) == 0) {
			startDownload(StringUtils.downloadUrl, StringUtils.fileMd5);
		}
	}

	private void checkPermissionAndDownload(Activity activity, String url, String fileMd5) {
		// A result of 0 starts the download at once; otherwise the system prompt is pending and
		// onRequestPermissionsResult continues from there.
		int code = PermissionHelper.requestPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE",
				XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
		if (code == 0) {
			startDownload(url, fileMd5);
		}
	}

	private void startDownload(final String url, final String fileMd5) {

		// Marks the download and records its start so onComplete can time it, then swaps the text
		// layout for the progress layout.
		isDownloading = true;
		DownloadUpActivity.downloadStartTime = System.currentTimeMillis();
		this.downloadingLayout.setVisibility(View.VISIBLE);
		this.showTextLayout.setVisibility(View.GONE);
		this.titleText.setText("游戏正在更新中");
		this.tryText.setVisibility(View.VISIBLE);
		// A new downloader on each attempt, so a retry starts over with a callback bound to this
		// attempt's URL and checksum.
		downloader = new GameApkDownloader(context, url,
				context.getResources().getString(ResourceIdResolver.getIdentifier(context, "string", "xyyou_download_title")),
				"", fileMd5);
		downloader.callback = new GameUpdateChecker.UpdateCallback() {
			@Override
			public void onProgress(final int progress, String currSize, String totalSize) {
				Logger.logError("progress = " + progress + "currSize：" + currSize + "totalSize：" + totalSize);
				if (progressView != null) {
					progressView.setCurrentCount(progress);
					percentText.setText(progress + "%");
				}
				// Sizes arrive as strings and are shown as current over total, e.g. 12.5 and 80
				// become 12.5M/80M.
				sizeText.setText(currSize + "M/" + totalSize + "M");
			}

			@Override
			public void onComplete() {
				isDownloading = false;
				if (progressView != null) {
					progressView.setCurrentCount(100);
					percentText.setText("100%");
				}
				long end = System.currentTimeMillis();
				// Whole seconds, truncated: 90,500 ms gives 90, reported as PackUpdateTime-90.
				long compS = (end - downloadStartTime) / 1000;
				StringUtils.openisclick(context, "1", "", "PackUpdateTime-" + compS, "1");
				showDownloadFinished();
			}

			@Override
			public void onFailed(int failReason, int type) {
				// Reason 1 is the storage case, and its second argument is passed on as the size
				// to check on retry; any other reason becomes the general failure with size 0.
				if (failReason == 1) {
					showDownloadError(url, fileMd5, type, 1);
				} else {
					showDownloadError(url, fileMd5, 0, 2);
				}
			}
		};
		downloader.startDownload();
	}

	private void showDownloadFinished() {
		this.downloadingLayout.setVisibility(View.GONE);
		this.showTextLayout.setVisibility(View.VISIBLE);
		this.titleText.setText("游戏下载完毕");
		this.actionButton.setText("点击安装");
		// The server's tip replaces tryText only when it is non-empty; otherwise the layout's text
		// stays.
		if(updateTips !=null && !TextUtils.isEmpty(updateTips.tips)){
			tryText.setText(updateTips.tips);
		}
		this.contextText.setText("游戏下载完成");
		this.contextTextOne.setText("请点击【立即安装】");
		// Replaces the previous button action, so from here on the button only installs.
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloader.installApk();
			}
		});
	}

	private void showDownloadError(final String downloadUrl, final String fileMd5, final int size, final int type) {
		this.downloadingLayout.setVisibility(View.GONE);
		this.showTextLayout.setVisibility(View.VISIBLE);
		this.titleText.setText("游戏更新提示");
		this.actionButton.setText("重新尝试");
		if(updateTips !=null && !TextUtils.isEmpty(updateTips.tips)){
			tryText.setText(updateTips.tips);
		}
		// Type 1 shows the storage message; type 2 shows the general download-failure message.
		if (type == 1) {
			this.contextText.setText("可用存储空间不足，");
			this.contextTextOne.setText("请检查存储空间");
		} else {
			this.contextText.setText("下载失败，请检查");
			this.contextTextOne.setText("【下载环境】或【联系客服】");
		}

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isNetworkAvailable(context)) {
					ToastUtils.showSuccessTipAt(context, "网络异常，请检查网络连接", 2);
					return;
				}
				// Retry checks run in order: network first, then free space for storage failures,
				// and only then permission and download.
				int availSize = (int) StringUtils.availROMSize();
				// Retry needs more than three times the failed size in free space; e.g. size 400
				// with 1,000 available gives 1,200 >= 1,000, so the retry is refused. For type 2
				// the size is 0 and this check is skipped.
				if (type == 1 && size * 3 >= availSize) {
					ToastUtils.showSuccessTipAt(context, "可用存储空间不足，请检查存储", 2);
					return;
				}
				checkPermissionAndDownload((Activity)context, downloadUrl, fileMd5);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.logError("onResume...");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with the unregister in onPause, so each resume and pause stay balanced.
		registerReceiver(networkReceiver, intentFilter);

	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.logError("onPause...");
		unregisterReceiver(networkReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the tip timer so its thread no longer posts updates for a destroyed activity.
		if (tipTimer != null) {
			tipTimer.cancel();
		}
	}

	private void openTipPage() {
		// Type 2 opens link in DownloadUpTipWebActivity and type 3 opens notice_url in
		// DownloadUpTipWindowtActivity; an empty address only shows a toast. No tips or any other
		// type falls back to the customer service screen.
		if (updateTips != null && "2".equals(updateTips.type)) {
			Intent intent = new Intent(this.context, DownloadUpTipWebActivity.class);
			intent.putExtra("url", updateTips.link);

			if (TextUtils.isEmpty(updateTips.link)) {
				ToastUtils.showSuccessTipAt(context, "跳转页面异常，请联系客服", 2);
			} else {
				context.startActivity(intent);
			}

		} else if (updateTips != null && "3".equals(updateTips.type)) {
			Intent intent = new Intent(this.context, DownloadUpTipWindowtActivity.class);
			intent.putExtra("url", updateTips.notice_url);
			if (TextUtils.isEmpty(updateTips.notice_url)) {
				ToastUtils.showSuccessTipAt(context, "跳转页面异常，请联系客服", 2);
			} else {
				context.startActivity(intent);
			}

		} else {
			Intent intent = new Intent(context, XYServiceActivity.class);
			context.startActivity(intent);
		}
	}

	// 监听网络连接，时时弹出状态消息
	public class NetworkListeningBroadcastReceiver extends BroadcastReceiver {
		Context context;
		boolean networkStatus = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logError("onReceive...");
			// Keeps the broadcast's context for checkNetwork.
			this.context = context;
			// 获取当前连接网络的类型
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				checkNetwork();
			}
		}

		private void checkNetwork() {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			// With no active network it warns only while a download runs; mobile and Wi-Fi
			// connections are only logged.
			if (activeNetInfo == null) {
				Logger.logError("Network is inavailable");
				if (isDownloading) {
					ToastUtils.showSuccessTipAt(context, "网络异常，请检查网络连接", 2);
				}
			} else {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					Logger.logError("Network is TYPE_MOBILE  isDownLoadStart:" + isDownloading
							+ "||networkStatus:" + networkStatus);
				}
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					Logger.logError("Network is TYPE_WIFI");
				}
			}
		}
	}

	public void requestUpdateTips() {
		String url = StringUtils.AESencryption(context, new StringBuilder(), "https://www.gamesdk.example/sdkv3/forcedupdate/getUpdateTips");
		// The tips arrive encrypted: the result's orderNo and token are passed to AESdecrypt, and
		// the plain text is parsed as UpdateTipsData.
		Soul.get(url).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(
				new TypeToken<XYCommonResp<TokenOrder>>() {}, context) {

			@Override
			public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
				XYCommonResp<TokenOrder> resp = response.body();
				if (response.body().isSuccess()) {
					String result = StringUtils.AESdecrypt(resp.result.orderNo, resp.result.token);
					// A parse failure is only printed; updateTips then holds whatever fromJson
					// returned, or keeps its old value if fromJson threw.
					try {
						Gson gson = new Gson();
						updateTips = gson.fromJson(result, UpdateTipsData.class);
						if (!TextUtils.isEmpty(updateTips.tips)) {
							// The tip becomes the problem link's text; showDownloadFinished and
							// showDownloadError reuse it for tryText.
							problemText.setText(updateTips.tips);
						} else {
							Logger.logError("未获取到提示文案");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void startTipRotation() {
		// Bound to the thread calling startTipRotation (the UI thread, via onCreate), so the text
		// change runs there even though the timer fires on its own thread.
		final Handler handler=new Handler(new Handler.Callback() {
			  @Override
			  public boolean handleMessage(Message msg) {
			  // Shows the current tip and then advances; with three tips the index goes 0, 1, 2
			  // and back to 0.
			  contentText.setText(tipMessages[tipIndex++]);
			  if (tipIndex >= tipMessages.length)
				  tipIndex = 0;
			  return false;
			  }
			 });
			 tipTimer = new Timer();
			 // First tick after 5 ms, then one every 4,000 ms until onDestroy cancels the timer.
			 tipTimer.schedule(new TimerTask(){
			  @Override
			  public void run() {
			   Message msg=new Message();
			   msg.what=0;
			   handler.sendMessage(msg);
			  }
		}, 5, 4000);
	}
}
