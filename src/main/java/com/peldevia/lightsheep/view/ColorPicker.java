/*
 * Draws a colour picker made of three parts: a hue/saturation disc drawn once into a bitmap, a
 * ring around it and a bitmap handle that slides along the ring's right half. The ring's left half
 * is solid red, and its right half is a sweep gradient that ends in the picked colour.
 * onSizeChanged works out every radius, the ring bounds and the disc bitmap from the view width,
 * so it must run before onDraw or onTouchEvent use them. A touch inside the disc reads the bitmap
 * pixel, stores it as rightBottomColor, moves the marker and sends the RGB values to the listener.
 * A touch on the right side beyond the inner ring moves the handle, and onDraw repaints from these
 * shared fields after each invalidate.
 */
package com.peldevia.lightsheep.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.peldevia.lightsheep.R;

public class ColorPicker extends View {

    private final String TAG = "ColorPicker";

    private float viewWidth = 0;
    private float viewHeight = 0;
    private float centerX = 0;
    private float centerY = 0;
    private Paint colorViewPaint,smallCirclePaint,leftWheelPaint,rightWheelPaint,innerWheelPaint,slidePaint;// 色环的画笔
    private Matrix slideMatrix,gradientRotationMatrix;
    private RectF outWheelRect;
    private Bitmap colorViewBitmap;
    private Bitmap slide;
    private final int paddingOut = 15;
    private float innerWheelWidth = 0;
    private float colorViewRadius = 0;
    private float outWheelWidth = 0;
    private float smallCircleRadius = 2;
    /**
     * Centre of the small marker circle in view coordinates; it stays -1 until onSizeChanged puts
     * it at the view centre.
     */
    private float x1 = -1, y1 = -1;
    /**
     * rightTopColor and rightBottomColor are the first two stops of the right half-ring gradient,
     * so the disc touch handler changes what that half shows by writing rightBottomColor.
     */
    private int rightBottomColor = 0xffffffff;
    private int rightTopColor = 0xff000000;
    /**
     * onDraw rotates the handle by rotateDegree - 90, so the starting value of 90 draws the handle
     * bitmap unrotated.
     */
    private float rotateDegree = 90;
    /**
     * Offset of the handle centre from the view centre; onSizeChanged sets slideY to the full
     * outer radius, so the handle starts straight below the centre.
     */
    private float slideX = 0,slideY = 0;
    private OnColorChangeListen onColorChangeListener;

    public ColorPicker(Context context) {
        super(context);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sizes stay 0 in UNSPECIFIED mode; AT_MOST and EXACTLY take the given size, padding
        // included.
        int lWidth = 0;
        int lHeight = 0;

        //获取view可掌控的宽高的mode和size
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (widthMode) {
            /**
             * mode分三种情况，
             * 1、UNSPECIFIED父元素理论尺寸没有限制
             * 2、EXACTLY，父元素决定自元素的确切大小,一般对应于确定的数值或者fill_parent
             * 3、AT_MOST，代表自元素最大尺寸
             */
            case MeasureSpec.AT_MOST:
                //一般对应wrap_content，这里取父元素允许的最大尺寸
            case MeasureSpec.EXACTLY:
                //代表fill_parent或者明确的值。这里简化处理，只考虑有值的情况
                lWidth = widthSize;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                lHeight = heightSize;
                break;
        }
        setMeasuredDimension(lWidth, lHeight);

    }

