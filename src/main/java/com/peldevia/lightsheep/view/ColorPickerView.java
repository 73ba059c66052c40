/*
 * Draws a hue ring around the padded centre of the view, plus a bitmap indicator that follows
 * touches along the ring. Each handled touch sends the colour at its angle to an
 * OnColorChangedListener. init makes the ring paint's stroke as wide as the indicator bitmap, and
 * onSizeChanged uses that width to work out the ring radius r and put the indicator at the bottom
 * of the ring. onDraw and onTouchEvent shift coordinates to the same padded centre, so touch
 * offsets line up with the drawn ring. onMeasure makes the height 1.1 times the width.
 */
package com.peldevia.lightsheep.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.peldevia.lightsheep.R;

public class ColorPickerView  extends View {
    private final String TAG = "ColorPicker";
    private Paint mPaint,mCenterPaint;// 色环的画笔
    private int[] mCircleColors;    // 用来描述色环颜色的int数组
    private float r;//色环的半径
    private int mHeight;    // 控件的高度
    private int mWidth;     // 控件的宽度
    private OnColorChangedListener mListener;   // 色彩变化的监听器
    /**
     * Set from the ACTION_DOWN position and cleared on ACTION_UP; moves are handled only while it
     * is true.
     */
    private boolean downInCircle = true;   // 指示是否在色环上按下的状态参数
    private Bitmap indicatorBitmap = null;   // 取色指示图标
    private float currentX = 0;
    private float currentY = -3;
    /**
     * Indicator centre relative to the translated canvas origin; onSizeChanged replaces these
     * starting values with (0, r).
     */
    float x1 = 888.75f / 2, y1 = 176.625f / 2;

    /**
     * 颜色改变监听接口
     */
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化方法，初始化各种参数
     */
   public void init() {
        mCenterPaint = new Paint();
        indicatorBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.take_color);
        currentX = 436 - indicatorBitmap.getWidth() / 2;
        // Seven stops spread evenly around the sweep, one every 60 degrees, with red at both ends
        // so the ring wraps without a seam.
        mCircleColors = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

