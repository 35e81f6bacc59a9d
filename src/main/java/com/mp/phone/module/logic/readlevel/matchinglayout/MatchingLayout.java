/*
 * Lets the user pair items of a left column with items of a right column, either by dragging a
 * line or by tapping a left item and then a right one. Pairs are drawn as dashed lines with
 * half-dot markers. On its first layout the view caches the anchor points of both columns'
 * children. Touch handling updates selectedLeft, the drag position and the matches map, and onDraw
 * renders purely from that state. matches maps each left index to a right index, where -1 means
 * unmatched and -2 marks the pending left item.
 */
package com.mp.phone.module.logic.readlevel.matchinglayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class MatchingLayout extends LinearLayout {
    /**
     * Public so a caller can set it back to true. The next layout pass then recomputes the anchor
     * points and also clears every match.
     */
    public boolean needsLayout = true;

    /**
     * One reusable Path per left item, indexed like leftItems. Each path is reset and rebuilt on
     * every draw.
     */
    private ArrayList<Path> paths = new ArrayList<>();
    private ArrayList<View> leftItems = new ArrayList<>();
    private ArrayList<View> rightItems = new ArrayList<>();

    /**
     * Anchor points in this layout's coordinates. Left points sit on a left item's right edge at
     * its vertical centre; right points sit on the right column's left edge.
     */
    private ArrayList<MatchPoint> rightPoints = new ArrayList<>();
    private ArrayList<MatchPoint> leftPoints = new ArrayList<>();

    // 最终配对情况
    private HashMap<Integer, Integer> matches = new HashMap<>();

    // 左边选择的栏位（拖拽状态下）
    private int selectedLeft = -1;
    /**
     * The left item that stays selected between gestures, or -1. It lets a later touch on the
     * right side finish a match without dragging, and it is the item that clearTemporaryMatch
     * marks -2.
     */
    private int lastSelectedLeft = -1;

    // 拖拽的变化位置
    private int dragX;
    /**
     * When both drag coordinates are -1, no line is drawn for the selected item. Both start at 0.
     */
    private int dragY;

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DashPathEffect dashEffect;

    private Paint dotPaint;

    /**
     * A down event to the right of leftColumnRight is treated as a touch on the right side.
     */
    private int leftColumnRight;
    private int leftColumnOffset;
    private int leftColumnTop;
    private int leftColumnBottom;
    /**
     * A release at or to the right of rightColumnLeft is tested against the right items. This is
     * also the x of every right anchor point.
     */
    private int rightColumnLeft;
    private int rightColumnOffset;

    private int rightColumnBottom;
    private int rightColumnTop;

    /**
     * Receives the internal matches map itself, not a copy, after each completed gesture.
     */
    public interface OnMatchListener {
        void onMatchChanged(HashMap<Integer, Integer> matches);
    }

    private OnMatchListener listener;

    public MatchingLayout(Context context) {
        this(context, null);
    }

    public MatchingLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchingLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        linePaint.setColor(Color.parseColor("#008be9"));
        dashEffect = new DashPathEffect(new float[]{20, 5}, 1);

        // A LinearLayout skips onDraw by default; clearing this flag is what lets the lines and
        // dots appear.
        setWillNotDraw(false);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.parseColor("#fad338"));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStrokeWidth(1);
        dotPaint.setAntiAlias(true);

    }

    // 布局变化（第一次）
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs computeLayout only once, after super.onLayout has placed the children so their
        // bounds are valid. If the children later move or change, needsLayout must be set again or
        // the cached points go stale.
        if (needsLayout) {
            needsLayout = false;
            computeLayout();
        }
    }

    /**
     * Expects child 0 and child 2 to be LinearLayouts holding the left and right items; anything
     * else fails the casts.
     */
    private void computeLayout() {
        LinearLayout lefts = (LinearLayout)getChildAt(0);
        leftColumnOffset = lefts.getTop();
        leftColumnRight = lefts.getRight();

        paths.clear();
        leftPoints.clear();
        rightPoints.clear();
        leftItems.clear();
        rightItems.clear();
        matches.clear();

        for (int i = 0; i < lefts.getChildCount(); i++) {
            View child = lefts.getChildAt(i);
            leftItems.add(child);

            Path path = new Path();
            paths.add(path);

            // y is the item's vertical centre in this layout. With a column top of 10 and an item
            // spanning 50 to 150, y = 10 + 150 - 50 = 110. x is the item's right edge within its
            // column.
            leftPoints.add(new MatchPoint(child.getRight(), leftColumnOffset + child.getBottom() - child.getHeight() / 2));

            // 刚开始都没配对
            matches.put(i, -1);
        }

        LinearLayout rights = (LinearLayout)getChildAt(2);
        rightColumnOffset = rights.getTop();
        rightColumnLeft = rights.getLeft();

        for (int i = 0; i < rights.getChildCount(); i++) {
            View child = rights.getChildAt(i);
            rightItems.add(child);

            // Every right point shares x = rightColumnLeft, so all lines end at the right column's
            // left edge.
            rightPoints.add(new MatchPoint(rightColumnLeft, rightColumnOffset + child.getBottom() - child.getHeight() / 2));
        }

        leftColumnTop = lefts.getTop();
        leftColumnBottom = lefts.getBottom();
        rightColumnTop = rights.getTop();
        rightColumnBottom = rights.getBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // linePaint is fully reconfigured on each draw, so its style and dash do not depend on the
        // settings made at construction.
        linePaint.reset();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#008be9"));
        linePaint.setAntiAlias(true);
        linePaint.setPathEffect(dashEffect);
        linePaint.setStrokeWidth(2);

        for (int i = 0; i < paths.size(); i++) {
            Path path = paths.get(i);
            path.reset();

            // The selected item's line follows the drag position instead of its stored match. The
            // line is skipped only when both coordinates are -1.
            if (selectedLeft == i) {
                if (dragX != -1 || dragY != -1) {
                    path.moveTo(leftPoints.get(i).x, leftPoints.get(i).y);
                    path.lineTo(dragX, dragY);
                }
            } else {
                int idx = matches.get(i);
                // Both -1 and -2 mean no partner, so only indices of 0 and above get a line.
                if (idx != -1 && idx != -2) {
                    path.moveTo(leftPoints.get(i).x, leftPoints.get(i).y);
                    MatchPoint rightPt = rightPoints.get(idx);
                    path.lineTo(rightPt.x, rightPt.y);
                }
            }

            canvas.drawPath(path, linePaint);

        }

        // 右边的点
        for (MatchPoint point : rightPoints) {
            // Each right anchor gets a half dot of radius 24 px on its left side, starting at 90°
            // and sweeping 180°. These are drawn yellow first, and the loop below repaints matched
            // ones blue on top.
            RectF rectF = new RectF(point.x - 24, point.y - 24, point.x + 24, point.y + 24);
            dotPaint.setColor(Color.parseColor("#fad338"));
            canvas.drawArc(rectF, 90, 180, true, dotPaint);
        }

        for (Integer leftIdx : matches.keySet()) {
            Integer rightIdx = matches.get(leftIdx);
            // 已经匹配好的
            if (rightIdx != -1 && rightIdx != -2) {
                dotPaint.setColor(Color.parseColor("#008be9"));
                MatchPoint leftPoint = leftPoints.get(leftIdx);
                RectF rectF = new RectF(leftPoint.x - 24, leftPoint.y - 24, leftPoint.x + 24, leftPoint.y + 24);
                // Starting at -90° and sweeping 180° paints the right half of the dot, which faces
                // the right column.
                canvas.drawArc(rectF, -90, 180, true, dotPaint);

                MatchPoint rightPoint = rightPoints.get(rightIdx);
                rectF = new RectF(rightPoint.x - 24, rightPoint.y - 24, rightPoint.x + 24, rightPoint.y + 24);
                canvas.drawArc(rectF, 90, 180, true, dotPaint);


            } else {
                MatchPoint leftPoint = leftPoints.get(leftIdx);
                RectF rectF = new RectF(leftPoint.x - 24, leftPoint.y - 24, leftPoint.x + 24, leftPoint.y + 24);

                // An unmatched left item that is the pending selection is shown blue, so the user
                // can see which item a tap on the right will pair.
                if (leftIdx == lastSelectedLeft) {
                    dotPaint.setColor(Color.parseColor("#008be9"));
                } else {
                    dotPaint.setColor(Color.parseColor("#fad338"));
                }

                canvas.drawArc(rectF, -90, 180, true, dotPaint);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This request is sent on every event, so a scrolling or paging parent cannot take over a
        // drag midway.
        getParent().requestDisallowInterceptTouchEvent(true);// 请求父容器不要拦截事件
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int)event.getX();
                // A down event to the right of the left column starts a gesture only when a left
                // item is still pending. Returning false otherwise means this view gets no MOVE or
                // UP for that gesture.
                if (x > leftColumnRight) {
                    if (lastSelectedLeft != -1) {
                        // The drag coordinates are left untouched here, so if both are -1 no line
                        // shows until the finger moves.
                        selectedLeft = lastSelectedLeft;
                    } else {
                        return false;
                    }
                } else {
                    int y = (int)event.getY();
                    if (y >= leftColumnTop && y <= leftColumnBottom) {
                        for (int i = 0; i < leftItems.size(); i++) {
                            View leftItem = leftItems.get(i);
                            // The hit test uses strict bounds offset by the column top, so a y
                            // exactly on an item's edge matches nothing.
                            if (y < leftColumnOffset + leftItem.getBottom() && y > leftColumnOffset + leftItem.getTop()) {
                                selectedLeft = i;
                                break;
                            }

                            // Reached only when no earlier item was hit, because a hit breaks
                            // first. A miss falls back to the pending item, or declines the
                            // gesture when there is none.
                            if (i == leftItems.size() - 1) {
                                if (lastSelectedLeft == -1) {
                                    return false;
                                } else {
                                    selectedLeft = lastSelectedLeft;
                                    break;
                                }
                            }
                        }

                        dragX = x;
                        dragY = y;

                        // Recording the selection as pending is what makes clearTemporaryMatch
                        // mark it -2 on a missed drop. That also discards any partner the item had
                        // before.
                        lastSelectedLeft = selectedLeft;
                    } else {
                        if (lastSelectedLeft != -1) {
                            selectedLeft = lastSelectedLeft;
                        } else {
                            return false;
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                dragX = (int)event.getX();
                dragY = (int)event.getY();
                break;
            }

            case MotionEvent.ACTION_UP: {
                int upX = (int)event.getX();
                // A release left of the right column, outside its vertical range, or between right
                // items cancels the line but keeps the item pending as -2.
                if (upX >= rightColumnLeft) {
                    int y = (int)event.getY();
                    if (y < rightColumnTop || y > rightColumnBottom) {
                        dragX = -1;
                        dragY = -1;

                        clearTemporaryMatch();

                        if (listener != null) {
                            listener.onMatchChanged(matches);
                        }
                    } else {
                        for (int i = 0; i < rightItems.size(); i++) {
                            View rightItem = rightItems.get(i);
                            if (y < rightColumnOffset + rightItem.getBottom() && y > rightColumnOffset + rightItem.getTop()) {
                                // 成功匹配
                                dragX = rightPoints.get(i).x;
                                dragY = rightPoints.get(i).y;

                                // The pair is stored, then lastSelectedLeft is cleared before
                                // clearTemporaryMatch runs, so the new index is not overwritten by
                                // -2. selectedLeft is not reset, so its line keeps ending at this
                                // anchor.
                                matches.put(selectedLeft, i);
                                lastSelectedLeft = -1;
                                clearTemporaryMatch();

                                break;
                            } else {
                                if (i == rightItems.size()-1) {
                                    dragX = -1;
                                    dragY = -1;

                                    clearTemporaryMatch();
                                }
                            }
                        }

                        // 互斥关系
                        for (Integer key : matches.keySet()) {
                            // Any other left item holding the same right index is unmatched, so
                            // each right item keeps one partner. For example, if left 0 was on
                            // right 2 and left 1 is dropped on right 2, left 0 becomes -1.
                            // Replacing values of existing keys is not a structural change to the
                            // HashMap, so this loop does not throw
                            // ConcurrentModificationException.
                            if (key != selectedLeft && matches.get(key).equals(matches.get(selectedLeft))) {
                                matches.put(key, -1);
                            }
                        }

                        if (listener != null) {
                            listener.onMatchChanged(matches);
                        }
                    }
                } else {
                    dragX = -1;
                    dragY = -1;

                    clearTemporaryMatch();

                    if (listener != null) {
                        listener.onMatchChanged(matches);
                    }
                }

                break;
            }
        }

        // Every handled event, including MOVE, triggers a redraw; the early false returns skip it.
        invalidate();
        return true;
    }

    private void clearTemporaryMatch() {
        // 清掉所有临时
        for (Integer key : matches.keySet()) {
            // At most one item stays pending: every -2 is reset first, and only then is the
            // current pending item marked, if there is one.
            if (matches.get(key).equals(-2)) {
                matches.put(key, -1);
            }
        }
        
        if (lastSelectedLeft != -1) {
            matches.put(lastSelectedLeft, -2);
        }
    }

    /**
     * Returns the live map. Values below 0 mean unmatched, and any change the caller makes affects
     * what is drawn.
     */
    public HashMap<Integer, Integer> getResult() {
        return matches;
    }

    public void setOnMatchListener(OnMatchListener listener) {
        this.listener = listener;
    }
}
