/*
 * Base fragment that inflates the layout named by getLayoutId and logs each lifecycle callback
 * under the fragment's tag or class name. It reports page start and end to analytics unless a
 * subclass sets manualStats. Toast and dialog calls are forwarded to the attached context when
 * that context implements LoadingDialogHandler. Without such a host they do nothing or return
 * null. The argument helpers read typed values out of the arguments Bundle.
 */
package cc.dorrario.ui.fragment.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.dorrario.ui.activity.base.LoadingDialogHandler;
import cc.dorrario.utils.Logger;

import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements LoadingDialogHandler {

    /**
     * When true, onResume and onPause skip the analytics page calls, leaving page tracking to the
     * subclass.
     */
    public boolean manualStats;

    /**
     * Set in onAttach only if the context implements LoadingDialogHandler, and cleared in
     * onDetach. Every delegating method checks it for null.
     */
    private LoadingDialogHandler host;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        Logger.logFormat("fragment_life_cycle", "%s: %s", getLogName(), "onAttach");
        if (context instanceof LoadingDialogHandler) {
            host = (LoadingDialogHandler) context;
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logFormat("fragment_life_cycle", "%s: %s", getLogName(), "onActivityCreated");
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.logFormat("fragment_life_cycle", "%s: %s", getLogName(), "onViewCreated");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Logger.logFormat("fragment_life_cycle", "%s: %s", getLogName(), "onCreateView");
        int id = getLayoutId();
        // The default -1 yields no view, so subclasses must override getLayoutId to get any
        // content.
        return id != -1 ? inflater.inflate(id, container, false) : null;
    }

    protected int getLayoutId() {
        return -1;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logFormat("fragment_life_cycle", "%s: %s", getLogName(), "onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logFormat("fragment_life_cycle", "%s: %s", getLogName(), "onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        // This call is paired with onPageStart in onResume under the same simple class name. Both
        // are skipped together when manualStats is set.
        if (!manualStats)
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        Logger.logFormat("fragment_life_cycle", "%s: %s", getLogName(), "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!manualStats)
            MobclickAgent.onPageStart(getClass().getSimpleName());
        Logger.logFormat("fragment_life_cycle", "%s: %s", getLogName(), "onResume");

    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logFormat("fragment_life_cycle", "%s: %s", getLogName(), "onStop");

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.logFormat("fragment_life_cycle", "%s: %s", getLogName(), "onSaveInstanceState");
    }

    @Override
    public void onDetach() {
        // The host is cleared before detaching, so later toast or dialog calls become no-ops
        // instead of reaching a detached context.
        host = null;
        Logger.logFormat("fragment_life_cycle", "%s: %s", getLogName(), "onDetach");
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        Logger.logFormat("fragment_life_cycle", "%s: %s", getLogName(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.logFormat("fragment_life_cycle", "%s: %s", getLogName(), "onDestroyView");
        super.onDestroyView();

    }

    /**
     * The default is returned only when the key is absent. A key stored with a null value returns
     * null. The unchecked cast means a wrong type surfaces as ClassCastException where the caller
     * uses the result.
     */
    public <T> T getArgumentOr(String name, T defaultValue) {
        Bundle args = getArguments();
        if (args != null && args.containsKey(name)) {
            return (T) args.get(name);
        } else {
            return defaultValue;
        }
    }

    /**
     * Same lookup as getArgumentOr with a null default. Callers assigning the result to a
     * primitive need the key present.
     */
    public <T> T getArgument(String name) {
        Bundle args = getArguments();
        if (args != null && args.containsKey(name)) {
            return (T) args.get(name);
        } else {
            return null;
        }
    }

    private String getLogName() {
        // The fragment tag is preferred so that several instances of one class can be told apart
        // in the log.
        return getTag() != null ? getTag() : this.getClass().getSimpleName();
    }

    @Override
    public void showToast(String message) {
        // Silently dropped when no host is attached.
        if (host != null)
            host.showToast(message);
    }

    @Override
    public void showToast(int res) {
        if (host != null)
            host.showToast(res);
    }

    @Override
    public Dialog showLoadingDialog(int res) {
        // Returns null when no host is attached, so callers must not assume a dialog exists.
        return host != null ? host.showLoadingDialog(res) : null;
    }

    @Override
    public Dialog showLoadingDialog(String message) {
        return host != null ? host.showLoadingDialog(message) : null;
    }

    @Override
    public Dialog showProgressDialog(String title, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return host != null ? host.showProgressDialog(title, cancelable, cancelListener) : null;
    }

    @Override
    public Dialog showProgressDialog(int titleId, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return host != null ? host.showProgressDialog(titleId, cancelable, cancelListener) : null;
    }

    @Override
    public void dismissProgressDialog() {
        // The call goes to the host, which decides which dialog, if any, to dismiss.
        if (host != null)
            host.dismissProgressDialog();
    }


}
