/*
 * Base for the app's activities. It logs every lifecycle callback under the tag
 * activity_life_cycle, keeps the instance in ActivityStack from onCreate until onDestroy, and
 * reports resume, pause and page start/end to MobclickAgent. It also implements
 * LoadingDialogHandler: toasts skip empty text, and every show-dialog overload ends in
 * showProgressDialog(String, boolean, OnCancelListener). That method keeps a single
 * ProgressDialog, which dismissProgressDialog closes and forgets.
 */
package cc.dorrario.ui.activity.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import cc.dorrario.base.ActivityStack;
import cc.dorrario.utils.Logger;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity implements LoadingDialogHandler {
    /**
     * A subclass sets this to true before onResume to skip the page start and end calls; the
     * session-level onResume and onPause reports are still sent.
     */
    public boolean skipPageTrack;
    /**
     * The one dialog this activity shows; null until the first show and null again after
     * dismissProgressDialog.
     */
    private ProgressDialog progressDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logFormat("activity_life_cycle", "%s: %s", getLocalClassName(), "onCreate");
        // Pushed after super.onCreate and removed in onDestroy before super.onDestroy, so the
        // stack holds this activity for its whole created life.
        ActivityStack.getInstance().push(this);
    }

    @Override protected void onStart() {
        super.onStart();
        Logger.logFormat("activity_life_cycle", "%s: %s", getLocalClassName(), "onStart");
    }

    @Override protected void onResume() {
        super.onResume();
        if (!skipPageTrack) {
            // Keyed by the simple class name, the same name onPageEnd uses in onPause, so each
            // start has a matching end.
            MobclickAgent.onPageStart(this.getClass().getSimpleName());
        }
        MobclickAgent.onResume(this);
        Logger.logFormat("activity_life_cycle", "%s: %s", getLocalClassName(), "onResume");
    }

    @Override protected void onPause() {
        super.onPause();
        if (!skipPageTrack) {
            MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        }
        MobclickAgent.onPause(this);
        Logger.logFormat("activity_life_cycle", "%s: %s", getLocalClassName(), "onPause");
    }

    @Override protected void onStop() {
        super.onStop();
        Logger.logFormat("activity_life_cycle", "%s: %s", getLocalClassName(), "onStop");
    }

    @Override protected void onDestroy() {
        Logger.logFormat("activity_life_cycle", "%s: %s", getLocalClassName(), "onDestroy");
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * Returns defaultValue when there are no extras or the key is absent, but a key present with a
     * null value returns null. The cast is unchecked, so a default of another type than the stored
     * value fails with ClassCastException where the result is used, e.g. getExtra("id", 0) on a
     * String extra.
     */
    @SuppressWarnings("unchecked")
    public <T> T getExtra(String key, T defaultValue) {
        T value;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey(key)) {
            value = defaultValue;
        } else {
            value = (T) extras.get(key);
        }
        return value;
    }

    public Toast makeToast(String text, int duration) {
        // Stays null for null or empty text, and showToast checks for that before calling show.
        Toast toast = null;
        if (!TextUtils.isEmpty(text)) {
            toast = Toast.makeText(this, text, duration);
        }
        return toast;
    }

    @Override
    public void showToast(String text) {
        Toast toast = makeToast(text, Toast.LENGTH_SHORT);
        if (toast != null) {
            toast.show();
        }
    }

    @Override public void showToast(int resId) {
        final String text = getString(resId);
        showToast(text);
    }

    @Override public Dialog showLoadingDialog(int resId) {
        return showLoadingDialog(getString(resId));
    }

    @Override public Dialog showLoadingDialog(String message) {
        return showProgressDialog(message, false, null);
    }

    @Override
    public Dialog showProgressDialog(String message, boolean showCancel, DialogInterface.OnCancelListener onCancelListener) {
        // Only one dialog is kept. Reusing it takes this call's message, showCancel and
        // onCancelListener.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, message, true, showCancel, onCancelListener);
            // Set only at creation, but the flag stays on the same dialog when it is reused below,
            // so outside touches never cancel it and only back can, when cancelable.
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            progressDialog.setMessage(message);
            progressDialog.setCancelable(showCancel);
            progressDialog.setOnCancelListener(onCancelListener);
            progressDialog.show();
        }
        return progressDialog;
    }

    @Override
    public Dialog showProgressDialog(int resId, boolean showCancel, DialogInterface.OnCancelListener onCancelListener) {
        return showProgressDialog(getString(resId), showCancel, onCancelListener);
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cleared even when nothing was showing, so the next show call builds a new dialog with
        // ProgressDialog.show.
        progressDialog = null;
    }
}
