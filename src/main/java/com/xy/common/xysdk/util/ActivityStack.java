/*
 * Keeps one shared loading dialog and a counter of outstanding requests, so the dialog stays up
 * until every request is matched. enqueueWithDialog finds the outermost activity, records the task
 * in queuedTasks, raises depth (restarting a 30-second timeout) and shows the dialog. Each
 * hideDialog call lowers depth and dismisses only when it reaches zero. The back key and the
 * timeout both set depth to 0 before hiding, and the back key also moves queued tasks into
 * pendingTasks. All state is static, so every caller shares the same dialog, queue and counter.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.KeyEvent;

import java.util.ArrayList;

public class ActivityStack {

	public static Activity currentActivity;
	private static ArrayList<Activity> activityStack = null;

	//转菊花Dialog
	private static ArrayList<RequestAction> queuedTasks = null;
	private static ArrayList<RequestAction> pendingTasks = null;
	private static Dialog loadingDialog = null;
	private static CountDownTimer timeoutTimer = null;
	private static CountDownTimer timer = null;
	/**
	 * Number of enqueueWithDialog calls not yet matched by hideDialog; the dialog is dismissed
	 * only when this drops to zero or below.
	 */
	private static int depth = 0;

	/**
	 * @Description 获取当前activity
	 */
	public static Activity getCurrentActivity() {
		// Falls back to the last entry of activityStack when currentActivity is unset or
		// finishing, and returns null when that list is null or empty.
		if (currentActivity == null || currentActivity.isFinishing()) {
			if (activityStack != null && activityStack.size() > 0) {
				return activityStack.get(activityStack.size() - 1);
			} else {
				return null;
			}
		}
		return currentActivity;
	}


	public static void enqueueWithDialog(RequestAction task) {
		Activity activity = getCurrentActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// Climbs getParent() so the dialog is owned by the outermost activity rather than by an
		// embedded child.
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}

		// The task is recorded, then depth is raised (which restarts the timeout), then the dialog
		// is shown; if the dialog is already showing, a second call only adds to depth.
		ActivityStack.queueTask(task);
		ActivityStack.increaseDepth();
		ActivityStack.showDialog(activity);
	}



	/**
	 * 显示转菊花form
	 * @param activity
	 */
	public static void showDialog(Activity activity) {
		try {
			// A dialog left on an activity that is finishing can no longer show, so a new one is made.
			if(loadingDialog == null || loadingDialog.getOwnerActivity() == null || loadingDialog.getOwnerActivity().isFinishing()){
				loadingDialog = LoadingDialogHelper.createLoadingDialog(activity, "");
				loadingDialog.setCancelable(false);//设置点击屏幕Dialog不消失
				loadingDialog.setOwnerActivity(activity);
				loadingDialog.setOnKeyListener(backKeyListener);
			}
			// Also guards against a null dialog from the helper, and skips show() when the dialog
			// is already visible or its owner is finishing.
			if (loadingDialog!=null&&!loadingDialog.isShowing()){
				Activity ownerActivity = loadingDialog.getOwnerActivity();
				if(ownerActivity!=null && !ownerActivity.isFinishing()){
					loadingDialog.show();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 接收按钮被按下事件
	 */
	private static DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
			//按返回键
			boolean handled = false;
			// Returning true consumes the back key. Queued tasks are copied into a freshly cleared
			// pendingTasks before the queue is dropped, so they remain reachable after the dialog
			// closes.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (null == pendingTasks) {
					pendingTasks = new ArrayList<RequestAction>();
				} else {
					pendingTasks.clear();
				}
				if (queuedTasks != null && queuedTasks.size() > 0) {
					pendingTasks.addAll(queuedTasks);
					queuedTasks.clear();
				}
				// Zeroing depth first makes the following hideDialog dismiss regardless of how
				// many requests are open: depth goes from 0 to -1, fails the > 0 test and is reset
				// to 0.
				depth = 0;
				queuedTasks = null;
				hideDialog();
				handled =  true;
			}
			return handled;
		}
	};

	public static void queueTask(RequestAction task) {
		// The list is created even for a null task, which is then not added.
		if (queuedTasks == null) {
			queuedTasks = new ArrayList<RequestAction>();
		}
		if (task != null) {
			queuedTasks.add(task);
		}
	}

	public static void startTimeout() {
		if(timeoutTimer!=null){
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		// A single 30 000 ms span with one tick at its end, so onTick has nothing to do. The
		// earlier timer is cancelled first, so the timeout always counts from the latest
		// increaseDepth.
		timeoutTimer = new CountDownTimer(30 * 1000L, 30 * 1000L) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// Unlike the back key, expiry leaves queuedTasks untouched.
				depth = 0;
				hideDialog();
			}
		};
		timeoutTimer.start();
	}

	private static void increaseDepth() {
		startTimeout();
		depth += 1;
	}

	private static void decreaseDepth() {
		depth -= 1;
	}

	public static void hideDialog() {
		decreaseDepth();
		// Example: two enqueues give depth 2; the first hideDialog lowers it to 1 and returns, and
		// the second lowers it to 0 and dismisses.
		if (depth > 0) {
			return;
		}
		// Pulls a negative count, from a hide with no matching enqueue, back to 0.
		depth = 0;
		try {
			if(loadingDialog!=null){
				Activity ownerActivity = loadingDialog.getOwnerActivity();
				if (ownerActivity != null && !ownerActivity.isFinishing()) {
					loadingDialog.dismiss();
				}
			}
			// Cleared even when dismiss was skipped for a finishing owner, so the next showDialog
			// builds a new dialog.
			loadingDialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
