/*
 * Assigns QRActivity's back button field and sends clicks on three views (the back button, the
 * scan view and the capture view) to the activity's click method. Each click goes through a
 * DebouncingOnClickListener. Unbind clears only the one field, since the other two views are never
 * stored.
 */
package cc.dorrario.ui.activity.setting;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cc.dorrario.R;

public class QRActivity$$ViewBinder<T extends QRActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar_back_image, "field 'backButton' and method 'click'");
    target.backButton = finder.<ImageView>castView(view, R.id.tool_bar_back_image, "field 'backButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.click(v);
      }
    });
    // For these ids only a click listener is set; no field receives the view.
    view = finder.findRequiredView(source, R.id.activity_qr_scan, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.click(v);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_qr_capture, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.click(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.backButton = null;
  }
}