        // The gradient is centred at (0, 0) because onDraw moves the canvas origin to the view
        // centre before drawing.
        Shader s = new SweepGradient(0, 0, mCircleColors, null);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(s);
        mPaint.setStyle(Paint.Style.STROKE);
        // The ring is exactly as thick as the indicator bitmap is wide, which lets the icon sit
        // inside the band.
        mPaint.setStrokeWidth(indicatorBitmap.getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 移动画布中心点
        int widthTrans = (mWidth - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        int heightTrans = (mHeight - getPaddingBottom() - getPaddingTop()) / 2 + getPaddingTop();
        canvas.translate(widthTrans, heightTrans);
        // 绘制大圆环
        canvas.drawOval(new RectF(-r,
                -r,
                r,
                r), mPaint);
        // 绘制指示图标
        canvas.drawBitmap(indicatorBitmap, x1 - indicatorBitmap.getWidth() / 2, y1 - indicatorBitmap.getHeight() / 2, mCenterPaint);
        super.onDraw(canvas);
    }

    /**
     * 监听触摸事件，在色环上按下或移动时移动指示图标并计算对应的颜色
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int widthTrans = (mWidth - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        int heightTrans = (mHeight - getPaddingBottom() - getPaddingTop()) / 2 + getPaddingTop();
        float x = event.getX() - widthTrans;
        float y = event.getY() - heightTrans;
        // inColorCircle returns true for every input, so every touch takes the move path.
        boolean inCircle = inColorCircle(x, y, r + mPaint.getStrokeWidth() / 2, r  - mPaint.getStrokeWidth() / 2);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downInCircle = inCircle;
                // 继续按移动处理
            case MotionEvent.ACTION_MOVE:
                if (downInCircle && inCircle) {
                    currentY = Math.abs(y);
                    currentX = Math.abs(x);
                    int c = (int) Math.sqrt(currentX * currentX + currentY * currentY);
                    // acos gives the touch angle as 0 to 180 degrees, truncated to whole degrees,
                    // measured from the positive x axis whatever the sign of y.
                    int a = (int) Math.toDegrees(Math.acos(x / c));
                    // The first two terms cancel, leaving r - stroke / 2 + bitmapWidth / 2. The
                    // stroke equals the bitmap width, so for an even width this is r truncated;
                    // for an odd width it is r - 0.5, because the bitmap half uses integer
                    // division.
                    c = (int) ((r + mPaint.getStrokeWidth() / 2 - r - mPaint.getStrokeWidth() / 2)
                            / 2f
                            + r - mPaint.getStrokeWidth() / 2
                            + indicatorBitmap.getWidth() / 2);
                    // Projects the angle back onto the ring. currentX keeps its sign from the
                    // cosine, but currentY is always a non-negative size.
                    currentX = (int) (Math.cos(Math.toRadians(a)) * c);
                    currentY = (int) Math.sqrt(c * c - currentX * currentX);
                    // A touch within 20 px of the horizontal line through the centre leaves this
                    // case at once. That skips the move, the colour report and the postInvalidate
                    // below.
                    if (Math.abs(y) <= 20) {
                        break;
                    }
                    // Each branch gives y1 the sign of y. When x is exactly 0 no branch runs, so
                    // the indicator stays where it was.
                    if (x > 0 && y > 0) {
                        x1 = currentX;
                        y1 = currentY;
                    } else if (x < 0 && y < 0) {
                        x1 = currentX;
                        y1 = -currentY;
                    } else if (x > 0 && y < 0) {
                        x1 = currentX;
                        y1 = -currentY;
                    } else if (x < 0 && y > 0) {
                        x1 = currentX;
                        y1 = currentY;
                    }
                    // 通过atan2获取到当前的角度，即与x轴正半轴的夹角
                    float v = (float) Math.atan2(y, x);
                    // 换算成0-1之间的数据
                    float unit = (float) (v / (2 * Math.PI));
                    // 同理当角度小于0时，将其变到0-1的范围内
                    if (unit < 0) {
                        unit += 1;
                    }
                    // 获取当前色的区域中的颜色对应着当前的角度
                    int color = interpCircleColor(mCircleColors, unit);
                    if (mListener != null) {
                        mListener.colorChanged(color);
                    }
                    Log.v(TAG, "x,y: " + x + "," + y);
                }
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (downInCircle) {
                    downInCircle = false;
                }
                postInvalidate();
                break;
        }
        return true;
    }

    public static float getRadian(float x, float y) {
        return (float) Math.atan(y / x);
    }

    public static float getAngle(float x, float y) {
        return (float) (Math.atan(y / x) * 180 / Math.PI);
    }

    /**
     * 触摸范围是否在色环上的判定，目前始终视为在色环上
     *
     * @param x            x坐标
     * @param y            y坐标
     * @param outRadius    色环半径
     * @param inRadius     色环的内圆半径
     * @return 是否在色环上
     */

    private boolean inColorCircle(float x, float y, float outRadius, float inRadius) {
       return true;
    }

    /**
     * 触摸点是否在中心圆上的判定
     *
     * @param x            x坐标
     * @param y            y坐标
     * @param centerRadius 中心圆半径
     * @return 是否在中心圆内
     */
    private boolean inCenter(float x, float y, float centerRadius) {
        // π appears on both sides, so this is the same test as x² + y² < centerRadius²; a point on
        // the boundary returns false.
        double centerCircle = Math.PI * centerRadius * centerRadius;
        double fingerCircle = Math.PI * (x * x + y * y);
        return fingerCircle < centerCircle;
    }

    /**
     * 颜色区域的取值计算
     * 先根据比例unit在颜色数组中找到相邻的两种颜色，比如定位为1.234时取颜色1 = colors[1]，颜色2 = colors[2]，
     * 再按小数部分0.234在两种颜色的a、r、g、b分量之间做线性插值，得到对应的颜色值
     *
     * @param colors 色环颜色数组
     * @param unit   0-1之间的比例
     * @return 插值得到的颜色
     */
    private int interpCircleColor(int[] colors, float unit) {
        // 如果色环比例小于等于0，则返回数组的第一个值
        if (unit <= 0) {
            return colors[0];
        }
        // 如果色环比例大于等于1，则返回数组的最后一个值
        if (unit >= 1) {
            return colors[colors.length - 1];
        }
        // 获取当前比例在数组中对应的位置
        float p = unit * (colors.length - 1);
        // 取整，获取当前比例下 左边颜色值的位置
        int i = (int) p;
        // 求出比例
        p -= i;
        // 获取当前位置下的颜色
        int c0 = colors[i];
        int c1 = colors[i + 1];
        // 获取a,r,g,b的值
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);
        // 返回颜色
        return Color.argb(a, r, g, b);
    }

    /**
     * 按比例p在s与d之间线性插值
     *
     * @param s 起始值
     * @param d 结束值
     * @param p 比例
     * @return 插值结果
     */
    private int ave(int s, int d, float p) {
        // Example: s 255, d 0, p 0.5 gives Math.round(-127.5) + 255 = 128; Math.round rounds a
        // half up toward positive infinity.
        return Math.round((d - s) * p) + s;
    }

    /**
     * 高度按宽度的1.1倍计算（宽度不确定时按高度反推宽度）
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = widthSize - getPaddingLeft() - getPaddingRight();
        int height = heightSize - getPaddingTop() - getPaddingBottom();

        int mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Example: an exact width of 500 with 10 px padding on each side gives a content width of
        // 480 and a height of (int)(528 + 0.5) = 528, so the view measures 500 x 548. When neither
        // mode is EXACTLY, both sizes pass through unchanged.
        if (mWidthMode == MeasureSpec.EXACTLY) {
            height = (int) (width * 1.1f + 0.5f);
        } else if (mHeightMode == MeasureSpec.EXACTLY) {
            width = (int) (height / 1.1f+ 0.5f);
        }

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width
                        + getPaddingLeft() + getPaddingRight(),
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height
                + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
    }
    /**
     * 当控件的宽高发生变化的时候回调事件
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
        mWidth = w;
        int width = mWidth - getPaddingLeft() - getPaddingRight();
        // 色环的半径为可用宽度的一半减去画笔宽度的一半
        r = width / 2 - mPaint.getStrokeWidth() * 0.5f;
        // Puts the indicator at the bottom of the ring, since y grows downward from the translated
        // centre.
        x1 = 0;
        y1 = r;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.mListener = listener;
    }

}
