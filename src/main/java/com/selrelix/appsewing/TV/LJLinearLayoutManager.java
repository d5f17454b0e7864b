/*
 * Auto-scrolls a vertical list downward in small pixel steps on a main-thread timer. A change to
 * the adapter's items captures the RecyclerView, clears the end flag and restarts the timer. Each
 * tick scrolls one step and then re-posts itself, unless paging is off or the interval is
 * negative. Detaching from the window cancels the pending tick.
 */
package com.selrelix.appsewing.TV;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LJLinearLayoutManager extends LinearLayoutManager {

    /**
     * The main looper runs every tick on the UI thread, where the layout and scroll calls are
     * made.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private RecyclerView recyclerView;
    private boolean isPageUp = true;

    public LJLinearLayoutManager(Context context) {
        super(context);
    }

    public LJLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LJLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        // Until this runs, pageUp has no RecyclerView to scroll and only logs a stack trace.
        this.recyclerView = recyclerView;
        setEnd(false);
        startPageUp();
    }

    /**
     * The timer is restarted only on a change from false to true, so setting true again does not
     * post a second tick.
     */
    public void setPageUp(boolean isPageUp) {
        boolean changed = isPageUp != this.isPageUp;
        this.isPageUp = isPageUp;
        if (changed && isPageUp) {
            startPageUp();
        }
    }

    private void startPageUp() {
        handler.removeCallbacks(pageUpRunnable);
        handler.postDelayed(pageUpRunnable, Double.valueOf(getPageUpTime()).longValue());
    }

    private double pageUpTime = 100L;

    public void setPageUpTime(double pageUpTime) {
        this.pageUpTime = pageUpTime;
    }

    /**
     * Zero means 5000 ms. A negative value makes the runnable return without re-posting, which
     * stops paging.
     */
    public double getPageUpTime() {
        if (pageUpTime == 0) {
            return 5000D;
        } else {
            return pageUpTime;
        }
    }

    private Runnable pageUpRunnable = () -> {
        if (getPageUpTime() < 0) {
            return;
        }
        if (!isPageUp) {
            return;
        }
        pageUp();
        startPageUp();
    };

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Paging ends with the list, so the pending step holds neither it nor its screen.
        handler.removeCallbacks(pageUpRunnable);
    }

    /**
     * Running total of pixels scrolled by steps. It is reset only when the end is reached.
     */
    private int slideCountHeight = 0;

    /**
     * Scrolls the list a step down; marks the end once the accumulated distance exceeds the estimated content height.
     */
    private void pageUp() {
        if (recyclerView == null) {
            try {
                throw new Exception("如果要使用翻页功能则不能直接加载数据，应通过notifyDataSetChanged 把数据更新过去");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // A non-vertical orientation is only logged; the step still runs.
        if (getOrientation() != LinearLayoutManager.VERTICAL) {
            try {
                throw new Exception("翻页只暂时只支持垂直翻页，不支持水平翻页。");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Skipping while a scroll or drag is in progress keeps smooth scrolls from stacking.
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }


        if (getItemCount() == 0) {
            return;
        }

        if (getChildCount() == 0) {
            return;
        }


        View mChildView = getChildAt(0);
        RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams) mChildView.getLayoutParams());

        int height = mChildView.getHeight();
        int topMargin = params.topMargin;
        int bottomMargin = params.bottomMargin;
        // Half the first child's outer height, times the item count, is taken as the content
        // height.
        int screenHideHeight = (height + topMargin + bottomMargin) / 2;

        int lastFirstVisiblePosition = findLastVisibleItemPosition() - findFirstVisibleItemPosition();

        // Example: first visible 0, last visible 6 gives 6 / 1.5 = 4 pixels per step.
        int scrollDistance = Double.valueOf(lastFirstVisiblePosition / 1.5).intValue();

        slideCountHeight = slideCountHeight + scrollDistance;

        // Example: a 100 px child with no margins and 20 items gives 50 × 20 = 1000, so the end is
        // marked once 1000 px have accumulated. The timer keeps running, and the next tick starts
        // a fresh count.
        if (screenHideHeight * getItemCount() - slideCountHeight <= 0) {
            slideCountHeight = 0;
            setEnd(true);
            return;
        }


        recyclerView.smoothScrollBy(0, scrollDistance);
    }

    private boolean isEnd;

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

}
