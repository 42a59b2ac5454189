/*
 * View contract that adds nothing beyond the loading-dialog handling it inherits.
 */
package cc.dorrario.mvp.view;

import cc.dorrario.ui.activity.base.LoadingDialogHandler;

public interface BaseView extends LoadingDialogHandler {

}
