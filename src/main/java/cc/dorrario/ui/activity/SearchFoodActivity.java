/*
 * Keeps two row lists: the search results, refreshed on every edit of the search field, and the
 * meal's chosen foods, which start from the existing check-in when one is loaded and grow with
 * each AddDietEvent. Tapping a result opens AddDietActivity, which reports the chosen amount back
 * over the EventBus rather than as an activity result. On done, all chosen foods are sent in one
 * check-in, created when there is no check-in id and updated otherwise. The energy change returned
 * is the chosen foods' total minus oldEnergy, which loadCheckIn sums from the foods the screen
 * started with.
 */
package cc.dorrario.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.GetDietCheckIn;
import cc.dorrario.net.module.response.GetSearchFoods;
import cc.dorrario.net.module.response.GetShareInfo;
import cc.dorrario.ui.activity.adapter.SearchFoodAdapter;
import cc.dorrario.ui.activity.adapter.SelectedFoodAdapter;
import cc.dorrario.ui.activity.base.ToolbarActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Food check-in of one meal, started by TodayDietRecordActivity for result 1212 with
 * "extra_today_diet_id", "extra_today_diet_meal_id" and "extra_today_diet_check_in_id" (empty
 * when the meal has no check-in yet). Searches foods by name, adds them through AddDietActivity
 * (AddDietEvent), and on done saves the check-in, posts its foods on the bus and returns the
 * check-in id and the energy change.
 */
public class SearchFoodActivity extends ToolbarActivity {

    /**
     * Path parts of every check-in request; checkInId also picks create or update in submit and is
     * the fallback id in the result.
     */
    private String dietId;
    private String mealId;
    private String checkInId;

    /**
     * Rows of the last search, replaced as a whole on each response; a click position is read
     * against this list as last shown.
     */
    private List<SearchFoodItem> results = new ArrayList<>();
    /**
     * Chosen foods, each with its food entry set. The same list object is handed to
     * SelectedFoodAdapter, and each change here is followed by notifyDataSetChanged.
     */
    private List<SearchFoodItem> selected = new ArrayList<>();
    private SearchFoodAdapter resultAdapter;
    private SelectedFoodAdapter selectedAdapter;
    /**
     * Kept as a field so search can hide the list when there are no results.
     */
    private RecyclerView resultView;

