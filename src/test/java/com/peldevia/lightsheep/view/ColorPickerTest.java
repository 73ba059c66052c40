package com.peldevia.lightsheep.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ColorPicker disc, which no screen uses, laid out on its own at 300 x 300 px.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    @Test
    public void touchOnTheDiscReportsThePixelUnderItAndTouchOnTheOuterRingDoesNot() {
        StringBuilder reported = new StringBuilder();
        ColorPicker picker = markedPicker(300, reported);
        touch(picker, 280, 150);
        assertEquals("", reported.toString());
        touch(picker, 180, 130);
        assertEquals("18 52 86", reported.toString());
    }

    @Test
    public void touchOnTheDiscOfATallViewReportsThePixelUnderIt() {
        StringBuilder reported = new StringBuilder();
        // The disc sits 50 px lower than at 300 x 300: a touch at 180,180 reads pixel 122,72.
        touch(markedPicker(400, reported), 180, 180);
        assertEquals("18 52 86", reported.toString());
    }

    /**
     * A picker 300 px wide and the given height, reporting colours into reported, with pixel
     * 122,72 of its disc marked. Robolectric's legacy graphics paints no shaders, so the pixel under
     * the finger is marked. At 300 x 300 (density 1) the disc's radius is 92.8 and its bitmap starts
     * 57.2 px in: a touch at 180,130 reads pixel 122,72.
     */
    private static ColorPicker markedPicker(int height, final StringBuilder reported) {
        ColorPicker picker = new ColorPicker(RuntimeEnvironment.getApplication());
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 300, height);
        picker.setOnColorChangeListen(new ColorPicker.OnColorChangeListen() {
            @Override
            public void OnColorChange(int r, int g, int b) {
                reported.append(r).append(' ').append(g).append(' ').append(b);
            }
        });
        Bitmap disc = ReflectionHelpers.getField(picker, "colorViewBitmap");
        disc.setPixel(122, 72, 0xFF123456);
        return picker;
    }

    @Test
    public void wrapContentTakesTheRoomTheParentAllows() {
        ColorPicker picker = new ColorPicker(RuntimeEnvironment.getApplication());
        int atMost = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST);
        picker.measure(atMost, atMost);
        assertEquals(300, picker.getMeasuredWidth());
        assertEquals(300, picker.getMeasuredHeight());
    }

    @Test
    public void pickerBuiltWithAStyleResourceLaysOutAndDraws() {
        ColorPicker picker = new ColorPicker(RuntimeEnvironment.getApplication(), null, 0, 0);
        int exactly = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        picker.measure(exactly, exactly);
        picker.layout(0, 0, 300, 300);
        picker.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
