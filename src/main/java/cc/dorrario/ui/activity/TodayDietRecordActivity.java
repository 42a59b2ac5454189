/*
 * Shows today's diet record, with target, eaten and remaining energy at the top and one row per
 * meal, each row hosting a DietDailyRecordFragment. onCreate fetches today's diet on an IO thread.
 * bindTodayDiet stores it and fills the totals, and buildMealList inflates the rows, keeping each
 * row's energy label, add button and fragment area in lists indexed by meal. Tapping a row stores
 * its meal in currentMeal and opens SearchFoodActivity. Foods posted on EventBus meanwhile collect
 * in pendingFoods, and a RESULT_OK answer lets applyCheckIn write them into that meal and adjust
 * the totals.
 */
package cc.dorrario.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.GetDietCheckIn;
import cc.dorrario.net.module.response.GetTodayDiet;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.ui.fragment.diet.DietDailyRecordFragment;
import cc.dorrario.ui.fragment.diet.DietHost;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TodayDietRecordActivity extends ToolbarActivity implements DietHost {

    @Bind(R.id.today_target_energy) TextView targetEnergyTextView;
    @Bind(R.id.today_energy) TextView energyTextView;
    @Bind(R.id.today_energy_title) TextView energyTitleTextView;
    @Bind(R.id.today_diet_the_rest_energy) TextView restEnergyTextView;
    @Bind(R.id.action_menu) TextView actionTextView;
    @Bind(R.id.today_diet_list_layout) LinearLayout todayDietListLayout;

    /**
     * Whole-number totals: target and eaten are truncated from the response, and rest is target
     * minus eaten, which may go negative though it is displayed as 0.
     */
    private int targetEnergy;
    private int eatenEnergy;
    private int restEnergy;

    /**
     * Index into todayDiet.meals that the next search result applies to; set by a row click or by
     * setCurrentMeal, read by applyCheckIn.
     */
    private int currentMeal;

    /**
     * Foods received on the bus since the last applied result; applyCheckIn moves them into the
     * current meal and empties the list.
     */
    private List<GetDietCheckIn.FoodsEntity> pendingFoods = new ArrayList<>();

    private GetTodayDiet todayDiet;

    private float contentHeight;
    private ObjectAnimator progressAnimator;

    /**
     * Filled by buildMealList in meal order, so position i of each list belongs to meal i;
     * applyCheckIn checks sizes against currentMeal before reading them.
     */
    private ArrayList<LinearLayout> mealFoodLayouts = new ArrayList<>();
    private ArrayList<TextView> mealAddButtons = new ArrayList<>();
    private ArrayList<TextView> mealEnergyViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_diet_record);
        ButterKnife.bind(this);

        // Registered before the request so posted foods are collected from the start; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        // 获取今日饮食数据
        showLoadingDialog(getString(R.string.str_dialog_downloading));
        ApiClient.getApiService().getTodayDiet()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<GetTodayDiet>>() {

                    @Override
                    public void onNext(Response<GetTodayDiet> responseBodyResponse) {
                        handleResponse(responseBodyResponse);
                    }

                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(ApiException.messageOf(e));
                    }

                    // If checkResponse throws, RxJava's subscriber wrapper routes the exception to
                    // onError, which closes the dialog and shows its message, so bindTodayDiet
                    // runs only after the check passes.
                    public void handleResponse(Response<GetTodayDiet> response) {
                        ApiException.checkResponse(response);
                        if (response != null) {
                            bindTodayDiet(response.body(), true);
                        }
                    }

                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView titleView) {
        super.onToolbarReady(toolbar, titleView);
        titleView.setText(R.string.today_diet_record_title);
    }

    @Override
    public List<GetTodayDiet.MealsEntity.MenuEntity> getMealMenu(int mealIndex) {
        if (todayDiet != null) {
            return todayDiet.meals.get(mealIndex).menu;
        } else {
            return null;
        }
    }

    @Override
    public List<GetTodayDiet.MealsEntity.FoodsEntity> getMealFoods(int mealIndex) {
        if (todayDiet != null) {
            return todayDiet.meals.get(mealIndex).foods;
        } else {
            return null;
        }
    }

    @Override
    public String getMealDetail(int mealIndex) {
        if (todayDiet != null) {
            return todayDiet.meals.get(mealIndex).detail;
        } else {
            return null;
        }
    }

    @Override
    public GetTodayDiet getTodayDiet() {
        return todayDiet;
    }

    @Override
    public void setCurrentMeal(int meal) {
        currentMeal = meal;
    }

    /**
     * Called once per meal row with that row's container id. A meal fragment that the manager
     * restored after the screen was recreated has no view in the new rows, so it is replaced.
     */
    private void showMealFragment(int id, int meal){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(id, createMealFragment(meal));
        // Allowing state loss lets the commit go through even if the network answer arrives after
        // the activity saved its state. The commit is posted, so the row is already attached to
        // todayDietListLayout when the container is looked up.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private Fragment createMealFragment(int meal) {
        DietDailyRecordFragment fragment = new DietDailyRecordFragment();
        Bundle args = new Bundle();
        args.putInt("type", meal);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Example: a target of 1800.7 and an eaten value of 2000 give targetEnergy 1800 and restEnergy
     * -200; the rest label shows 0 and both eaten texts turn red.
     */
    private void bindTodayDiet(GetTodayDiet todayDiet, boolean buildList){
        this.todayDiet = todayDiet;

        targetEnergy = (int)this.todayDiet.shouldEaten;//today_target_energy
        eatenEnergy = (int)this.todayDiet.eaten;
        restEnergy = targetEnergy - eatenEnergy;
        targetEnergyTextView.setText(getString(R.string.str_fm_burn_fat_and_space, targetEnergy));
        energyTextView.setText(getString(R.string.str_fm_burn_fat_and_space, eatenEnergy));
        if (this.todayDiet.eaten > this.todayDiet.shouldEaten) {
            energyTitleTextView.setTextColor(getResources().getColor(R.color.cl_red));
            energyTextView.setTextColor(getResources().getColor(R.color.cl_red));
        }
        restEnergyTextView.setText(""+(restEnergy >= 0? restEnergy : 0));

        if (buildList) {
            buildMealList();
        }
    }

    /**
     * Meal rows are built only when meals is non-empty, but the action button is always set up.
     * Its label depends on type 1, its target on type 0: type 0 opens the general suggestion
     * screen and any other value the suggested-foods screen.
     */
    private void buildMealList() {
        if (todayDiet.meals != null && todayDiet.meals.size() > 0) {

            contentHeight = getResources().getDimension(R.dimen.diet_fragment_content_height);
            progressAnimator = ObjectAnimator.ofFloat(this, "number", contentHeight);
            progressAnimator.setDuration(200);

            for (int i = 0; i < todayDiet.meals.size(); i++) {
                LinearLayout linearLayout = (LinearLayout) View.inflate(this, R.layout.today_diet_list_item, null);
                ((TextView)linearLayout.findViewById(R.id.today_diet_title)).setText(todayDiet.meals.get(i).name);

                // Both values are cast to int, so eaten 350.8 with target 500 reads (350/500
                // followed by the unit).
                TextView energy = linearLayout.findViewById(R.id.today_diet_energy);
                energy.setText("(" + (int)todayDiet.meals.get(i).eaten + "/" + (int)todayDiet.meals.get(i).shouldEaten + "大卡)");
                mealEnergyViews.add(i, energy);

                View addFoodLayout = linearLayout.findViewById(R.id.item_add_food_layout);
                TextView addFoodTextView = linearLayout.findViewById(R.id.add_food_button);

                LinearLayout linearLayoutFragment = linearLayout.findViewById(R.id.today_diet_fragment);
                List<GetTodayDiet.MealsEntity.FoodsEntity> foodsEntities = todayDiet.meals.get(i).foods;
                // A meal without foods gets a zero-height fragment area so its empty fragment
                // takes no space; applyCheckIn reopens the area once foods exist.
                if(null == foodsEntities || 0 == foodsEntities.size()){
                    linearLayoutFragment.getLayoutParams().height = 0;
                    linearLayoutFragment.requestLayout();

                    if(todayDiet != null) {
                        addFoodTextView.setText(todayDiet.type == 1 ? getString(R.string.today_diet_check_in) : getString(R.string.today_add_diet));
                    }
                }else {
                    if(todayDiet != null) {
                        addFoodTextView.setText(todayDiet.type == 1 ? getString(R.string.today_change_diet) : getString(R.string.today_change_food));
                    }
                }

                mealAddButtons.add(i, addFoodTextView);
                mealFoodLayouts.add(i, linearLayoutFragment);

                final int mealIndex = i;
                addFoodLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.item_add_food_layout:
                                MobclickAgent.onEvent(TodayDietRecordActivity.this, "addDiet");

                                // The row's captured index is stored before the extras are read,
                                // so the later RESULT_OK answer for request 1212, checked in
                                // onActivityResult, is applied to this meal.
                                currentMeal = mealIndex;
                                Intent searchFoodIntent = new Intent(TodayDietRecordActivity.this, SearchFoodActivity.class);
                                searchFoodIntent.putExtra("extra_today_diet_id", todayDiet._id);
                                searchFoodIntent.putExtra("extra_today_diet_meal_id", todayDiet.meals.get(currentMeal)._id);
                                searchFoodIntent.putExtra("extra_today_diet_check_in_id", todayDiet.meals.get(currentMeal).checkinId);

                                startActivityForResult(searchFoodIntent, 1212);
                                break;
                            default:
                                break;
                        }

                    }
                });

                // A fresh RelativeLayout inside the row's fragment area is the fragment container;
                // the offset keeps each row's id distinct, e.g. meal 2 uses 10002.
                RelativeLayout relativeLayout = new RelativeLayout(this);
                relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                relativeLayout.setId(10000+i);
                linearLayoutFragment.addView(relativeLayout);

                // container id is derived from the meal index
                showMealFragment(relativeLayout.getId(), i);

                todayDietListLayout.addView(linearLayout);
            }
        }

        actionTextView.setText(todayDiet.type == 1 ? getString(R.string.today_diet_record_title_suggest_food) : getString(R.string.today_diet_record_title_suggest));
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (todayDiet != null) {
                    if(todayDiet.type == 0) {
                        startActivity(new Intent(TodayDietRecordActivity.this, TodayDietSuggestActivity.class));
                    }else{
                        startActivity(new Intent(TodayDietRecordActivity.this, TodayDietSuggestFoodsActivity.class));
                    }
                }
            }
        });
    }

    /**
     * Because the element type is erased at runtime, EventBus delivers any posted List here. A
     * list of another element type throws ClassCastException in the loop, which is caught and
     * logged, keeping the items added before it. Null or empty events change nothing.
     */
    public void onEventMainThread(List<GetDietCheckIn.FoodsEntity> event) {
        if (event != null && event.size() > 0) {
            try {
               for (GetDietCheckIn.FoodsEntity item : event) {
                    pendingFoods.add(item);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With pending foods, the meal's food list is replaced by them and its eaten value becomes
     * their calorie sum. Without them, only the button label returns to its check-in or add text.
     * energy then shifts the day totals separately from that sum.
     */
    private void applyCheckIn(String checkinId, int energy) {
        if (pendingFoods.size() > 0) {
            todayDiet.meals.get(currentMeal).foods.clear();
            int mealEaten = 0;
            for (GetDietCheckIn.FoodsEntity item : pendingFoods) {
                GetTodayDiet.MealsEntity.FoodsEntity foodsEntity = new GetTodayDiet.MealsEntity.FoodsEntity();
                foodsEntity._id = item._id;
                foodsEntity.name = item.name;
                foodsEntity.weight = (int)item.calorie + "大卡";
                todayDiet.meals.get(currentMeal).foods.add(foodsEntity);
                // Example: items of 120.6 and 250.3 calories get weight texts 120 and 250 with the
                // unit, and a meal total of 370, since each value is truncated before summing.
                mealEaten += (int)item.calorie;
            }
            todayDiet.meals.get(currentMeal).eaten = mealEaten;
            if(mealEnergyViews.size() > currentMeal) {
                mealEnergyViews.get(currentMeal).setText("(" + (int) todayDiet.meals.get(currentMeal).eaten + "/" + (int) todayDiet.meals.get(currentMeal).shouldEaten + "大卡)");
            }
            if(mealAddButtons.size() > currentMeal && todayDiet != null) {
                mealAddButtons.get(currentMeal).setText(todayDiet.type == 1 ? getString(R.string.today_change_diet) : getString(R.string.today_change_food));
            }
            pendingFoods.clear();
        }else{
            if(mealAddButtons.size() > currentMeal && todayDiet != null) {
                mealAddButtons.get(currentMeal).setText(todayDiet.type == 1 ? getString(R.string.today_diet_check_in) : getString(R.string.today_add_diet));
            }
        }

        // A null or empty id keeps the meal's existing checkinId, so the next search intent still
        // carries it.
        if (!TextUtils.isEmpty(checkinId)) {
            todayDiet.meals.get(currentMeal).checkinId = checkinId;
        }

        //计算差值
        eatenEnergy += energy;
        // Example: target 1800, eaten 1500, rest 300; energy 400 gives eaten 1900 and rest -100,
        // shown as 0, and the eaten texts turn red. A negative energy lowers eaten and raises
        // rest.
        restEnergy -= energy;
        energyTextView.setText(getString(R.string.str_fm_burn_fat_and_space, eatenEnergy));
        restEnergyTextView.setText(""+ (restEnergy < 0? 0: restEnergy));

        if (eatenEnergy > todayDiet.shouldEaten) {
            energyTitleTextView.setTextColor(getResources().getColor(R.color.cl_red));
            energyTextView.setTextColor(getResources().getColor(R.color.cl_red));
        }

        // Keeps the fragment area in step with the meal's foods: it collapses to zero height when
        // the list is empty, and a collapsed area gets MATCH_PARENT by WRAP_CONTENT params once
        // foods exist. Nonzero heights are left alone.
        if(currentMeal < mealFoodLayouts.size()) {
            List<GetTodayDiet.MealsEntity.FoodsEntity> foodsEntities = todayDiet.meals.get(currentMeal).foods;
            View view = mealFoodLayouts.get(currentMeal);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (null == foodsEntities || 0 == foodsEntities.size()) {
                if (layoutParams.height != 0) {
                    layoutParams.height = 0;
                    view.requestLayout();
                }
            } else {
                if (layoutParams.height == 0) {
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1212 with RESULT_OK is handled; a missing weight-change extra counts as 0,
        // leaving the totals unchanged.
        if (requestCode == 1212) {
            switch (resultCode) {
                case RESULT_OK: {
                    applyCheckIn(data.getStringExtra("extra_today_diet_check_in_id"),
                            data.getIntExtra("extra_today_diet_weight_change", 0));
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the bound views, and the unregister below stops bus delivery to the finished
        // activity.
        ButterKnife.unbind(this);

        EventBus.getDefault().unregister(this);
    }
}