    /**
     * Builds the paints once, so the draw and touch paths only change stroke widths, colours and
     * shaders on them. The slide bitmap decoded here supplies the width and height that onDraw
     * uses to centre the handle.
     */
    private void init() {
        /**
         * 取色图标，作为外环上的滑块绘制
         */
        slide = BitmapFactory.decodeResource(getResources(), R.mipmap.take_color);
        colorViewPaint = new Paint();
        colorViewPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        colorViewPaint.setAntiAlias(true);
        colorViewPaint.setDither(true);

        smallCirclePaint = new Paint();
        smallCirclePaint.setStyle(Paint.Style.STROKE);
        smallCirclePaint.setColor(Color.BLACK);
        // The stroke width is the raw value 2 in pixels, while onDraw scales the circle's radius
        // through dip2px.
        smallCirclePaint.setStrokeWidth(smallCircleRadius);

        leftWheelPaint = new Paint();
        leftWheelPaint.setStyle(Paint.Style.STROKE);
        leftWheelPaint.setAntiAlias(true);
        leftWheelPaint.setDither(true);

        rightWheelPaint = new Paint();
        rightWheelPaint.setStyle(Paint.Style.STROKE);
        rightWheelPaint.setAntiAlias(true);
        rightWheelPaint.setDither(true);

        innerWheelPaint = new Paint();
        innerWheelPaint.setStyle(Paint.Style.STROKE);
        innerWheelPaint.setAntiAlias(true);
        innerWheelPaint.setDither(true);

        slidePaint = new Paint();

        slideMatrix = new Matrix();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        /**
         * 三层圆环的半径、宽度等根据View的宽度来等比例分配，外环占3.5/16，中间圆占11/16，内环占剩余的1.5/16
         */
        outWheelWidth = (viewWidth / 2 - dip2px(paddingOut)) / 16 * 3.5F;
        colorViewRadius = (viewWidth / 2 - dip2px(paddingOut)) / 16 * 11;
        innerWheelWidth = viewWidth / 2 - dip2px(paddingOut) - outWheelWidth - colorViewRadius;
        x1 = centerX;
        y1 = centerY ;
        /**
         * 根据色环中间圆的中心坐标、半径和右子圆环半宽绘制与右子圆环半径相对应的新的矩形RectF对象，方便绘制右子圆环的弧
         */
        outWheelRect = new RectF(centerX - colorViewRadius - innerWheelWidth - outWheelWidth / 2, centerY - colorViewRadius - innerWheelWidth - outWheelWidth / 2, centerX + colorViewRadius + innerWheelWidth + outWheelWidth / 2, centerY + colorViewRadius + innerWheelWidth + outWheelWidth / 2);
        /**
         * 右边圆环部分采用的是SweepGradient渐变的方式
         */
        gradientRotationMatrix = new Matrix();
        // A SweepGradient starts at 3 o'clock, and a clockwise turn of 270 degrees moves the start
        // to 12 o'clock. The right arc therefore runs from rightTopColor at the top to
        // rightBottomColor at the bottom.
        gradientRotationMatrix.preRotate(270, centerX, centerY);
        // The cast binds before the multiply, so a radius of 226.875 gives a 452 x 452 bitmap.
        colorViewBitmap = createColorViewBitmap((int)colorViewRadius*2, (int)colorViewRadius*2,colorViewRadius);
        slideY = colorViewRadius + innerWheelWidth + outWheelWidth;
        Log.e(TAG, "viewWidth:" + viewWidth+";viewHeight:"+viewHeight+";centerX:"+centerX+";centerY:"+centerY+";outWheelWidth:"+outWheelWidth+";colorViewRadius:"+colorViewRadius+";innerWheelWidth:"+innerWheelWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(colorViewBitmap, centerX - colorViewRadius, centerY - colorViewRadius, colorViewPaint);
        // With density 2 the marker radius is dip2px(2) * 2 = 8 px.
        canvas.drawCircle(x1, y1, dip2px(smallCircleRadius)*2, smallCirclePaint);
        innerWheelPaint.setStrokeWidth(1.0F);
        canvas.drawRect(outWheelRect, innerWheelPaint);
        leftWheelPaint.setStrokeWidth(outWheelWidth);
        leftWheelPaint.setColor(0xFFFF0000);
        // Starts at 90 degrees (6 o'clock, because y grows downward) and sweeps 181 degrees
        // clockwise through 9 o'clock to the top.
        canvas.drawArc(outWheelRect, 90, 181, false, leftWheelPaint);
        // The gradient is rebuilt on every draw, so a new rightBottomColor shows up on the next
        // invalidate.
        int[] gradientColors = {rightTopColor, rightBottomColor, Color.WHITE};
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, gradientColors, null);
        sweepGradient.setLocalMatrix(gradientRotationMatrix);
        rightWheelPaint.setStrokeWidth(outWheelWidth);
        rightWheelPaint.setShader(sweepGradient);
        // A negative sweep runs counter-clockwise from just past the bottom through 3 o'clock to
        // the top. The first and last degree of this arc are drawn over the left arc.
        canvas.drawArc(outWheelRect, 91, -181, false, rightWheelPaint);
        // Neither setting is used again in this call. The next onDraw resets the width to 1 before
        // drawing the rectangle, but the white colour stays.
        innerWheelPaint.setStrokeWidth(innerWheelWidth);
        innerWheelPaint.setColor(Color.WHITE);
        // The translation puts the bitmap centre at (centerX + slideX, centerY + slideY), and the
        // rotation then turns it about that same point.
        slideMatrix.setTranslate(centerX - slide.getWidth() / 2+slideX, centerY - slide.getHeight() / 2+slideY);
        slideMatrix.postRotate(rotateDegree-90, centerX+slideX, centerY+slideY);
        canvas.drawBitmap(slide, slideMatrix, slidePaint);
    }

