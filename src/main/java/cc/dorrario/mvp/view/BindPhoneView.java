package cc.dorrario.mvp.view;

/**
 * Marker type for the bind phone screen. It adds nothing to IdentifyCodeView.
 */
public interface BindPhoneView extends IdentifyCodeView {

}
