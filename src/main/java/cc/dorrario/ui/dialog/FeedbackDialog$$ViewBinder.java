/*
 * Wires the feedback dialog's level name and description text views into its fields from the
 * source, failing with the quoted field name if either id is absent. unbind nulls both fields
 * again.
 */
package cc.dorrario.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import cc.dorrario.R;

public class FeedbackDialog$$ViewBinder<T extends cc.dorrario.ui.dialog.FeedbackDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_feedback_level_name, "field 'mLevelNameView'");
    target.mLevelNameView = finder.castView(view, R.id.tv_feedback_level_name, "field 'mLevelNameView'");
    view = finder.findRequiredView(source, R.id.tv_feedback_level_desc, "field 'mLevelDescView'");
    target.mLevelDescView = finder.castView(view, R.id.tv_feedback_level_desc, "field 'mLevelDescView'");
  }

  @Override public void unbind(T target) {
    target.mLevelNameView = null;
    target.mLevelDescView = null;
  }
}
