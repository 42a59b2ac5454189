package cc.dorrario.ui.activity.base;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Toast and progress dialog operations a screen offers. BaseActivity implements them with a single
 * shared progress dialog.
 */
public interface LoadingDialogHandler {

    void showToast(String text);

    void showToast(int resId);

    /**
     * Shows a non-cancelable progress dialog with the text of the string resource.
     */
    Dialog showLoadingDialog(int resId);

    Dialog showLoadingDialog(String message);


    /**
     * Show a progress dialog.
     *
     * @param message          the message to display.
     * @param showCancel       Can be canceled or not.
     * @param onCancelListener the listener called when the dialog is canceled.
     * @return dialog instance
     */
    Dialog showProgressDialog(String message, boolean showCancel, DialogInterface.OnCancelListener onCancelListener);

    /**
     * Show a progress dialog.
     *
     * @param messageResId string resource id of the message to display.
     * @param showCancel   Can be canceled or not.
     * @return dialog instance
     * @see #showProgressDialog(String, boolean, DialogInterface.OnCancelListener)
     */
    Dialog showProgressDialog(int messageResId, boolean showCancel, DialogInterface.OnCancelListener onCancelListener);


    /**
     * Dismiss progress dialog.
     * Ignore if there are no progress dialog exists.
     */
    void dismissProgressDialog();
}
