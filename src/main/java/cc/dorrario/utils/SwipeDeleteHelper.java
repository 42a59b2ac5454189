/*
 * Handles horizontal swipes on RecyclerView rows by scrolling the touched row's own content. On
 * each down, onInterceptTouchEvent records the row and its delete width. It claims the gesture
 * once the finger moves sideways past the touch slop and more than vertically. RecyclerView then
 * sends the rest of the gesture to onTouchEvent, which drags the row and finally settles it.
 */
package cc.dorrario.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swiping a row to the left scrolls it to reveal its delete area (as wide as the callback says).
 * On release the row snaps open when more than half is shown, else closed. Touching another row
 * closes the open one.
 */
public class SwipeDeleteHelper implements RecyclerView.OnItemTouchListener {

  public interface SwipeDeleteCallback {
    int getDeleteWidth(RecyclerView.ViewHolder viewHolder);

    RecyclerView.ViewHolder findViewHolder(View child);

    View findChildViewUnder(float x, float y);
  }

  private final SwipeDeleteCallback callback;
  private final int touchSlop;
  private View row;
  private int deleteWidth;
  private int startScroll;
  private float downX, downY;
  private boolean swiping;

  public SwipeDeleteHelper(Context context, SwipeDeleteCallback callback) {
    this.callback = callback;
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    switch (e.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        View child = callback.findChildViewUnder(e.getX(), e.getY());
        // A down on a different row, or on no row, closes the row left open.
        if (row != null && row != child) row.scrollTo(0, 0);
        row = child;
        deleteWidth = row == null ? 0 : callback.getDeleteWidth(callback.findViewHolder(row));
        startScroll = row == null ? 0 : row.getScrollX();
        downX = e.getX();
        downY = e.getY();
        swiping = false;
        break;
      case MotionEvent.ACTION_MOVE:
        float dx = e.getX() - downX;
        // Rows with no delete width never start a swipe; swiping is set only while a row is
        // present, which onTouchEvent relies on.
        if (!swiping && row != null && deleteWidth > 0 && Math.abs(dx) > touchSlop
            && Math.abs(dx) > Math.abs(e.getY() - downY)) {
          swiping = true;
        }
        break;
    }
    return swiping;
  }

  @Override
  public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    switch (e.getActionMasked()) {
      case MotionEvent.ACTION_MOVE:
        // scroll is measured from where the row stood at the down: for an open row 160 wide, a
        // finger moved 40 px right gives 120, clamped to 0..deleteWidth.
        int scroll = (int) (startScroll + downX - e.getX());
        row.scrollTo(Math.max(0, Math.min(deleteWidth, scroll)), 0);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // For deleteWidth 160, a row shown more than 80 px opens fully; otherwise it closes.
        row.scrollTo(row.getScrollX() > deleteWidth / 2 ? deleteWidth : 0, 0);
        swiping = false;
        break;
    }
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
  }
}
