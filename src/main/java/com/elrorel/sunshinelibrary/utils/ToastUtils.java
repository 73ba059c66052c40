/*
 * Shows toast messages from any thread by posting the work to the main looper. The text variants
 * reuse one shared toast under a lock, so a new message replaces the text of the toast already on
 * screen instead of queueing behind it. init must run first so that shared toast exists.
 * ToastImage builds a separate toast with an image above the text.
 */
package com.elrorel.sunshinelibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Toast显示
 */

public class ToastUtils {
    /**
     * Shared toast reused by every showMessage call; init creates it.
     */
    private static Toast toast;
    private static Context context;
    /**
     * Bound to the main looper, so toasts are changed and shown on the UI thread whatever thread
     * calls showMessage.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Lock held while the shared toast is read, changed and shown.
     */
    private static Object synObj = new Object();
    /**
     * This must run before showMessage, which has no context of its own to make the toast with.
     */
    public static void init(Context context){
        // Creates the shared toast from the application context, with empty text and short
        // duration; showMessage later only swaps its text and duration.
        toast=Toast.makeText(context.getApplicationContext().getApplicationContext(),"", Toast.LENGTH_SHORT);
    }
    // 带图片的吐司
    public static void ToastImage(Context context, String msg, int imgResID) {
        // Unlike showMessage, nothing here is posted to the main thread, so call this from the UI
        // thread. The image goes on a toast of its own, never on the shared one.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // The image is set from a drawable resource id.
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imgResID);
        View view = toast.getView();
        // Stacks the image above the toast's own default view in a vertical layout, then makes
        // that layout the toast's view.
        LinearLayout toastView = new LinearLayout(context);
        toastView.setOrientation(LinearLayout.VERTICAL);
        toastView.addView(imageView);
        toastView.addView(view);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * Shorthand that always uses Toast.LENGTH_SHORT.
     */
    public static void showMessage(final String msg) {
        showMessage(msg,Toast.LENGTH_SHORT);
    }

    public static void showMessage(final int msg) {
        showMessage(msg,Toast.LENGTH_SHORT);
    }

    public static void showMessage(final String msg, final int len) {
        // The worker thread only posts to the main handler; all toast work runs on the main
        // thread.
        new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        synchronized (synObj) {
                            if (toast != null) {
                                toast.setText(msg);
                                toast.setDuration(len);
                            } else {
                                toast = Toast.makeText(context, msg, len);
                            }
                            // Gravity is set again on every show, centred with no offset.
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Same flow as the String version, but msg is a string resource id, which setText(int) and
     * makeText resolve from resources.
     */
    public static void showMessage(final int msg, final int len) {
        new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        synchronized (synObj) {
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

}