    /**
     * 生成中间色环的bitmap
     *
     * @param width  bitmap宽度
     * @param height bitmap高度
     * @param radius 色环半径
     * @return 绘制好的bitmap
     */
    private Bitmap createColorViewBitmap(int width, int height,float radius)
    {
        // The disc is painted once here, so touch handling can read colours with getPixel instead
        // of working them out again.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int num=30;
        int[] intColorArray = new int[12 + 1];
        float[] hsv = {0, 1, 1};
        for (int i = 0; i < intColorArray.length; i++)
        {
            // Thirteen hues in 30-degree steps starting at 180. The last one is (12 * 30 + 180) %
            // 360 = 180, which closes the loop without a seam.
            hsv[0] = (i * num + 180) % 360;
            intColorArray[i] = Color.HSVToColor(hsv);
        }
        SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, intColorArray, null);
        // Opaque white at the centre fades to transparent at the edge. Drawn over the hues with
        // SRC_OVER, this makes the centre white and the rim fully saturated.
        RadialGradient radialGradient = new RadialGradient(width / 2, height / 2, radius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
        // Side effect: colorViewPaint keeps this shader, and onDraw later draws the bitmap with
        // the same paint.
        colorViewPaint.setShader(composeShader);
        Canvas canvas = new Canvas(result);
        canvas.drawCircle(width/2, height/2, radius, colorViewPaint);
        return result;
    }

    /**
     * 单指触摸：落在中间取色圆内则取色，落在右侧外环上则移动滑块
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any gesture with more than one pointer is refused and none of its events are consumed.
        int pointerCount = event.getPointerCount();
        if (pointerCount != 1) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // These locals hide the marker fields, which is why the disc branch writes this.x1
                // and this.y1. They hold the offset from the centre.
                float x1 = x - centerX;
                float y1 = y - (centerY );
                /**
                 * distance 是计算出来的触摸点到色环中心的直线距离
                 */
                float distance = (float) Math.sqrt((x1) * (x1) + (y1) * (y1));
                /**
                 * angle 是反正切函数计算出来的弧度
                 * degrees 是换算成角度的值
                 */
                float angle = getRadian(x1, y1);
                float degrees = getAngle(x1, y1);
                /**
                 * 点落在取色圆区域
                 */
                if (distance<colorViewRadius) {
                    this.x1 = x;
                    this.y1 = y;
                    /**
                     * 获取点的颜色
                     */
                    x = x - (centerX - colorViewRadius);
                    y = y - (centerY - colorViewRadius);
                    // 限制在bitmap范围内，避免边缘处越界
                    int pixelX = Math.max(0, Math.min((int) x, colorViewBitmap.getWidth() - 1));
                    int pixelY = Math.max(0, Math.min((int) y, colorViewBitmap.getHeight() - 1));
                    int pixelColor = colorViewBitmap.getPixel(pixelX, pixelY);
                    rightBottomColor = pixelColor;
                    getColor(pixelColor);
                    invalidate();
                }
                /**
                 * 点落在能触发划块的距离
                 */
                else if (distance>(colorViewRadius + innerWheelWidth) && x1>=0) {
                    float dis = colorViewRadius + innerWheelWidth + outWheelWidth;
                    // Puts the handle on the outer edge along the touch angle. Example: angle 0
                    // gives slideX = dis and slideY = 0, and rotateDegree 0 draws the handle
                    // turned -90 degrees.
                    slideX = (float) (Math.cos(angle)*dis);
                    slideY = (float) (Math.sin(angle)*dis);
                    rotateDegree = degrees;
                    Log.e(TAG,"dis:"+dis+";distance:"+distance+";xDistance:"+x1+";yDistance:"+y1+";angle:"+angle+";slideX:"+slideX+";slideY:"+slideY);
                    invalidate();
                }
                break;

        }
        // Every single-pointer event is consumed, including touches outside both areas, so the
        // rest of the gesture still reaches this view.
        return true;
    }

    public static float getRadian(float x, float y) {
        // A zero x gives an infinite quotient and therefore ±π/2; if y is also zero the result is
        // NaN.
        return (float) Math.atan(y / x);
    }

    public static float getAngle(float x, float y) {
        // Same angle as getRadian, in degrees, so it stays within -90 to 90.
        return (float) (Math.atan(y / x) * 180 / Math.PI);
    }

    /**
     * 将颜色拆分为RGB并通知监听器
     *
     * @param color 选中的颜色
     */
    private void getColor(int color) {
        // The shifts take the colour bytes apart and alpha is dropped. Example: 0xFF336699 gives r
        // 51, g 102 and b 153.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        if (onColorChangeListener != null){
            onColorChangeListener.OnColorChange(r, g, b);
        }
    }

    /**
     * 设置取色变化的监听器
     *
     * @param listen 监听器
     */
    public void setOnColorChangeListen(OnColorChangeListen listen) {
        this.onColorChangeListener = listen;
    }

    public interface OnColorChangeListen {
        /**
         * 颜色的变化
         *
         * @param r 红色分量
         * @param g 绿色分量
         * @param b 蓝色分量
         */
        public void OnColorChange(int r, int g, int b);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. Example: 15 dp at density 2.625 is
     * 39.375, which becomes 39.
     */
    protected int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
