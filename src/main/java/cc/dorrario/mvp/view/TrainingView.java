package cc.dorrario.mvp.view;

/**
 * Marker type for the training screen. It adds nothing to IdentifyCodeView.
 */
public interface TrainingView extends IdentifyCodeView {

}
