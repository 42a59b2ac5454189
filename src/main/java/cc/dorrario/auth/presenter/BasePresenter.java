/*
 * Holds the view a presenter drives, set in the constructor, and releases it on detach.
 */
package cc.dorrario.auth.presenter;

import cc.dorrario.mvp.view.BaseView;

public abstract class BasePresenter<VIEW extends BaseView> implements Presenter<VIEW> {
    protected VIEW view;

    public BasePresenter(VIEW view) {
        setView(view);
    }



    public VIEW getView(){
        return view;
    }

    public void setView(VIEW view) {
        this.view = view;
    }

    @Override
    public void detachView(VIEW detaching) {
        // Acts on the held view rather than the argument, so the view must still be attached when
        // this runs.
        VIEW attached = view;
        attached.dismissProgressDialog();
        view = null;
    }
}
