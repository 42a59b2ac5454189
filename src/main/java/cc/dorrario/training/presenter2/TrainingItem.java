/*
 * One entry of a session: repetition and break progress with their targets, its action, a group
 * number and integer flags, plus setters used as progress is recorded.
 */
package cc.dorrario.training.presenter2;

import cc.dorrario.db.entity.Action;

public interface TrainingItem {
    int getCount();

    void setCount(int newCount);

    boolean isFinished();

    void setFinished(boolean b);

    void setFeedback(int feedback);

    int getBreakTime();

    int getTargetCount();

    int getLength();

    Action getAction();

    int getGroup();

    boolean hasFlag(int flag);

    int getTargetBreakTime();

    void setBreakTime(int breakTime);
}
