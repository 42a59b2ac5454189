/*
 * Loads a food's details by id, lets the user choose a unit and an amount on one of two rulers,
 * and posts the chosen portion as an event before it closes. onCreate starts the request, and
 * handleResponse fills in the name, the nutrition list and a row of unit labels. It then selects
 * the first unit, computes the first weight and energy, and attaches the ruler listeners. Unit
 * clicks and ruler scrolls share selectedUnitIndex, weightValue and gramWeight, and each
 * recomputes energy as calories per 100 grams times gramWeight. The add button reads this shared
 * state and the shown energy into an AddDietEvent posted on the default EventBus.
 */
package cc.dorrario.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.GetSearchFoodDetail;
import cc.dorrario.ui.activity.adapter.NutritionAdapter;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.ui.widget.LittleRulerView;
import cc.dorrario.ui.widget.RulerView;
import cc.dorrario.utils.DisplayUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddDietActivity extends ToolbarActivity {

    @Bind(R.id.diet_add_food_name)
    TextView foodNameTextView;
    @Bind(R.id.diet_add_food_information_view)
    RecyclerView recyclerView;
    @Bind(R.id.diet_add_food_weight)
    TextView weightTextView;
    @Bind(R.id.diet_add_food_unit)
    TextView unitTextView;
    @Bind(R.id.diet_add_food_energy_per_unit)
    TextView energyTextView;
    @Bind(R.id.diet_add_food_selection)
    RulerView rulerView;
    @Bind(R.id.diet_add_food_selection_little)
    LittleRulerView littleRulerView;
    @Bind(R.id.diet_add_food_unit_layout)
    LinearLayout unitLayout;
    @Bind(R.id.diet_add_food_add_button)
    Button addButton;
    @Bind(R.id.error_layout)
    RelativeLayout errorLayout;
    @Bind(R.id.error_text)
    TextView errorText;
    @Bind(R.id.content_layout)
    LinearLayout contentLayout;


    /**
     * Amount in the selected unit. On the whole-step ruler it equals the ruler value, and on the
     * half-step ruler it is half the ruler value.
     */
    private float weightValue;
    /**
     * Grams for the current selection, truncated to int. Only the energy calculation uses it.
     */
    private int gramWeight;
    /**
     * Index into foodDetail.units. The unit clicks, the half-step ruler and the add handler all
     * read it.
     */
    private int selectedUnitIndex;
    /**
     * The unit label currently drawn at full opacity. The other labels stay at 0.5 alpha, and a
     * click dims this one before it brightens the new one.
     */
    private View selectedUnitView;

    /**
     * Null until a successful response. The add handler checks it before it builds the event.
     */
    GetSearchFoodDetail foodDetail;

    /**
     * Kept so onDestroy can cancel the request.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_diet);
        ButterKnife.bind(this);
        // Dismissed in onCompleted or in onError, whichever ends the stream.
        showProgressDialog(R.string.str_loading, false, null);
        // Scales the unit labels from dp to pixels. At density 2, a 50 by 30 label becomes 100 by
        // 60 px.
        float density = DisplayUtils.getDensity(this);
        // Enabled only after a successful response with units, so the add handler never runs
        // before foodDetail and the unit labels exist.
        addButton.setEnabled(false);
        // Id of the food to load, passed by the caller under this extra key.
        String foodId = getIntent().getStringExtra("add_diet_food_id");
        // The request runs on the io scheduler and its results arrive on the main thread, so the
        // handlers below can touch views directly.
        subscription = ApiClient.getApiService().getFoodDetail(foodId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<GetSearchFoodDetail>>() {
            @Override
            public void onCompleted() {
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                // Skips all view work once the screen is closing.
                if (!isFinishing()) {
                    errorLayout.setVisibility(View.VISIBLE);
                    // The server message replaces the layout's default error text only when it is
                    // non-empty.
                    if (!TextUtils.isEmpty(ApiException.messageOf(e))) {
                        errorText.setText(ApiException.messageOf(e));
                    }
                }
            }

            @Override
            public void onNext(Response<GetSearchFoodDetail> detailResponse) {
                handleResponse(detailResponse);
            }

            public void handleResponse(Response<GetSearchFoodDetail> response) {
                if (!isFinishing()) {
                    if (response.isSuccess()) {
                        foodDetail = response.body();
                        foodNameTextView.setText(foodDetail.name);
                        List<GetSearchFoodDetail.NutritionEntity> nutrition = foodDetail.nutrition;
                        // The nutrition list gets an adapter only when entries exist. Otherwise
                        // the RecyclerView stays empty.
                        if (nutrition != null && nutrition.size() > 0) {
                            NutritionAdapter adapter = new NutritionAdapter(AddDietActivity.this, nutrition);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AddDietActivity.this);
                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            recyclerView.setAdapter(adapter);
                        }
                        List<GetSearchFoodDetail.UnitsEntity> units = foodDetail.units;
                        if (units != null && units.size() > 0) {
                            // Creates one label per unit, in list order. unitIndex and entity are
                            // copied into finals so that each click listener keeps its own unit.
                            for (int i = 0; i < units.size(); i++) {
                                final GetSearchFoodDetail.UnitsEntity entity = units.get(i);
                                final int unitIndex = i;
                                final TextView unit = new TextView(AddDietActivity.this);
                                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (50 * density), (int) (30 * density));
                                unit.setLayoutParams(layoutParams);
                                unit.setGravity(Gravity.CENTER);
                                unit.setText(entity.name);
                                unit.setTextSize(18.0F);
                                unit.setTextColor(getResources().getColor(R.color.font_blue));
                                unitLayout.addView(unit);
                                // Only the first label starts selected and at full opacity. Its
                                // setup below matches the click handler, so a change to one must
                                // be made to the other as well.
                                if (i != 0) {
                                    unit.setAlpha(0.5f);
                                } else {
                                    selectedUnitIndex = 0;
                                    selectedUnitView = unit;
                                    unitTextView.setText(entity.name);
                                    // rulerType 0 uses the whole-step ruler, whose value is
                                    // already grams. Any other type uses the half-step ruler,
                                    // whose value counts half units.
                                    if (entity.rulerType == 0) {
                                        littleRulerView.setVisibility(View.INVISIBLE);
                                        rulerView.setVisibility(View.VISIBLE);
                                        int value = rulerView.getValue();
                                        weightTextView.setText(String.valueOf(value));
                                        gramWeight = value;
                                        weightValue = value;
                                    } else {
                                        rulerView.setVisibility(View.INVISIBLE);
                                        littleRulerView.setVisibility(View.VISIBLE);
                                        int halfUnits = littleRulerView.getValue();
                                        // For example, halfUnits 3 gives weightValue 1.5 and the
                                        // text "1.5", while halfUnits 4 goes through integer
                                        // division and shows "2" rather than "2.0".
                                        weightValue = halfUnits / 2.0f;
                                        if (halfUnits % 2 == 0) {
                                            weightTextView.setText(String.valueOf(halfUnits / 2));
                                        } else {
                                            weightTextView.setText(String.valueOf(halfUnits / 2.0f));
                                        }
                                        // Grams are the unit's grams times the number of units. A
                                        // 50 g unit at halfUnits 3 gives (int)(50 × 1.5) = 75.
                                        gramWeight = (int) (foodDetail.units.get(selectedUnitIndex).gram * (halfUnits / 2.0f));
                                    }
                                    // Energy is calories per 100 g scaled to gramWeight and
                                    // truncated. With 200 calories per 100 g and 75 g, this gives
                                    // 150.
                                    energyTextView.setText(String.valueOf((int) (foodDetail.calorie * gramWeight / 100.0f)));
                                }
                                // Marks this label as selected, switches to the ruler its unit
                                // needs, and reads that ruler's current value so weight and energy
                                // match the new unit at once.
                                unit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        selectedUnitIndex = unitIndex;
                                        selectedUnitView.setAlpha(0.5f);
                                        v.setAlpha(1.0f);
                                        selectedUnitView = v;
                                        unitTextView.setText(entity.name);
                                        if (entity.rulerType == 0) {
                                            littleRulerView.setVisibility(View.INVISIBLE);
                                            rulerView.setVisibility(View.VISIBLE);
                                            int value = rulerView.getValue();
                                            weightTextView.setText(String.valueOf(value));
                                            gramWeight = value;
                                            weightValue = value;
                                        } else {
                                            rulerView.setVisibility(View.INVISIBLE);
                                            littleRulerView.setVisibility(View.VISIBLE);
                                            int halfUnits = littleRulerView.getValue();
                                            weightValue = halfUnits / 2.0f;
                                            if (halfUnits % 2 == 0) {
                                                weightTextView.setText(String.valueOf(halfUnits / 2));
                                            } else {
                                                weightTextView.setText(String.valueOf(halfUnits / 2.0f));
                                            }
                                            gramWeight = (int) (foodDetail.units.get(selectedUnitIndex).gram * (halfUnits / 2.0f));
                                        }
                                        energyTextView.setText(String.valueOf((int) (foodDetail.calorie * gramWeight / 100.0f)));
                                    }
                                });
                            }
                        }
                        // The button stays disabled without units, because the add handler looks
                        // up foodDetail.units at selectedUnitIndex.
                        addButton.setEnabled(units != null && units.size() > 0);
                        // Attached only after foodDetail is set, because both listeners read
                        // foodDetail when the ruler moves.
                        initRulerListeners();
                        errorLayout.setVisibility(View.GONE);
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        ApiException.checkResponse(response);
                    }
                }
            }
        });
        // Does nothing until details have loaded. After posting, it closes the screen.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foodDetail != null) {
                    MobclickAgent.onEvent(AddDietActivity.this, "addDiet!");
                    AddDietActivity.AddDietEvent addDietEvent = new AddDietEvent();
                    addDietEvent.add = true;
                    addDietEvent.foodId = foodDetail._id;
                    addDietEvent.foodName = foodDetail.name;
                    // The type of the unit selected at the moment of the click.
                    addDietEvent.unitType = foodDetail.units.get(selectedUnitIndex).type;
                    // Stays 0 if the shown energy text is not a whole number.
                    addDietEvent.energy = 0;
                    try {
                        addDietEvent.energy = Integer.parseInt(energyTextView.getText().toString());
                    } catch (NumberFormatException formatException) {
                        formatException.printStackTrace();
                    }
                    // Weight in the selected unit, not in grams. unitName below names that unit.
                    addDietEvent.weight = weightValue;
                    addDietEvent.unitName = unitTextView.getText().toString();
                    EventBus.getDefault().post(addDietEvent);
                    AddDietActivity.this.finish();
                }
            }
        });
    }


    /**
     * Ruler scrolls update the same shared state as a unit click, so the text, grams and energy
     * always follow the visible ruler.
     */
    private void initRulerListeners() {

        rulerView.setOnScaleListener(new RulerView.OnScaleListener() {
            @Override
            public void onScale(int centerValue) {
                // On this ruler the value is grams, so weight and grams are the same number.
                weightTextView.setText(String.valueOf(centerValue));
                gramWeight = centerValue;
                weightValue = centerValue;
                energyTextView.setText(String.valueOf((int) (foodDetail.calorie * gramWeight / 100.0f)));
            }
        });
        littleRulerView.setOnScaleListener(new LittleRulerView.OnScaleListener() {
            @Override
            public void onScale(int centerValue) {
                // Formats whole units without a decimal and half units with ".5", the same way the
                // unit setup does.
                if (centerValue % 2 == 0) {
                    weightTextView.setText(String.valueOf(centerValue / 2));
                } else {
                    weightTextView.setText(String.valueOf(centerValue / 2.0f));
                }
                weightValue = centerValue / 2.0f;
                // Uses the unit selected at scroll time. The same ruler value therefore gives
                // different grams after a unit switch.
                gramWeight = (int) (foodDetail.units.get(selectedUnitIndex).gram * (centerValue / 2.0f));
                int energy = (int) (foodDetail.calorie * gramWeight / 100.0f);
                energyTextView.setText(String.valueOf(energy));
            }
        });
    }

    @Override
    protected void onToolbarReady(Toolbar toolbar, TextView title) {
        super.onToolbarReady(toolbar, title);
        // Sets the screen title once the base class has prepared the toolbar.
        title.setText(R.string.diet_add_food_title);
    }


    @Override
    protected void onDestroy() {
        // Released first, so a late answer never reaches the views that unbind nulls.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
        // Clears the bound views after the base class has finished its own teardown.
        ButterKnife.unbind(this);
    }


    /**
     * Payload posted when a food is added. energy holds the displayed integer, weight is in the
     * unit named by unitName, and position is never set here.
     */
    public static class AddDietEvent {
        /**
         * Always true for events posted from this screen.
         */
        public boolean add;
        public String foodId;
        public int unitType;
        public String foodName;
        public float energy;
        public float weight;
        public String unitName;
        public int position;
    }


}
