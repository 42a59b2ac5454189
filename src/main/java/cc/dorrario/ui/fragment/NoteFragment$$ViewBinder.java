/*
 * Generated ButterKnife binder for NoteFragment. bind looks up the two required card views by id
 * and assigns them to the fragment's fields, and unbind sets both fields back to null.
 */
package cc.dorrario.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cc.dorrario.R;

public class NoteFragment$$ViewBinder<T extends NoteFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.note_one, "field 'practiceView'");
    target.practiceView = view;
    view = finder.findRequiredView(source, R.id.note_two, "field 'dietView'");
    target.dietView = view;
  }

  @Override public void unbind(final T target) {
    target.practiceView = null;
    target.dietView = null;
  }
}
