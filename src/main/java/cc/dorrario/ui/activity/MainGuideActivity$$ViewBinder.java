/*
 * Butter Knife binder for MainGuideActivity: bind finds the progress image and video avatar by id
 * and casts each into its field; unbind nulls both.
 */
package cc.dorrario.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import cc.dorrario.R;

public class MainGuideActivity$$ViewBinder<T extends MainGuideActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent; the quoted field name only labels that error.
    view = finder.findRequiredView(source, R.id.guide_progress, "field 'progressImageView'");
    target.progressImageView = finder.castView(view, R.id.guide_progress, "field 'progressImageView'");
    view = finder.findRequiredView(source, R.id.guide_avatar, "field 'mVideoAvatar'");
    target.mVideoAvatar = finder.castView(view, R.id.guide_avatar, "field 'mVideoAvatar'");
  }

  @Override public void unbind(T target) {
    target.progressImageView = null;
    target.mVideoAvatar = null;
  }
}
