/*
 * Adds a staggered fade-in to the child rows of a group that has just been expanded. The list
 * calls onGroupExpanded on its adapter, which records that group. The final getChildView then
 * wraps every child view of that group that subclasses build in an alpha animation, until the last
 * child is bound. After that, rows bind without animation. Subclasses supply rows and counts only
 * through the two abstract methods.
 */
package cc.dorrario.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose children fade in, one after another, when their group is expanded.
 * Adapters extend AnimatedExpandableAdapter and supply getActualChildView/getActualChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static abstract class AnimatedExpandableAdapter extends BaseExpandableListAdapter {

        /**
         * Group whose children still fade in; -1 means no group is animating.
         */
        private int animatingGroup = -1;

        public abstract View getActualChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getActualChildrenCount(int groupPosition);

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            animatingGroup = groupPosition;
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getActualChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (groupPosition == animatingGroup) {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(200);
                // Each child starts 40 ms after the previous one, so child 3 begins at 120 ms and
                // is fully shown at 320 ms.
                fadeIn.setStartOffset(childPosition * 40L);
                view.startAnimation(fadeIn);
                // Clearing after the last child means rows bound again later, such as while
                // scrolling, appear at once instead of fading again.
                if (isLastChild) {
                    animatingGroup = -1;
                }
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getActualChildrenCount(groupPosition);
        }
    }
}