    /**
     * Energy of the meal's check-in when this screen opened.
     */
    private int oldEnergy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_food);
        dietId = getIntent().getStringExtra("extra_today_diet_id");
        mealId = getIntent().getStringExtra("extra_today_diet_meal_id");
        checkInId = getIntent().getStringExtra("extra_today_diet_check_in_id");

        resultView = (RecyclerView) findViewById(R.id.search_food_result);
        resultView.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new SearchFoodAdapter(this, results);
        resultAdapter.setOnItemClickListener(new SearchFoodAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SearchFoodActivity.this, AddDietActivity.class);
                // The food id is all AddDietActivity gets here; the chosen food comes back through
                // onEventMainThread, not onActivityResult.
                intent.putExtra("add_diet_food_id", results.get(position).foodId);
                startActivity(intent);
            }
        });
        resultView.setAdapter(resultAdapter);

        RecyclerView selectedView = (RecyclerView) findViewById(R.id.search_food_selected);
        selectedView.setLayoutManager(new LinearLayoutManager(this));
        selectedAdapter = new SelectedFoodAdapter(this, selected);
        selectedView.setAdapter(selectedAdapter);

        ((EditText) findViewById(R.id.search_food_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so typing only spaces clears the results instead of querying the
                // server.
                search(s.toString().trim());
            }
        });
        findViewById(R.id.search_food_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Registered here and unregistered only in onDestroy, so AddDietEvents still reach this
        // screen while AddDietActivity is on top of it.
        EventBus.getDefault().register(this);
        // A meal without a check-in (empty or null id) starts with no chosen foods and oldEnergy
        // 0.
        if (!TextUtils.isEmpty(checkInId)) {
            loadCheckIn();
        }
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView titleView) {
        super.onToolbarReady(toolbar, titleView);
        titleView.setText(R.string.today_add_diet);
    }

    /**
     * Fills the chosen list with the foods already checked in, keeping each entry so submit sends
     * them again, and sums their energy into oldEnergy so submit can report only the difference.
     */
    private void loadCheckIn() {
        ApiClient.getApiService().getDietCheckIn(dietId, mealId, checkInId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<GetDietCheckIn>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(ApiException.messageOf(e));
                    }

                    @Override
                    public void onNext(Response<GetDietCheckIn> response) {
                        // If checkResponse throws, RxJava's subscriber wrapper passes the
                        // exception to onError, which shows its message.
                        ApiException.checkResponse(response);
                        if (response.body() != null && response.body().foods != null) {
                            for (GetDietCheckIn.FoodsEntity food : response.body().foods) {
                                SearchFoodItem item = new SearchFoodItem();
                                item.food = food;
                                item.setName(food.name);
                                selected.add(item);
                                // Each calorie is truncated before adding: foods of 120.7 and 80.5
                                // give oldEnergy 200, not 201. submit truncates the same way, so
                                // unchanged foods cancel out in the energy change.
                                oldEnergy += (int) food.calorie;
                            }
                            selectedAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * An empty query clears and hides the results without a request; any other query makes one
     * searchFoods request per call.
     */
    private void search(String name) {
        if (TextUtils.isEmpty(name)) {
            results.clear();
            resultAdapter.notifyDataSetChanged();
            resultView.setVisibility(View.GONE);
            return;
        }
        ApiClient.getApiService().searchFoods(name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<List<GetSearchFoods>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(ApiException.messageOf(e));
                    }

                    @Override
                    public void onNext(Response<List<GetSearchFoods>> response) {
                        ApiException.checkResponse(response);
                        // Cleared only when the response arrives, so the previous results stay
                        // visible while the request runs.
                        results.clear();
                        if (response.body() != null) {
                            for (GetSearchFoods food : response.body()) {
                                SearchFoodItem item = new SearchFoodItem();
                                item.foodId = food._id;
                                item.setName(food.name);
                                // The detail text becomes the calorie text, which prepare() copies
                                // into the weight column.
                                item.setCalorieText(food.detail);
                                results.add(item);
                            }
                        }
                        resultAdapter.notifyDataSetChanged();
                        resultView.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });
    }

    /**
     * A food chosen in AddDietActivity. Removals (add false) are done by SelectedFoodAdapter
     * on the shared list.
     */
    public void onEventMainThread(AddDietActivity.AddDietEvent event) {
        if (event.add) {
            // The event is turned into the same FoodsEntity shape a loaded check-in has, so submit
            // sends loaded and added foods alike.
            GetDietCheckIn.FoodsEntity food = new GetDietCheckIn.FoodsEntity();
            food._id = event.foodId;
            food.name = event.foodName;
            food.weight = event.weight;
            food.unit = event.unitType;
            food.calorie = event.energy;
            SearchFoodItem item = new SearchFoodItem();
            item.food = food;
            item.setName(event.foodName);
            // The unit name is kept for display only; food.unit holds the unit type that goes into
            // the request.
            item.unit = event.unitName;
            selected.add(item);
            selectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the check-in from the chosen foods, sends it and, on success, returns its id and the
     * energy change to TodayDietRecordActivity.
     */
    private void submit() {
        final GetDietCheckIn checkIn = new GetDietCheckIn();
        checkIn._id = checkInId;
        checkIn.foods = new ArrayList<>();
        int energy = 0;
        for (SearchFoodItem item : selected) {
            // Rows without a food entry are skipped and add neither a food nor energy.
            if (item != null && item.food != null) {
                checkIn.foods.add(item.food);
                energy += (int) item.food.calorie;
            }
        }
        // Example: a meal that started at 200 and now also holds a food of 150.9 gives energy 350
        // and a change of 150; ending with less energy than at the start gives a negative change.
        final int weightChange = energy - oldEnergy;
        // An empty or null id means the meal has no check-in yet, so a new one is posted;
        // otherwise the loaded one is replaced with this list.
        Observable<Response<GetShareInfo>> observable = TextUtils.isEmpty(checkInId)
                ? ApiClient.getApiService().postDietCheckIn(dietId, mealId, checkIn)
                : ApiClient.getApiService().updateDietCheckIn(dietId, mealId, checkIn);
        // Dismissed by onCompleted or onError.
        showLoadingDialog(R.string.str_waiting);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<GetShareInfo>>() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(ApiException.messageOf(e));
                    }

                    @Override
                    public void onNext(Response<GetShareInfo> response) {
                        ApiException.checkResponse(response);
                        // The server's id is used when the body carries a non-empty one; otherwise
                        // the id this screen was opened with is returned.
                        String id = checkInId;
                        if (response.body() != null && !TextUtils.isEmpty(response.body()._id)) {
                            id = response.body()._id;
                        }
                        // TodayDietRecordActivity takes the meal's new foods from the bus
                        EventBus.getDefault().post(checkIn.foods);
                        Intent data = new Intent();
                        data.putExtra("extra_today_diet_check_in_id", id);
                        data.putExtra("extra_today_diet_weight_change", weightChange);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate; after this the screen gets no more AddDietEvents.
        EventBus.getDefault().unregister(this);
    }

    /**
     * One row of a food list: a search result (name and calorie text, shown after prepare()), a
     * chosen food (its check-in entry, shown after update()) or a food of a diary entry.
     */
    public static class SearchFoodItem {
        /**
         * Set only on search results; it is what AddDietActivity receives.
         */
        String foodId;
        /**
         * Set only on chosen foods; submit sends exactly the rows that have it.
         */
        GetDietCheckIn.FoodsEntity food;
        String unit;
        private String name;
        private String calorieText;
        /**
         * Text for the weight column, filled by prepare() or update().
         */
        private String weight;

        public void setName(String name) {
            this.name = name;
        }

        public void setCalorieText(String calorieText) {
            this.calorieText = calorieText;
        }

        /**
         * Shows the calorie text in the weight column.
         */
        public void prepare() {
            weight = calorieText;
        }

        /**
         * Shows the chosen amount, e.g. 1.5 or 150, in the weight column.
         */
        public void update() {
            // Without a food entry, as for a search result, update() acts like prepare().
            if (food == null) {
                weight = calorieText;
            } else if (!TextUtils.isEmpty(food.weightStr)) {
                // A weight string set on the entry takes precedence over the numeric weight.
                weight = food.weightStr;
            } else {
                // 150.0 equals (int) 150.0, so it shows as 150; 1.5 differs from 1, so it shows as
                // 1.5.
                weight = food.weight == (int) food.weight ? String.valueOf((int) food.weight) : String.valueOf(food.weight);
            }
        }

        public String getName() {
            return name;
        }

        public String getWeight() {
            return weight;
        }

        public String getUnit() {
            return unit;
        }
    }
}
