/*
 * Draws one dot per page of a bound ViewPager and fills the dot of the current page. Binding
 * through setViewPager makes this view a page-change listener of the pager. onPageSelected then
 * moves mCurrentPage and redraws, while scroll callbacks are only passed on to the listener set
 * with setOnPageChangeListener. The page count is read from the pager's adapter on every measure
 * and draw, so notifyDataSetChanged must be called after the adapter changes. setViewPager throws
 * for a pager without an adapter, and setCurrentItem throws before any pager is bound.
 */
package com.synemex.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of circles, one per page of the bound ViewPager. Every page is drawn in the page colour with
 * an outline in the fill colour, and the current page is drawn filled with the fill colour.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Outer radius of each dot in pixels; the constructor sets 4dp, e.g. 8px at density 2, and
     * both measuring and drawing scale with it.
     */
    private float mRadius;
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Outline paint; its width (1dp from the constructor) also shrinks the page dots, so the
     * outline stays within mRadius.
     */
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private OnPageChangeListener mListener;
    /**
     * Index of the filled dot, set both by setCurrentItem and by onPageSelected.
     */
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(Color.WHITE);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
        mPaintStroke.setColor(Color.DKGRAY);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.DKGRAY);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        // The measured size depends on the radius, so a layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Colour of the current page's circle and of every circle's outline.
     */
    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        mPaintStroke.setColor(fillColor);
        invalidate();
    }

    /**
     * Colour inside the circles of the pages that are not current.
     */
    public void setPageColor(int pageColor) {
        mPaintPageFill.setColor(pageColor);
        invalidate();
    }

    private int getPageCount() {
        // Without a bound pager or adapter the count is 0, so onDraw draws nothing and onMeasure
        // reserves only padding.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Centres are three radii apart, so neighbouring circles have one radius of space between
        // them. The row is centred in the view.
        float step = mRadius * 3;
        float rowWidth = (count - 1) * step;
        // With r=8, three pages and a 100px wide view without padding, step is 24 and rowWidth is
        // 48, so the centres fall at 26, 50 and 74.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Page dots are half a stroke smaller, so the outline's outer edge lands on mRadius: with
        // r=8 and a 2px stroke they get radius 7, and the stroke spans 6 to 8.
        float pageRadius = mRadius - mPaintStroke.getStrokeWidth() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            canvas.drawCircle(cx, cy, pageRadius, mPaintPageFill);
            canvas.drawCircle(cx, cy, pageRadius, mPaintStroke);
        }
        // Drawn last and at full radius, the current dot covers its page dot and its outline.
        canvas.drawCircle(left + mCurrentPage * step, cy, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Width is 2r per dot plus r between neighbours, the same extent onDraw uses; with r=8 and
        // three pages that is 64, plus 1 because the cast drops the fraction.
        int width = (int) (getPaddingLeft() + getPaddingRight()
                + (count > 0 ? (count * 2 * mRadius + (count - 1) * mRadius) : 0) + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        // resolveSize lets an exact or tighter parent limit override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager returns here, so this view never listens to that pager twice.
        if (mViewPager == view) {
            return;
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (mViewPager != null) {
            // The previous pager stops reporting to this view before the new one is hooked up.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // mCurrentPage is set directly as well as through onPageSelected, so the dot follows even
        // when the pager sends no selection callback.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The adapter's count may have changed, so size and dots are computed again.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll offsets are only forwarded; the filled dot jumps on selection rather than
        // sliding.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
