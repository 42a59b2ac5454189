/*
 * Connects CaptureActivity's three view fields to views found by id in the given source, and
 * clears them again on unbind. Each lookup passes a description naming the field, used in the
 * error raised when the required view is absent, then casts the view to the field's type.
 */
package cc.dorrario.ui.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.dorrario.R;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class CaptureActivity$$ViewBinder<T extends CaptureActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar_back_image, "field 'backButton'");
    target.backButton = finder.castView(view, R.id.tool_bar_back_image, "field 'backButton'");
    view = finder.findRequiredView(source, R.id.tool_bar_capture, "field 'captureTextView'");
    target.captureTextView = finder.castView(view, R.id.tool_bar_capture, "field 'captureTextView'");
    view = finder.findRequiredView(source, R.id.viewfinder_view, "field 'barcodeScannerView'");
    target.barcodeScannerView = finder.castView(view, R.id.viewfinder_view, "field 'barcodeScannerView'");
  }

  /**
   * Drops the view references so the target no longer holds them after unbinding.
   */
  @Override public void unbind(T target) {
    target.backButton = null;
    target.captureTextView = null;
    target.barcodeScannerView = null;
  }
}
