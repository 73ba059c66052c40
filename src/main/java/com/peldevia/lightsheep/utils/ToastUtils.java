/*
 * Shows toasts from any thread by posting to the main looper and reusing one shared Toast, so a
 * new message replaces the text on screen. ToastImage instead builds a separate toast with an
 * image above the default view.
 */
package com.peldevia.lightsheep.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ToastUtils {
	/**
	 * Bound to the main looper, so posted runnables touch the toast on the UI thread whatever
	 * thread calls showMessage.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast;
	private static Context context;
	public static void init(Context context)
	{
		// init must run before showMessage, which has no context of its own to make the toast with.
		toast = Toast.makeText(context.getApplicationContext().getApplicationContext(), "", Toast.LENGTH_SHORT);
	}
	/**
	 * Works on a toast of its own directly instead of posting to the main thread like showMessage
	 * does, so the image stays off the shared toast.
	 */
	public static void ToastImage(Context context,final String info,int res) {
		Toast toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(res);
		View toastView = toast.getView(); // 通过toast.getView()获得原本的View
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// The image is added first, so it sits above the original text view.
		linearLayout.addView(imageView);
		linearLayout.addView(toastView);
		// 更新toast中的view
		toast.setView(linearLayout);
		toast.show();
	}
	public static void showMessage(String msg) {
		showMessage(msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(int msg) {
		showMessage(msg, Toast.LENGTH_SHORT);
	}
	public static void showMessage(final String msg, final int len) {
		// The new thread only posts, so the toast work still runs on the main thread under synObj.
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						synchronized (synObj) {
							// Reusing the toast updates it in place instead of queuing a second
							// one.
							if (toast != null) {
								toast.setText(msg);
								toast.setDuration(len);
							} else {
								toast = Toast.makeText(context, msg, len);
							}
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				});
			}
		}).start();
	}

	public static void showMessage(final int msg, final int len) {
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {

					public void run() {
						synchronized (synObj) {
							if (toast != null) {
								// Here msg is a string resource id, resolved by Toast.
								toast.setText(msg);
								toast.setDuration(len);
							} else {
								toast = Toast.makeText(context, msg, len);
							}
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				});
			}
		}).start();
	}

	private static Object synObj = new Object();

}
