/*
 * Draws a horizontal bar that marks time segments. It uses a stroke width read from XML attributes
 * and a bar width supplied by the caller. Callers fill the public segments and extraSegments
 * lists, set the bar width and call refresh. onDraw then maps each segment's start and end
 * fractions onto the bar and draws every segment from both lists as a thick line in the theme
 * colour.
 */
package com.jalnorio.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalnorio.media.segment.Segment;
import com.jalnorio.mooc.mediaplayer.R;

import java.util.ArrayList;
import java.util.List;

public class AnnProgress extends View {

    //进度条左右两边边距
    private  float edgeMargin = 20;
    //边框宽度
    private float strokeWidth = 40;

    /**
     * Stays 0 until setBarWidth is called, so every segment collapses to x = 0 and nothing visible
     * is drawn before that.
     */
    private float barWidth;

    public List<Segment> segments = new ArrayList<>();

    public List<Segment> extraSegments = new ArrayList<>();

    private AnnProgress progressView;

    private Paint paint;
    public AnnProgress(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public AnnProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public AnnProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With the defaults of a 20 margin and a 40 stroke, wrap_content gives padding + 20*2 +
        // 40*2 = 120 plus padding in each dimension.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            //嵌套了宽度的精确值
        } else {
            //嵌套了宽度的warp_content
            widthSize = (int) (getPaddingLeft() + edgeMargin * 2 + strokeWidth * 2 + getPaddingRight());
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            //嵌套了高度的精确值
        } else {
            //嵌套了高度的warp_content,那么控件高度为
            heightSize = (int) (getPaddingTop() + edgeMargin * 2 + strokeWidth * 2 + getPaddingBottom());
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    public void  refresh(){
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
//        全局参数配置
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.theme_color));

        //片段按进度比例乘以进度条宽度绘制在y=0处
        float startX;
        // The stroke is centred on y = 0, so half its width lies above the view's top edge.
        float startY=0;
        float endX;
        float endY=0;

        //绘制片段
        for (Segment segment : segments) {
            // A segment from 30 to 60 of 120 gives fractions 0.25 and 0.5; with a bar width of 400
            // the line runs from x = 100 to x = 200.
            startX = segment.getStartProgress() * barWidth;
            endX = segment.getEndProgress() * barWidth;
            canvas.drawLine(startX, startY, endX, endY, paint);
        }

        //绘制额外片段
        for(Segment segment : extraSegments){
            startX = segment.getStartProgress() * barWidth;
            endX = segment.getEndProgress() * barWidth;
            canvas.drawLine(startX, startY, endX, endY, paint);
        }
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // A null attrs from the one-argument constructor is accepted, and the attribute default
        // becomes the initial stroke width of 40.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AnnProgress, defStyle, 0);
        strokeWidth = a.getDimension(R.styleable.AnnProgress_strokeWidth, (int) strokeWidth);
        // The TypedArray has to be recycled once the stroke width has been read.
        a.recycle();

        progressView = (AnnProgress)findViewById(R.id.progress);
    }
}
