package cc.dorrario.mvp.view;

/**
 * Social accounts bound, unbound or shown in their stored state, each by its sns type.
 */
public interface BindSnsView extends SnsLoginView {
    void onSnsBound(int sns);
    void onSnsUnbound(int sns);
    void showBindState(int sns);
}
