/*
 * Checks the app's and the library's copies of Logger and ToastUtils under Robolectric. Logger's
 * static LOGLEVEL hides the lower levels, and each ToastUtils shows successive messages on one
 * reused Toast. The toasts are posted from a worker thread, so shown polls the main looper until
 * the expected text appears.
 */
package com.peldevia.lightsheep.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.peldevia.lightsheep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Logger's level filter and ToastUtils' one reused toast, for the copies in utils and in
 * com.elrorel.sunshinelibrary.utils.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerToastTest {

    @Test
    public void loggersPrintOnlyLevelsAboveLogLevel() {
        // LOGLEVEL is static and outlives the test, so finally sets it back to 0 even if a call
        // throws.
        Logger.LOGLEVEL = 3;
        com.elrorel.sunshinelibrary.utils.Logger.LOGLEVEL = 3;
        try {
            Logger.v("app", "v");
            Logger.d("app", "d");
            Logger.i("app", "i");
            Logger.w("app", "w");
            Logger.e("app", "e");
            com.elrorel.sunshinelibrary.utils.Logger.v("lib", "v");
            com.elrorel.sunshinelibrary.utils.Logger.d("lib", "d");
            com.elrorel.sunshinelibrary.utils.Logger.i("lib", "i");
            com.elrorel.sunshinelibrary.utils.Logger.w("lib", "w");
            com.elrorel.sunshinelibrary.utils.Logger.e("lib", "e");
        } finally {
            Logger.LOGLEVEL = 0;
            com.elrorel.sunshinelibrary.utils.Logger.LOGLEVEL = 0;
        }
        // At level 3, v, d and i print nothing and w and e print once each, so each tag logs two
        // entries, WARN then ERROR.
        for (String tag : new String[]{"app", "lib"}) {
            assertEquals(2, ShadowLog.getLogsForTag(tag).size());
            assertEquals(Log.WARN, ShadowLog.getLogsForTag(tag).get(0).type);
            assertEquals(Log.ERROR, ShadowLog.getLogsForTag(tag).get(1).type);
        }
    }

    @Test
    public void toastUtilsShowEachMessageOnOneReusedToast() throws InterruptedException {
        // App.onCreate inits the app's copy; the library's copy is inited as its user would.
        ToastUtils.showMessage("one");
        // The returned toast is kept so the next message can be checked to reuse it.
        Toast toast = shown("one");
        ToastUtils.showMessage(R.string.ok);
        assertSame(toast, shown("OK"));

        // The library copy needs an init with a context before showMessage.
        com.elrorel.sunshinelibrary.utils.ToastUtils.init(RuntimeEnvironment.getApplication());
        com.elrorel.sunshinelibrary.utils.ToastUtils.showMessage("two");
        toast = shown("two");
        com.elrorel.sunshinelibrary.utils.ToastUtils.showMessage(R.string.cancel);
        assertSame(toast, shown("Cancel"));
    }

    /** Waits for the worker thread's post, runs it, and returns the toast showing text. */
    private static Toast shown(String text) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, each idling the main looper so the
        // worker's post can run; the assertion fails if the text never appears.
        for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        return ShadowToast.getLatestToast();
    }
}
