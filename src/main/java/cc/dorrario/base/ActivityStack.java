package cc.dorrario.base;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Process-wide registry of activities, kept as a lazily created singleton over a static stack.
 * Callers push and remove activities. finishAll pops and finishes each one, newest first, and
 * leaves the stack empty.
 */
public class ActivityStack {
    private static ActivityStack instance;
    private static Stack<Activity> activities;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * The stack is created on the first push. Before that, every query treats it as empty and size
     * returns 0.
     */
    public void push(Activity activity) {
        if (activities == null) {
            activities = new Stack<>();
        }
        activities.add(activity);
    }

    public void remove(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }

    public void finishActivity(Activity activity) {
        // Skips null and activities that are already finishing, so finish is not called on them
        // again.
        if ((activity != null) && (!activity.isFinishing())) {
            activity.finish();
        }
    }

    public void finishAll() {
        if (activities != null) {
            while (!activities.isEmpty()) {
                finishActivity(activities.pop());
            }
        }
    }

    /**
     * Matches the exact runtime class with equals, so an instance of a subclass of cls does not
     * count.
     */
    public boolean hasActivity(Class<?> cls) {
        if (activities != null) {
            Iterator iterator = activities.iterator();
            while (iterator.hasNext()) {
                if (((Activity) iterator.next()).getClass().equals(cls)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int size() {
        return activities != null ? activities.size() : 0;
    }
}
