/*
 * Draws a filled shape over a TabLayout that follows the selected tab, and keeps tab and ViewPager
 * selection in step. setupWithTabLayout must run first: it hides the built-in indicator, listens
 * for tab selection and mirrors the layout's scroll. setupWithViewPager then adds page-scroll
 * input. Each selection or scroll event rebuilds the shared path in updatePath and invalidates the
 * view, and onDraw fills that path.
 */
package cc.dorrario.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cc.dorrario.R;

public class ShapeIndicatorView extends View implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    /**
     * Pixels trimmed from each side of a tab when sizing the arch; 15 by default.
     */
    private int inset;
    private int color = Color.GREEN;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Paint paint;
    private boolean curved;
    /**
     * Built lazily and reused between draws; nothing is drawn while it is null or empty.
     */
    private Path path;

    public ShapeIndicatorView(Context context) {
        this(context, null);
    }

    public ShapeIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShapeIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShapeIndicatorView, defStyleAttr, defStyleRes);
        // Attributes are read by index, so these positions must follow the attribute order of the
        // ShapeIndicatorView styleable.
        inset = array.getInteger(0, 15);
        color = array.getColor(1, Color.GREEN);
        array.getInteger(2, 50);
        curved = array.getBoolean(3, true);
        array.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setupWithTabLayout(TabLayout tabLayout) {
        if (this.tabLayout != null) {
        }
        this.tabLayout = tabLayout;
        tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        tabLayout.setOnTabSelectedListener(this);

        tabLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Keeps the shape lined up with the tabs when the strip scrolls; the comparison
                // avoids redundant scrollTo calls.
                if (ShapeIndicatorView.this.tabLayout.getScrollX() != getScrollX()) {
                    ShapeIndicatorView.this.scrollTo(ShapeIndicatorView.this.tabLayout.getScrollX(),
                            ShapeIndicatorView.this.tabLayout.getScrollY());
                }
            }
        });
        ViewCompat.setElevation(this, ViewCompat.getElevation(this.tabLayout));

        for (int i = 0; i < tabLayout.getTabCount(); i ++) {
            // Resource id 0 removes each tab's background.
            getTabView(i).setBackgroundResource(0);
        }
    }

    /**
     * Requires setupWithTabLayout first because it reads the TabLayout's scroll position; a
     * previously attached pager stops reporting to this view.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        scrollTo(tabLayout.getScrollX(), tabLayout.getScrollY());
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    private void drawIndicator(Canvas canvas) {
        if (path != null && !path.isEmpty()) {
            int save = canvas.save();
            canvas.drawPath(path, paint);
            canvas.restoreToCount(save);
        }
    }

    /**
     * Builds the shape for a tab position plus a fraction of the way to the next tab. rectF is the
     * tab narrowed by inset on both sides, running from the TabLayout's top to the tab's bottom
     * less this view's bottom padding.
     */
    private Path updatePath(int position, float percent) {
        RectF rectF = new RectF();
        View targetTab = getTabView(position);
        if (targetTab == null) {
            return null;
        }

        int top = tabLayout.getTop();
        if (percent > 0 && position < (tabLayout.getTabCount() - 1)) {
            View nextTab = getTabView(position + 1);
            // Blends both edges linearly: tab left 0, next left 200 and percent 0.25 give left 50.
            int left = (int) (targetTab.getLeft() * (1 - percent) + nextTab.getLeft() * percent);
            int right = (int) (targetTab.getRight() * (1 - percent) + nextTab.getRight() * percent);
            rectF.set(left + inset, top,  right - inset, targetTab.getBottom() - getPaddingBottom());
        } else {
            rectF.set(targetTab.getLeft() + inset, top, targetTab.getRight() - inset, targetTab.getBottom() - getPaddingBottom());
            // When settled with a pager attached and a path already built, the path from the last
            // scroll frame is kept; an empty rectangle also keeps the current path.
            if (viewPager != null && path != null || rectF.isEmpty()) {
                return path;
            }
        }

        if (path == null) {
            path = new Path();
        }

        // The tab strip's area, widened by the arch width on each side, forms the outer boundary
        // of the shape.
        Rect rect = getTabArea();
        rect.right += rectF.width();
        rect.left -= rectF.width();
        if (curved) {
            path.reset();
            // Runs along the strip's bottom, turns up near the tab's left edge, arcs over the
            // tab's top, comes down the right edge, then returns along the strip's right, top and
            // left edges; the arch reaches 5 pixels past rectF on each side.
            path.moveTo(rect.left, rect.bottom);
            path.lineTo(rectF.left - 20, rect.bottom);
            path.quadTo(rectF.left, rect.bottom, rectF.left - 5, rect.bottom - 15);
            path.lineTo(rectF.left - 5, rectF.top + rectF.width() / 2);
            RectF arcRect = new RectF(rectF.left - 5, rectF.top, rectF.right + 5, rectF.top + rectF.width() + 10);
            path.addArc(arcRect, 180, 180);
            path.lineTo(rectF.right + 5, rect.bottom - 15);
            path.quadTo(rectF.right + 5, rect.bottom, rectF.right + 20, rect.bottom);
            path.lineTo(rect.right, rect.bottom);
            path.lineTo(rect.right, rect.top);
            path.lineTo(rect.left, rect.top);
            path.lineTo(rect.left, rect.bottom);
        } else {
            path.reset();
            // Same outline, but the arch sides sit 35 pixels inside rectF and the arc is a third
            // of the tab width plus 10 tall instead of the full width plus 10.
            path.moveTo(rect.left, rect.bottom);
            path.lineTo(rectF.left + 20, rect.bottom);
            path.quadTo(rectF.left + 40, rect.bottom, rectF.left + 35, rect.bottom - 15);
            path.lineTo(rectF.left + 35, rectF.top + rectF.width() / 6);
            RectF arcRect = new RectF(rectF.left + 35, rectF.top, rectF.right - 35, rectF.top + rectF.width() / 3 + 10);
            path.addArc(arcRect, 180, 180);
            path.lineTo(rectF.right - 35, rect.bottom - 15);
            path.quadTo(rectF.right - 35, rect.bottom, rectF.right - 20, rect.bottom);
            path.lineTo(rect.right, rect.bottom);
            path.lineTo(rect.right, rect.top);
            path.lineTo(rect.left, rect.top);
            path.lineTo(rect.left, rect.bottom);
        }
        return path;
    }

    /**
     * Null when no TabLayout is set; otherwise the first child's hit rect stretched to the
     * TabLayout's top and bottom.
     */
    private Rect getTabArea() {
        View v = null;
        Rect rect = null;
        if (tabLayout != null) {
            v = tabLayout.getChildAt(0);
            rect = new Rect();
            v.getHitRect(rect);
            rect.top = tabLayout.getTop();
            rect.bottom = tabLayout.getBottom();
        }
        return rect;
    }

    /**
     * Tabs are children of the TabLayout's first child; returns null with no TabLayout, no tabs,
     * or a position past the last child.
     */
    private View getTabView(int position) {
        View tab = null;
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            ViewGroup group = (ViewGroup) tabLayout.getChildAt(0);
            if (group != null) {
                tab = group.getChildAt(position);
            }
        }
        return tab;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updatePath(position, positionOffset);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting the tab calls onTabSelected, which finds the pager already on this item and
        // takes its redraw branch.
        if (tabLayout.getSelectedTabPosition() != position) {
            tabLayout.getTabAt(position).select();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moving the pager produces scroll callbacks that slide the shape; otherwise updatePath is
        // asked for the tab at offset 0.
        if (viewPager != null && viewPager.getCurrentItem() != tab.getPosition()) {
            viewPager.setCurrentItem(tab.getPosition());
        } else {
            updatePath(tab.getPosition(), 0);
            invalidate();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
