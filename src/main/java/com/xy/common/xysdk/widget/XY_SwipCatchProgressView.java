/*
 * Draws a pill-shaped progress bar with an orange fill on a gray track. onMeasure stores the width
 * and height, and setMaxCount and setCurrentCount feed the values. onDraw paints a light blue
 * outer rounded rect, a gray inner one inset by 2 to 3 px, and a fill clipped to a rounded path.
 * setCurrentCount clamps to the maximum already set and requests a redraw; setMaxCount does not
 * redraw, so call it first.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 这是一个通过 Path 对 路径进行圆角设置的 圆角 进度条
 */
public class XY_SwipCatchProgressView extends View {

    private Paint paint;
    private float maxCount;
    private float currentCount;
    private int width;
    private int height;
    private Path path;
    protected float[] radii = new float[]{20, 20, 20, 20, 20, 20, 20, 20};
    private static final int[] colors = {
            Color.parseColor("#FFB390"),
            Color.parseColor("#ff5d13") };

    public XY_SwipCatchProgressView(Context context) {
        super(context);
        initView(context);
    }

    public XY_SwipCatchProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XY_SwipCatchProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
    }
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Any non-zero progress under 7% is drawn as 7% so the rounded bar stays visible;
        // currentCount keeps the value set.
        float count = currentCount;
        // With max 200, a current of 10 is 5% and is drawn as 14, which is 7%; zero is not raised.
        if(count > 0 && (int)(count / maxCount * 100) < 7){
            count = 0.07f * maxCount;
        }
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        // Radii of half the height give semicircular ends.
        int rx = height/2;// x半径
        int ry = height/2;// y半径

        int trackWidth = (getWidth() - getPaddingLeft() - getPaddingRight());
        System.out.println("max="+maxCount+"  current="+currentCount);
        //getPaddingTop() 顶上边距
        path.addRoundRect(new RectF(getPaddingLeft(),getPaddingTop()-height/2, trackWidth, height), radii, Path.Direction.CW);
        paint.setColor(Color.rgb(213,224,255)); //rgb属性修改背景颜色哦
        canvas.drawRoundRect(new RectF(0, 0, this.width, this.height), rx, ry, paint);

        // 背景区 滚动条区 颜色设置
        paint.setColor(Color.parseColor("#d3d3d4")); //rgb属性修改背景颜色哦
        canvas.drawRoundRect(new RectF(2, 2, this.width-3, this.height-3), rx, ry, paint);

        canvas.clipPath(path);
        //将画笔涂色的部分展示出来 loading处的进度条颜色设置
        float ratio = count/maxCount;
        // The fill spans x 5 to (width - 3) * ratio, so width 403 at ratio 0.25 ends at x 100.
        RectF rectF = new RectF(5, 3, (this.width-3) * ratio, this.height-3);

        // A ratio up to 1/3 uses solid colors[0], transparent at exactly zero; above it, a
        // mirrored linear gradient from colors[0] to colors[1] runs from (2,3) to the fill's
        // bottom-right corner.
        if (ratio  <= 1.0f / 3.0f) {//不分割
            if (ratio  != 0){
                paint.setColor(colors[0]);
            }else {
                paint.setColor(Color.TRANSPARENT);
            }

        }else {//渐变效果

            int [] gradientColors = new int[2];
            int i = 0;
            System.arraycopy(colors,0,gradientColors,i,2 - i);
            float [] position = new float[2];
            for (int k = i; k < gradientColors.length - 1; k++) {
                position[k] = 1.0f - position[0];
            }
            //需要数组中最后一个数据为1
            position[position.length - 1] = 1;
            LinearGradient gradient = new LinearGradient(2, 3, (this.width-3) * ratio, this.height-3, gradientColors,
                    null, Shader.TileMode.MIRROR);
            paint.setShader(gradient);


        }
        // maxCount 0 makes the ratio NaN or infinite, so no fill is drawn.
        if (maxCount != 0){//最大进度为0时不绘制进度
            canvas.drawRoundRect(rectF, rx, ry, paint);
        }
    }

    private int dpToPx(int dp){
        // Adding ±0.5 before truncating rounds to the nearest pixel: 25 dp at density 1.5 gives
        // 37.5 + 0.5, which becomes 38.
        return (int)(dp * getContext().getResources().getDisplayMetrics().density + (dp >= 0 ? .5f : -.5f));
    }

    public void setMaxCount(float maxCount){
        this.maxCount = maxCount;
    }

    public void setCurrentCount(float currentCount){
        // Values over the maximum become the maximum; smaller values, negatives included, are kept
        // as given.
        this.currentCount = currentCount > this.maxCount ? this.maxCount : currentCount;
        invalidate();
    }

    public float getMaxCount(){
        return this.maxCount;
    }

    public float getCurrentCount(){
        return this.currentCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode    = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize    = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode   = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize   = MeasureSpec.getSize(heightMeasureSpec);
        if(widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST){
            this.width = widthSize;
        }else{
            this.width = 0;
        }
        // Height falls back to 25 dp for AT_MOST and UNSPECIFIED, while width is 0 only under
        // UNSPECIFIED.
        if(heightMode ==  MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED){
            this.height = this.dpToPx(25);
        }else{
            this.height = heightSize;
        }
        setMeasuredDimension(width , height);
    }
}
