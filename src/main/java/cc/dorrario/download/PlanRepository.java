/*
 * Keeps the local plan and action tables in step with the server. The fetch methods build RxJava
 * chains that run on the io scheduler. syncPlans requests the plans from a stored begin date up to
 * today, sorts them by date and replaces every stored plan inside one transaction, while loadPlans
 * returns the same data without writing it. Each stored day plan owns action log rows tagged with
 * a section flag and its row id, and an optional extra plan is stored as a second row for the same
 * date. The get*Logs and find* methods read those rows back.
 */
package cc.dorrario.download;

import cc.dorrario.base.AuthPreferences;
import cc.dorrario.db.ColumnKeys;
import cc.dorrario.db.DbManager;
import cc.dorrario.db.entity.Action;
import cc.dorrario.db.entity.ActionLog;
import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.common.ExamInfo;
import cc.dorrario.net.module.response.Empty;
import cc.dorrario.net.module.response.GetActions;
import cc.dorrario.net.module.response.PlanData;
import cc.dorrario.utils.DateUtils;

import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlanRepository {
    /**
     * Set by the constructor and by getInstance; callers reach it only through getInstance.
     */
    private static PlanRepository instance;

    private PlanRepository(){
        instance=this;
    }

    public static PlanRepository getInstance() {
        // Locks on the class so concurrent first calls build only one instance.
        synchronized (PlanRepository.class) {
            if(instance == null){
                instance = new PlanRepository();
            }
        }
        return instance;
    }

    /**
     * Returns the main plan for a date and skips the extra-plan row that shares that date.
     */
    public DayPlan findDayPlan(int date) {
        return Select.from(DayPlan.class)
                .where(new Condition(ColumnKeys.dateColumn).eq(Integer.valueOf(date)))
                .and(Condition.prop(ColumnKeys.isExtraPlanColumn).eq(Integer.valueOf(0))).first();
    }

    /**
     * Emits one PlanData per subscription; the server call, the sorting and the database write all
     * happen on the io scheduler, and callers pick their own observe thread.
     */
    public Observable<PlanData> syncPlans() {
        return Observable.just(DateUtils.currentDay()).subscribeOn(Schedulers.io())
                .flatMap(new Func1<Integer, Observable<Response<PlanData>>>() {
                    @Override
                    public Observable<Response<PlanData>> call(Integer today) {
                        int beginDate = AuthPreferences.getInstance().getInt(AuthPreferences.keyBeginTime, today);
                        // restart the range at today when the stored begin date is outside the last week
                        if(today > beginDate + 6 || beginDate == today
                                || beginDate > today) {
                            // Example: with today 100, a stored 95 stays and the request covers 95
                            // to 100, while a stored 93 (100 > 99) or 101 resets both the range
                            // and the stored value to 100.
                            beginDate = today;
                            AuthPreferences.getInstance().putInt(AuthPreferences.keyBeginTime, today);
                        }
                        return ApiClient.getApiService().getWeekPlans(beginDate, today);
                    }
                })
                .map(new Func1<Response<PlanData>, PlanData>() {
                    @Override
                    public PlanData call(Response<PlanData> resp) {
                        // The response is validated before its body is read.
                        ApiException.checkResponse(resp);
                        PlanData planData = resp.body();
                        // Sorting by date difference gives ascending dates; the list is sorted in
                        // place, so the saved rows and the emitted data share this order.
                        Collections.sort(planData.plans, new Comparator<PlanData.Plan>() {
                            @Override
                            public int compare(PlanData.Plan p0, PlanData.Plan p1) {
                                return p0.date - p1.date;
                            }
                        });
                        // Replaces every stored plan, so the database holds only what this
                        // response contains.
                        savePlans(planData.plans);
                        return planData;
                    }
                });
    }

    /**
     * Same request and stored begin-date update as syncPlans, but the result is returned without
     * touching the plan tables.
     */
    public Observable<PlanData> loadPlans() {
        return Observable.just(DateUtils.currentDay()).subscribeOn(Schedulers.io())
                .flatMap(new Func1<Integer, Observable<Response<PlanData>>>() {
                    @Override
                    public Observable<Response<PlanData>> call(Integer today) {
                        int beginDate = AuthPreferences.getInstance().getInt(AuthPreferences.keyBeginTime, today);
                        if(today > beginDate + 6 || beginDate == today
                                || beginDate > today) {
                            beginDate = today;
                            AuthPreferences.getInstance().putInt(AuthPreferences.keyBeginTime, today);
                        }
                        return ApiClient.getApiService().getWeekPlans(beginDate, today);
                    }
                })
                .map(new Func1<Response<PlanData>, PlanData>() {
                    @Override
                    public PlanData call(Response<PlanData> resp) {
                        ApiException.checkResponse(resp);
                        PlanData planData = resp.body();
                        Collections.sort(planData.plans, new Comparator<PlanData.Plan>() {
                            @Override
                            public int compare(PlanData.Plan p0, PlanData.Plan p1) {
                                return p0.date - p1.date;
                            }
                        });
                        return planData;
                    }
                });
    }

    /**
     * Emits true once the fetched actions are written, including when the list is empty or null
     * and nothing is written.
     */
    public Observable<Boolean> syncActions()
    {
        return ApiClient.getApiService().getActions().subscribeOn(Schedulers.io()).flatMap(new Func1<Response<GetActions>, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> call(Response<GetActions> response)
            {
                ApiException.checkResponse(response);
                GetActions getActions = response.body();
                saveActions(getActions.actions);
                return Observable.just(true);
            }
        });
    }

    /**
     * Upserts by identify: an action whose identify is already stored takes that row's id, so save
     * updates the row instead of adding a duplicate.
     */
    private void saveActions(List<Action> actions)
    {
        if(actions == null || actions.isEmpty())return;
        try{
            DbManager.beginTransaction();
            for(Action action: actions)
            {
                Action existing = Select.from(Action.class)
                        .where(Condition.prop(ColumnKeys.identifyColumn).eq(action.getIdentify())).first();
                if(existing != null)
                {
                    action.setId(existing.getId());
                }
                action.save();
            }
            // Marked successful only after every action is saved; if a save throws, the finally
            // block ends the transaction without the mark.
            DbManager.markTransactionSuccessful();
        }finally {
            DbManager.endTransaction();
        }
    }

    public Observable<ExamInfo> getExamInfo(String actionId){
        // Unlike the other fetches, this one already delivers on the main thread.
        return ApiClient.getApiService().getExam(actionId).subscribeOn(Schedulers.io()).flatMap(new Func1<Response<ExamInfo>, Observable<? extends ExamInfo>>() {
            @Override
            public Observable<? extends ExamInfo> call(Response<ExamInfo> response) {
                ApiException.checkResponse(response);
                return Observable.just(response.body());
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Clears and rewrites all plans in one transaction; each element contributes its train
     * DayPlan.
     */
    private void savePlans(List<PlanData.Plan> plans)
    {
        try{
            DbManager.beginTransaction();
            clearPlans();
            for(PlanData.Plan plan: plans)
            {
                savePlan(plan.train);
            }
            DbManager.markTransactionSuccessful();
        }finally {
            DbManager.endTransaction();
        }
    }

    /**
     * Writes one day plan, its action logs and its optional extra plan. When a row for the date
     * already exists, the new plan takes its id. The old row's logs and old extra plan are then
     * removed before the new ones are written.
     */
    private void savePlan(DayPlan dayPlan) {
        DayPlan existed = Select.from(DayPlan.class)
                .where(new Condition(ColumnKeys.dateColumn).eq(Integer.valueOf(dayPlan.getDate()))).first();
        Long dayPlanId;
        if(existed != null)
        {
            dayPlanId = existed.getId();
            dayPlan.setId(dayPlanId);
            dayPlan.save();

            ActionLog.deleteAll(ActionLog.class, ColumnKeys.dayPlanIdColumn + "=?", String.valueOf(existed.getId()));
            DayPlan extraPlan = existed.getExtraPlan();
            if(extraPlan != null){
                ActionLog.deleteAll(ActionLog.class, ColumnKeys.dayPlanIdColumn + "=?", String.valueOf(extraPlan.getId()));
                extraPlan.delete();
            }
        }else {
            dayPlan.save();
            // The id assigned by this fresh save is the one the action logs below refer to.
            dayPlanId = dayPlan.getId();
        }

        // flags 1310xx belong to the main plan, 655xx to the extra plan
        saveActionLogs(dayPlan.getWarmUp(), dayPlanId, 131073);
        saveActionLogs(dayPlan.getTrain(), dayPlanId, 131074);
        saveActionLogs(dayPlan.getStretch(), dayPlanId, 131076);

        // The extra plan is stored as its own DayPlan row marked extra, with the parent's date and
        // identify, and its logs point at that row's id.
        if(dayPlan.getExtraPlan() != null){
            DayPlan extraPlan = dayPlan.getExtraPlan();
            extraPlan.setIsExtraPlan(true);
            extraPlan.setDate(dayPlan.getDate());
            extraPlan.setIdentify(dayPlan.getIdentify());
            extraPlan.save();
            Long extraPlanId = extraPlan.getId();
            saveActionLogs(extraPlan.getWarmUp(), extraPlanId, 65537);
            saveActionLogs(extraPlan.getTrain(), extraPlanId, 65538);
            saveActionLogs(extraPlan.getStretch(), extraPlanId, 65540);
        }
    }

    /**
     * Tags each log with its owning plan id and section flag; the get*Logs methods read them back
     * with the same flags. A null list is skipped.
     */
    private void saveActionLogs(List<ActionLog> actionLogs, long dayPlanId, int flag){
        if(actionLogs != null){
            for(ActionLog actionLog : actionLogs) {
                actionLog.setDayPlanId(dayPlanId);
                actionLog.setFlag(flag);
                ActionLog.save(actionLog);
            }
        }
    }

    /**
     * After a successful submit, plans are fetched again and stored. Emits true when plan data
     * arrives, and false when the server refuses the submit.
     */
    public Observable<Boolean> submitPlan(String body)
    {
        return ApiClient.getApiService().deleteDayPlan(body).subscribeOn(Schedulers.io())
                .flatMap(new Func1<Response<Empty>, Observable<PlanData>>() {
                    @Override
                    public Observable<PlanData> call(Response<Empty> resp) {
                        // A refused submit emits null, which the next step turns into false; an
                        // error from syncPlans reaches the subscriber as onError instead.
                        if (!resp.isSuccess()) {
                            return Observable.just(null);
                        }
                        return syncPlans();
                    }
                })
                .flatMap(new Func1<PlanData, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(PlanData planData) {
                        return Observable.just(planData != null);
                    }
                });
    }

    /**
     * Each section getter maps the extra flag to the flag its logs were saved with.
     */
    public List<ActionLog> getWarmUpLogs(long dayPlanId, boolean isExtraPlan){
        return queryActionLogs(dayPlanId, isExtraPlan ? 65537 : 131073);
    }

    public List<ActionLog> getTrainLogs(long dayPlanId, boolean isExtraPlan){
        return queryActionLogs(dayPlanId, isExtraPlan ? 65538 : 131074);
    }

    public List<ActionLog> getStretchLogs(long dayPlanId, boolean isExtraPlan){
        return queryActionLogs(dayPlanId, isExtraPlan ? 65540 : 131076);
    }

    /**
     * Counterpart of findDayPlan for the extra-plan row of a date.
     */
    public DayPlan findExtraDayPlan(int date){
        return Select.from(DayPlan.class)
                .where(Condition.prop(ColumnKeys.isExtraPlanColumn).eq(Integer.valueOf(1)))
                .and(Condition.prop(ColumnKeys.dateColumn).eq(Integer.valueOf(date))).first();
    }

    public List<ActionLog> queryActionLogs(long dayPlanId, int flag){
        // Builds the where clause from the plan id and a flag condition produced by DbManager;
        // results come back in ascending row id.
        String conditions = String.format("%s=%d AND " + DbManager.buildFlagClause(ColumnKeys.flagColumn, flag),
                ColumnKeys.dayPlanIdColumn, Long.valueOf(dayPlanId));
        return Select.from(ActionLog.class)
                .where(conditions).orderBy(ColumnKeys.idColumn + " ASC").list();
    }

    /**
     * Deletes the extra plan's logs and row first, then the plan's own logs and row, so no log is
     * left pointing at a removed plan.
     */
    public void deletePlan(DayPlan dayPlan){
        DayPlan extraDayPlan = dayPlan.getExtraPlan();
        if(extraDayPlan != null){
            ActionLog.deleteAll(ActionLog.class, ColumnKeys.dayPlanIdColumn + "=?", String.valueOf(extraDayPlan.getId()));
            extraDayPlan.delete();
        }
        ActionLog.deleteAll(ActionLog.class, ColumnKeys.dayPlanIdColumn + "=?", String.valueOf(dayPlan.getId()));
        dayPlan.delete();
    }

    /**
     * Deletes every DayPlan row through deletePlan inside one transaction, extra rows included.
     */
    public void clearPlans(){
        try {
            DbManager.beginTransaction();
            Iterator<DayPlan> dayPlanIt = DayPlan.findAll(DayPlan.class);
            while(dayPlanIt.hasNext()){
                deletePlan(dayPlanIt.next());
            }
            DbManager.markTransactionSuccessful();
        }finally {
            DbManager.endTransaction();
        }
    }

}
