/*
 * Copies views from an inflated layout into the view fields of an InjuryStateFragment, and clears
 * those fields again. bind looks up each id through the ButterKnife Finder and casts the result
 * where the field's type is narrower than View. unbind sets every field back to null, so bind must
 * run before the fragment touches these fields and unbind once its view is gone.
 */
package cc.dorrario.ui.fragment.guide;

import butterknife.ButterKnife;

import cc.dorrario.R;

public class InjuryStateFragment$$ViewBinder<T extends InjuryStateFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails with the given field description if the id is not in source, so
        // each of these ids must exist in the layout the fragment inflates.
        target.viceLayout = finder.findRequiredView(source, R.id.item_vice_layout, "field 'viceLayout'");
        target.injuryLayout = finder.findRequiredView(source, R.id.item_injury_layout, "field 'injuryLayout'");

        target.viceContentLayout = finder.findRequiredView(source, R.id.item_vice_content, "field 'viceContentLayout'");
        target.injuryContentLayout = finder.findRequiredView(source, R.id.item_injury_content, "field 'injuryContentLayout'");

        // castView narrows the found View to the field's declared type, here Button; the same
        // field description is passed again so a failed cast names the field.
        target.nextButton = finder.castView(finder.findRequiredView(source, R.id.next_step, "field 'nextButton'"), R.id.next_step, "field 'nextButton'");

        target.fragmentContentView = finder.findRequiredView(source, R.id.fragment_content, "field 'fragmentContentView'");

        target.viceContent = finder.castView(finder.findRequiredView(source, R.id.item_vice_content_layout, "field 'viceContent'"), R.id.item_vice_content_layout, "field 'viceContent'");
        target.injuryContent = finder.castView(finder.findRequiredView(source, R.id.item_injury_content_layout, "field 'injuryContent'"), R.id.item_injury_content_layout, "field 'injuryContent'");

        target.viceSelectionTextView = finder.castView(finder.findRequiredView(source, R.id.item_vice_selection, "field 'viceSelectionTextView'"), R.id.item_vice_selection, "field 'viceSelectionTextView'");
        target.injurySelectionTextView = finder.castView(finder.findRequiredView(source, R.id.item_injury_selection, "field 'injurySelectionTextView'"), R.id.item_injury_selection, "field 'injurySelectionTextView'");

        target.viceScrollView = finder.castView(finder.findRequiredView(source, R.id.item_vice_scroll_view, "field 'viceScrollView'"), R.id.item_vice_scroll_view, "field 'viceScrollView'");
        target.injuryScrollView = finder.castView(finder.findRequiredView(source, R.id.item_injury_scroll_view, "field 'injuryScrollView'"), R.id.item_injury_scroll_view, "field 'injuryScrollView'");

        target.titleTextView = finder.castView(finder.findRequiredView(source, R.id.fragment_title, "field 'titleTextView'"), R.id.fragment_title, "field 'titleTextView'");
    }

    @Override
    public void unbind(T target) {
        // Reached through ButterKnife.unbind in the fragment's onDestroyView; nulling the fields
        // drops the references to the destroyed view tree.
        target.viceLayout = null;
        target.injuryLayout = null;

        target.viceContentLayout = null;
        target.injuryContentLayout = null;

        target.nextButton = null;

        target.fragmentContentView = null;

        target.viceContent = null;
        target.injuryContent = null;

        target.viceSelectionTextView = null;
        target.injurySelectionTextView = null;

        target.viceScrollView = null;
        target.injuryScrollView = null;

        target.titleTextView = null;
    }
}
