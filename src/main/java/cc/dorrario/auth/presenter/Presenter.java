/*
 * Contract for presenters: release the given view when it detaches.
 */
package cc.dorrario.auth.presenter;

import cc.dorrario.mvp.view.BaseView;

public interface Presenter<VIEW extends BaseView> {

    void detachView(VIEW detaching);
}
