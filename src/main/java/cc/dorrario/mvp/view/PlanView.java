/*
 * View contract for showing plan data along with its loading and refresh state.
 */
package cc.dorrario.mvp.view;

import cc.dorrario.net.module.response.PlanData;

public interface PlanView extends BaseView {
    void showPlan(PlanData data);
    void setLoading(boolean isLoading);

    boolean isRefreshing();
}
