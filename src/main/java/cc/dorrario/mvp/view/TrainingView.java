package cc.dorrario.mvp.view;

/**
 * Marker type for the training screen. It adds nothing to ExerciseView.
 */
public interface TrainingView extends ExerciseView {

}
