package cc.dorrario.training.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.common.Exam;
import cc.dorrario.net.module.common.ExamInfo;
import cc.dorrario.training.presenter.impl.ExamSession;
import cc.dorrario.training.presenter2.TrainingItem;
import cc.dorrario.mvp.view.MainScreenView;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ExamPresenter extends TrainPresenter {
    boolean finishRequested;
    boolean syncFailed;

    public ExamPresenter(MainScreenView screenView, Bundle bundle) {
        super(screenView, bundle);
    }

    /**
     * Submits the finished exam to the server. pause() comes first so
     * audio is paused and the model position is saved before the blocking progress dialog appears.
     */
    private void submitExam() {
        pause();

        // Cleared before every attempt, so only the latest submit decides whether resume()
        // retries.
        syncFailed = false;
        view.showProgressDialog(R.string.str_sync_data, false, null);

        final ExamSession session = (ExamSession) model;
        ExamInfo examInfo = session.getExamInfo();
        // The exam info is marked finished and tied to the current day plan before it is sent.
        examInfo.setFinished(true);
        examInfo.setDayPlanId(session.getDayPlan().getIdentify());

        ApiClient.getApiService().createExam(session.getExamInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<ExamInfo>>() {
                    public void onResponse(Response<ExamInfo> response) {
                        if (view != null) {
                            view.dismissProgressDialog();
                        }

                        // This runs before response.body() is read, so an error response goes
                        // through checkResponse() before any body is used.
                        ApiException.checkResponse(response);
                        ExamInfo examInfo = response.body();
                        session.setExamInfo(examInfo);
                        // An index of -1 means no further exam screen. resume() then advances the
                        // step, because finishRequested is set. Any other index shows that exam's
                        // title and description.
                        if (examInfo.getIndex() == -1) {
                            resume();
                        } else {
                            showExamInfo(examInfo.getIndex());
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (view != null) {
                            view.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.dismissProgressDialog();

                            // Code 2052 shows the server's own message and closes cancelled. Every
                            // other failure shows the generic sync-failure toast.
                            int code = ApiException.codeOf(e);
                            if (code == 2052) {
                                String msg = ApiException.messageOf(e);
                                view.showToast(msg);
                                view.finishWithResult(Activity.RESULT_CANCELED, null);
                            } else {
                                view.showToast(R.string.str_sync_failure);
                            }
                        }

                        // Set even when the view is gone, so the next resume() resubmits instead
                        // of advancing.
                        syncFailed = true;
                    }

                    @Override
                    public void onNext(Response<ExamInfo> examInfoResponse) {
                        onResponse(examInfoResponse);
                    }
                });
    }

    @Override
    public void finishTraining() {
        // Set before the submit, so the resume() that follows a successful response advances the
        // step instead of pausing.
        finishRequested = true;
        // While an exam index is still pending, finishing means submitting first. The normal
        // finish runs only once the index is -1.
        if (((ExamSession) model).getExamInfo().getIndex() != -1) {
            submitExam();
        } else {
            super.finishTraining();
        }
    }

    @Override
    public void resume() {
        // Order matters here. A failed sync always retries first. A requested finish advances once
        // and is then cleared. Only otherwise does the normal pause handling run.
        if (syncFailed) {
            submitExam();
        } else if (finishRequested) {
            super.advanceStep();
            finishRequested = false;
        } else {
            super.resume();
        }
    }

    @Override
    public void onFeedback(int rpe) {
        TrainingItem item = model.getCurrentItem();
        item.setFeedback(rpe);
        item.setFinished(true);
        // The feedback dialog is done once feedback arrives, so advanceStep() is not held back by it.
        feedbackShowing = false;
        model.saveItem(item);
        super.advanceStep();
    }

    @Override
    public boolean canPlay(int phase) {
        boolean handled = false;

        switch (phase) {
            // Phases 1 and 4 are consumed. Any other phase redraws the current exam info and is
            // reported as unhandled. After the last round (index -1) there is no exam info left, and
            // the phase goes on as in TrainPresenter.
            case 1:
            case 4:
                handled = true;
                break;

            default:
                if (((ExamSession) model).getExamInfo().getIndex() == -1) {
                    return super.canPlay(phase);
                }
                showExamInfo(((ExamSession) model).getExamInfo().getIndex());
                break;
        }

        return handled;
    }

    @Override
    public void startRest() {
        super.startRest();

        if (isSkipAllowed()) {
            view.setSkipEnabled(true);
        } else {
            view.setSkipEnabled(false);
        }

        TrainingItem currentItem = getCurrentItem();
        // Back stays disabled on an Exam item even when the model allows going back. `|` evaluates
        // both sides.
        boolean isExam = (currentItem instanceof Exam);

        if (!isBackAllowed() | isExam) {
            view.setBackEnabled(false);
        } else {
            view.setBackEnabled(true);
        }
    }

    @Override
    public void onReady() {
        super.onReady();
    }

    @Override
    protected boolean shouldShowFeedback(TrainingItem item) {
        boolean feedbackNeeded = false;
        // This checks the model's current item, not the item passed in.
        TrainingItem trainingItem = model.getCurrentItem();

        if (trainingItem instanceof Exam) {
            Exam exam = (Exam) trainingItem;
            // Feedback is requested only once per Exam: the flag is set here, so later calls
            // return false. It shows a feedback dialog of 7 levels.
            if (!exam.hasFeedback()) {
                exam.setHasFeedback(true);
                feedbackNeeded = true;
                showFeedbackDialog(7);
                return feedbackNeeded;
            }
        }

        return feedbackNeeded;
    }

    @Override
    protected void updateNavigation(TrainingItem item) {
        TrainingItem currentItem = getCurrentItem();
        TrainingItem nextItem = getNextItem();

        // An Exam can be neither skipped nor left backwards. Other items can't skip into an Exam
        // or step back into one, and back is off when there is no previous item.
        if (item instanceof Exam) {
            view.setSkipEnabled(false);
            view.setBackEnabled(false);
        } else {
            view.setSkipEnabled(!(getNextItem() instanceof Exam));
            if (getPreviousItem() == null) {
                view.setBackEnabled(false);
            } else {
                view.setBackEnabled(!(getPreviousItem() instanceof Exam));
            }
        }
    }

    /**
     * index must be a valid position in both exam_desc and exam_title, or the array lookup throws.
     */
    private void showExamInfo(int index) {
        String[] desc = view.getContext().getResources().getStringArray(R.array.exam_desc);
        String[] title = view.getContext().getResources().getStringArray(R.array.exam_title);

        Spanned spanned = Html.fromHtml(desc[index]);
        view.showExamInfo(title[index], spanned);
    }
}
