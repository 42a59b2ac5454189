/*
 * Adds exam info storage to the session progress contract.
 */
package cc.dorrario.training.presenter2;

import cc.dorrario.net.module.common.ExamInfo;

public interface TrainingSession extends TrainingProgress {
    ExamInfo getExamInfo();

    void setExamInfo(ExamInfo examInfo);
}
