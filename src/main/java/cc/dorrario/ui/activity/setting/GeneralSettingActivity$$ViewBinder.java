/*
 * Binds GeneralSettingActivity's cache size, download size and delete size labels and its progress
 * bar by id, and clears them on unbind. Each required lookup carries a field description for the
 * error raised when the view is absent, and each cast matches the field's type, TextView or
 * ProgressBar.
 */
package cc.dorrario.ui.activity.setting;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.dorrario.R;

public class GeneralSettingActivity$$ViewBinder<T extends GeneralSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_clean_cache_num, "field 'cacheNumView'");
    target.cacheNumView = finder.castView(view, R.id.setting_clean_cache_num, "field 'cacheNumView'");
    view = finder.findRequiredView(source, R.id.setting_download_source_num, "field 'downloadNumView'");
    target.downloadNumView = finder.castView(view, R.id.setting_download_source_num, "field 'downloadNumView'");
    view = finder.findRequiredView(source, R.id.setting_delete_source_num, "field 'deleteNumView'");
    target.deleteNumView = finder.castView(view, R.id.setting_delete_source_num, "field 'deleteNumView'");
    view = finder.findRequiredView(source, R.id.setting_download_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.setting_download_progress_bar, "field 'progressBar'");
  }

  /**
   * Runs from the activity's onDestroy through ButterKnife.unbind. After this the fields are null,
   * so later callbacks must not touch them.
   */
  @Override public void unbind(T target) {
    target.cacheNumView = null;
    target.downloadNumView = null;
    target.deleteNumView = null;
    target.progressBar = null;
  }
}
