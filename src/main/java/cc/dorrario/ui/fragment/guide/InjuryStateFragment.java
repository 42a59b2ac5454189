/*
 * Shows two collapsible lists of choices, bad habits and injuries, built from string arrays as
 * two-cell rows, and records the chosen item indices. Header clicks animate panel heights, with
 * expandedView and the two computed heights shared between buildSelectionRows, the post-layout
 * clamp and animateContent. The next button copies the choices into the host's Profile, may show a
 * notice first, then posts to the API and opens PlanReportActivity with the returned report.
 * onAttach must run before onActivityCreated, which needs the host, the bound views and the built
 * rows.
 */
package cc.dorrario.ui.fragment.guide;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.dorrario.R;
import cc.dorrario.db.entity.Position;
import cc.dorrario.db.entity.Profile;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.request.PostBasic;
import cc.dorrario.net.module.request.PostProfile;
import cc.dorrario.net.module.response.GetReport;
import cc.dorrario.net.module.response.Status;
import cc.dorrario.ui.activity.PlanReportActivity;
import cc.dorrario.ui.dialog.MessageDialog;
import cc.dorrario.ui.fragment.base.BaseFragment;
import cc.dorrario.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 运动损伤及不良生活习惯Fragment
 */
public class InjuryStateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Header rows of the two panels; their clicks land in onClick and animate the matching content
     * panel.
     */
    @Bind(R.id.item_vice_layout)
    View viceLayout;
    @Bind(R.id.item_injury_layout)
    View injuryLayout;

    /**
     * Panels whose layout height animateContent changes between 0 and the computed content height.
     */
    @Bind(R.id.item_vice_content)
    View viceContentLayout;
    @Bind(R.id.item_injury_content)
    View injuryContentLayout;

    @Bind(R.id.next_step)
    Button nextButton;

    @Bind(R.id.fragment_content)
    View fragmentContentView;

    /**
     * buildSelectionRows appends one inflated row of two choice cells per pair of items into
     * these.
     */
    @Bind(R.id.item_vice_content_layout)
    LinearLayout viceContent;
    @Bind(R.id.item_injury_content_layout)
    LinearLayout injuryContent;

    /**
     * Summary texts: the not-chosen string and enabled when the count is zero, otherwise the count
     * with a 项 suffix and disabled.
     */
    @Bind(R.id.item_vice_selection)
    TextView viceSelectionTextView;
    @Bind(R.id.item_injury_selection)
    TextView injurySelectionTextView;

    @Bind(R.id.item_vice_scroll_view)
    ScrollView viceScrollView;
    @Bind(R.id.item_injury_scroll_view)
    ScrollView injuryScrollView;

    @Bind(R.id.fragment_title)
    TextView titleTextView;

    /**
     * The host activity, cast in onAttach; it supplies the Profile, the PostBasic request and
     * whether a plan is being modified.
     */
    private GuideHost callback;
    /**
     * Read from the host in onActivityCreated and again whenever the fragment is shown;
     * confirmSelections writes the choices into it.
     */
    private Profile profile;

    /**
     * A fresh animator is built on each header click; animateContent turns its animated values
     * into panel heights.
     */
    private ObjectAnimator viceAnimator;
    private ObjectAnimator injuryAnimator;

    /**
     * The content panel currently open, or null when both are closed; animateContent uses it to
     * pick the panel to shrink and switches it when an animation ends.
     */
    private View expandedView;
    /**
     * Full open height of each panel in pixels, set by buildSelectionRows and possibly lowered
     * once the content area has been measured.
     */
    private float viceContentHeight;
    private float injuryContentHeight;

    /**
     * Number of cells currently selected in each list; drives the summary text.
     */
    private int viceSelectedCount;
    private int injurySelectedCount;

    /**
     * One slot per item in string-array order: -1 when not chosen, otherwise the item's own index.
     * buildSelectionRows sizes these before the click listeners use set, so those calls stay in
     * range.
     */
    private List<Integer> viceSelections = new ArrayList<>();
    private List<Integer> injurySelections = new ArrayList<>();

    /**
     * Body of the last successful plan response, passed on to PlanReportActivity.
     */
    private GetReport report;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement GuideHost.
        callback = (GuideHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_injury_state, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the @Bind fields; onActivityCreated depends on them being set.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null and must not be used.
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleTextView.setText(getString(R.string.guide_injury_title));
        // buildSelectionRows must run before the post below, which compares against the heights it
        // computes.
        profile = callback.getProfile();
        buildSelectionRows();
        // The vice panel counts as open from the start, so the first vice header click closes it
        // and the first injury click swaps to injury.
        expandedView = viceContentLayout;
        viceLayout.setOnClickListener(this);
        injuryLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Space taken by the two header rows, two times guide_item_height.
        final float offset = getResources().getDimensionPixelOffset(R.dimen.guide_item_height) * 2;
        // Limit the content heights to the space left below the two headers
        fragmentContentView.post(new Runnable() {
            @Override
            public void run() {
                // post defers this until after layout, so getHeight returns the measured size
                // instead of 0.
                int contentHeight = fragmentContentView.getHeight();
                // E.g. content 1000 px with headers 2 × 120 = 240 px leaves 760: a panel needing
                // 900 is capped to 760 and scrolls, one needing 600 keeps its height and hides its
                // scroll bar.
                if (contentHeight - offset < viceContentHeight) {
                    viceContentHeight = contentHeight - offset;
                    // Only the vice panel's layout height is set here because it is the one
                    // treated as open; the injury height is applied by its animation.
                    viceContentLayout.getLayoutParams().height = (int) viceContentHeight;
                    viceContentLayout.requestLayout();
                } else {
                    viceScrollView.setVerticalScrollBarEnabled(false);
                }
                if (contentHeight - offset < injuryContentHeight) {
                    injuryContentHeight = contentHeight - offset;
                } else {
                    injuryScrollView.setVerticalScrollBarEnabled(false);
                }
            }
        });
    }

    /**
     * Returns null when position has no slot yet, which is the case for the hidden second cell of
     * an odd-length list; that cell then has no click action.
     */
    private View.OnClickListener createViceListener(final int position) {
        if (position > viceSelections.size() - 1) {
            return null;
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cell's selected state decides the toggle; e.g. clicking cell 3 twice sets
                // slot 3 to 3 and then back to -1, with the count rising then falling.
                if (v.isSelected()) {
                    v.setSelected(false);
                    viceSelectedCount--;
                    viceSelections.set(position, -1);
                } else {
                    v.setSelected(true);
                    viceSelectedCount++;
                    viceSelections.set(position, position);
                }
                if (viceSelectedCount == 0) {
                    viceSelectionTextView.setText(getString(R.string.guide_text_not_choose));
                    viceSelectionTextView.setEnabled(true);
                } else {
                    // E.g. two chosen cells show 2项.
                    viceSelectionTextView.setText(viceSelectedCount + "项");
                    viceSelectionTextView.setEnabled(false);
                }
            }
        };
    }

    /**
     * Same scheme as createViceListener, applied to the injury slots, count and summary text.
     */
    private View.OnClickListener createInjuryListener(final int position) {
        if (position > injurySelections.size() - 1) {
            return null;
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    v.setSelected(false);
                    injurySelectedCount--;
                    injurySelections.set(position, -1);
                } else {
                    v.setSelected(true);
                    injurySelectedCount++;
                    injurySelections.set(position, position);
                }
                if (injurySelectedCount == 0) {
                    injurySelectionTextView.setText(getString(R.string.guide_text_not_choose));
                    injurySelectionTextView.setEnabled(true);
                } else {
                    injurySelectionTextView.setText(injurySelectedCount + "项");
                    injurySelectionTextView.setEnabled(false);
                }
            }
        };
    }

    /**
     * Lays each array out two items per row, so n items give n/2 + n%2 rows; e.g. 5 items give 2 +
     * 1 = 3 rows, the last with its second cell hidden.
     */
    private void buildSelectionRows() {
        String[] viceItems = getResources().getStringArray(R.array.guide_vice_item);
        String[] injuryItems = getResources().getStringArray(R.array.guide_injury_item);

        for (int i = 0; i < viceItems.length / 2 + viceItems.length % 2; i++) {
            LinearLayout item = (LinearLayout) View.inflate(getContext(), R.layout.fragment_guide_content_more_choice_item, null);
            View first = item.findViewById(R.id.selection_layout_first);
            View second = item.findViewById(R.id.selection_layout_second);
            TextView titleFirst = (TextView) item.findViewById(R.id.selection_title_first);
            TextView titleSecond = (TextView) item.findViewById(R.id.selection_title_second);
            int firstIndex = i * 2;
            int secondIndex = i * 2 + 1;
            // The slot is added before the listeners are created so createViceListener finds a
            // valid position for this cell.
            viceSelections.add(-1);//不良习惯未被选择
            titleFirst.setText(viceItems[firstIndex]);
            if (secondIndex > viceItems.length - 1) {
                // INVISIBLE keeps the empty cell's space in the row, unlike GONE, so the first
                // cell keeps its column width.
                second.setVisibility(View.INVISIBLE);
            } else {
                viceSelections.add(-1);
                titleSecond.setText(viceItems[secondIndex]);
            }
            first.setOnClickListener(createViceListener(firstIndex));
            second.setOnClickListener(createViceListener(secondIndex));
            viceContent.addView(item);
        }

        for (int i = 0; i < injuryItems.length / 2 + injuryItems.length % 2; i++) {
            LinearLayout item = (LinearLayout) View.inflate(getContext(), R.layout.fragment_guide_content_more_choice_item, null);
            View first = item.findViewById(R.id.selection_layout_first);
            View second = item.findViewById(R.id.selection_layout_second);
            TextView titleFirst = (TextView) item.findViewById(R.id.selection_title_first);
            TextView titleSecond = (TextView) item.findViewById(R.id.selection_title_second);
            int firstIndex = i * 2;
            int secondIndex = i * 2 + 1;
            titleFirst.setText(injuryItems[firstIndex]);
            // Slots are added in array order, which confirmSelections relies on when it indexes
            // injuryItems by slot.
            injurySelections.add(-1);//运动损伤未被选择
            if (secondIndex > injuryItems.length - 1) {
                second.setVisibility(View.INVISIBLE);
            } else {
                injurySelections.add(-1);
                titleSecond.setText(injuryItems[secondIndex]);
            }
            first.setOnClickListener(createInjuryListener(firstIndex));
            second.setOnClickListener(createInjuryListener(secondIndex));
            injuryContent.addView(item);
        }

        // Open height = rows × single-line row height + realHeight + 1 dp; e.g. 3 rows of 100 px,
        // a 2 px realHeight and 1 dp = 3 px gives 305 px.
        float itemHeight = getResources().getDimensionPixelOffset(R.dimen.guide_item_item_single_line_height);
        float realHeight = getResources().getDimension(R.dimen.guide_item_line_real_height);
        viceContentHeight = (viceItems.length / 2 + viceItems.length % 2) * itemHeight + realHeight + DisplayUtils.dpToPx(getContext(), 1);
        injuryContentHeight = (injuryItems.length / 2 + injuryItems.length % 2) * itemHeight + realHeight + DisplayUtils.dpToPx(getContext(), 1);
    }

    @Override
    public void onClick(View v) {
        // Header clicks disable both headers until the animation ends, so a second animation
        // cannot start on top of a running one.
        switch (v.getId()) {
            case R.id.item_vice_layout:
                setChoiceEnabled(false);
                // The animated value rises toward viceContentHeight; animateContent maps each
                // value onto the heights of this panel and of the open one.
                viceAnimator = ObjectAnimator.ofFloat(this, "number", viceContentHeight);
                viceAnimator.setDuration(200);
                animateContent(viceAnimator, v, viceContentLayout, viceContentHeight);
                viceAnimator.start();
                break;
            case R.id.item_injury_layout:
                setChoiceEnabled(false);
                injuryAnimator = ObjectAnimator.ofFloat(this, "number", injuryContentHeight);
                injuryAnimator.setDuration(200);
                animateContent(injuryAnimator, v, injuryContentLayout, injuryContentHeight);
                injuryAnimator.start();
                break;
            case R.id.next_step:
                // confirmSelections saves the choices into the profile and leads to the submit
                // step.
                confirmSelections();
                break;
        }
    }

    /**
     * When a plan is being modified, asks a yes/no question and posts the profile with true for
     * yes and false for no. Otherwise it posts the basic data first and then the profile, and
     * opens the report on success.
     */
    private void submitProfile() {
        final PostBasic postBasic = callback.getPostBasic();
        if (callback.isModifyPlan()) {
            MessageDialog dialog = new MessageDialog(getActivity(), R.style.CustomDialogTheme);
            dialog.setTitle(getString(R.string.dialog_title_notice));
            dialog.setMessage(getString(R.string.str_skip_test_chapter), true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setPositiveButton(R.string.dialog_positive_button_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PostProfile postProfile = new PostProfile(profile, true);
                    normalizePositions(postProfile);
                    requestPlan(postProfile);
                }
            });
            dialog.setNegativeButton(getString(R.string.dialog_negative_button_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PostProfile postProfile = new PostProfile(profile, false);
                    normalizePositions(postProfile);
                    requestPlan(postProfile);
                }
            });
            dialog.show();
        } else {
            showLoadingDialog("正在为你生成方案");
            // Both requests run on the io scheduler; observeOn below delivers the callbacks on the
            // main thread so they can touch views.
            ApiClient.getApiService().postBasic(postBasic).subscribeOn(Schedulers.io())
                    .flatMap(new Func1<Response<Status>, Observable<Response<GetReport>>>() {
                        @Override
                        public Observable<Response<GetReport>> call(Response<Status> response) {
                            // A failed basic post still goes on to the profile post when its
                            // parsed error code is 2044; any other failure becomes an ApiException
                            // that reaches onError.
                            if (response.isSuccess() || ApiClient.parseError(response).getCode() == 2044) {
                                PostProfile postProfile = new PostProfile(profile, false);
                                normalizePositions(postProfile);
                                return ApiClient.getApiService().postProfile(postProfile);
                            }
                            return Observable.error(ApiException.fromError(ApiClient.parseError(response)));
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response<GetReport>>() {
                        @Override
                        public void onCompleted() {
                            // Both onCompleted and onError re-enable the next button and close the
                            // loading dialog.
                            nextButton.setEnabled(true);
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            nextButton.setEnabled(true);
                            showToast(ApiException.messageOf(e));
                            dismissProgressDialog();
                        }

                        @Override
                        public void onNext(Response<GetReport> response) {
                            // On success the report is put in the bundle under extra_plan_report
                            // and the host activity is finished, so going back does not return to
                            // this step.
                            if (response.isSuccess()) {
                                report = response.body();
                                Intent intent = new Intent(getActivity(), PlanReportActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("extra_plan_report", report);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                ApiException.checkResponse(response);
                            }
                        }
                    });
        }
    }

    /**
     * Posts an already built profile without the basic step. Both dialog buttons of submitProfile
     * use it, and it handles the response the same way as submitProfile's chain.
     */
    private void requestPlan(PostProfile postProfile) {
        showLoadingDialog("正在为你生成方案");
        ApiClient.getApiService().postProfile(postProfile).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<GetReport>>() {
                    @Override
                    public void onCompleted() {
                        nextButton.setEnabled(true);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        nextButton.setEnabled(true);
                        showToast(ApiException.messageOf(e));
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(Response<GetReport> response) {
                        if (response.isSuccess()) {
                            report = response.body();
                            Intent intent = new Intent(getActivity(), PlanReportActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("extra_plan_report", report);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            ApiException.checkResponse(response);
                        }
                    }
                });
    }

    /**
     * Grows content by the animated value while the open panel shrinks in proportion, so both
     * finish together. startValue is the open panel's full height, or 0 if none is open, and ratio
     * = startValue / targetValue. E.g. vice open at 400 and injury clicked with target 800: ratio
     * 0.5, and at value 400 injury is 400 while vice is 400 − 200 = 200.
     */
    private void animateContent(ObjectAnimator animator, final View v, final View content, final float targetValue) {
        final int startValue;
        if (expandedView == viceContentLayout) {
            startValue = (int) viceContentHeight;
        } else if (expandedView == injuryContentLayout) {
            startValue = (int) injuryContentHeight;
        } else {
            startValue = 0;
        }
        final float ratio = startValue / targetValue;
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) ((float) animation.getAnimatedValue());
                // Clicking the open panel's own header: startValue equals targetValue, so ratio is
                // 1 and the height goes from full to 0.
                if (expandedView == content) {
                    expandedView.getLayoutParams().height = startValue - (int) (value * ratio);
                    expandedView.requestLayout();
                } else {
                    content.getLayoutParams().height = value;
                    content.requestLayout();
                    // With no panel open, ratio is 0 and only the clicked panel grows.
                    if (expandedView != null) {
                        expandedView.getLayoutParams().height = startValue - (int) (value * ratio);
                        expandedView.requestLayout();
                    }
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Headers become clickable again; closing the open panel leaves none open, and
                // otherwise the clicked panel becomes the open one.
                setChoiceEnabled(true);
                if (expandedView == content) {
                    expandedView = null;
                } else {
                    expandedView = content;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Turns the clicks of both headers on or off together.
     */
    private void setChoiceEnabled(boolean enabled) {
        viceLayout.setEnabled(enabled);
        injuryLayout.setEnabled(enabled);
    }

    /**
     * Copies the chosen indices into the profile, skipping -1 slots; e.g. vice slots [-1, 1, -1,
     * 3] give bad habits [1, 3].
     */
    private void confirmSelections() {
        String[] injuryItems = getResources().getStringArray(R.array.guide_injury_item);
        List<Integer> badHabits = new ArrayList<>();
        for (int i = 0; i < viceSelections.size(); i++) {
            if (viceSelections.get(i) != -1) {
                badHabits.add(viceSelections.get(i));
            }
        }
        profile.setBadHabits(badHabits);
        List<Integer> injuries = new ArrayList<>();
        boolean heartDisease = false;
        for (int i = 0; i < injurySelections.size(); i++) {
            if (injurySelections.get(i) != -1) {
                injuries.add(injurySelections.get(i));
                // injuryItems is indexed by i because buildSelectionRows adds one injurySelections entry
                // per item, in array order. Choosing the item with exactly this text shows the
                // notice before submitting.
                if (injuryItems[i].equals("心脏疾病")) {
                    heartDisease = true;
                }
            }
        }
        profile.setInjuries(injuries);
        // With the heart-disease item chosen, submission waits for the dialog's one button;
        // touching outside does not dismiss the dialog.
        if (heartDisease) {
            MessageDialog dialog = new MessageDialog(getActivity(), R.style.CustomDialogTheme);
            dialog.setTitle(getString(R.string.dialog_title_heart_disease_notice));
            dialog.setMessage(getString(R.string.str_heart_disease_notice), false);
            dialog.setCenterButtons(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setPositiveButton(R.string.dialog_heart_disease_position_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    submitProfile();
                }
            });
            dialog.show();
        } else {
            submitProfile();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The next button is enabled again whenever the fragment resumes.
        nextButton.setEnabled(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            nextButton.setEnabled(true);
            // Re-read so confirmSelections writes into the host's current Profile object.
            profile = callback.getProfile();
        }
    }

    /**
     * Rewrites the request's positions in place; a null or empty list is left as it is.
     */
    private void normalizePositions(PostProfile postProfile) {
        List<Position> positions = postProfile.getPositions();
        if (positions != null && positions.size() > 0) {
            // Merge the details of the last position into the first one
            if (positions.get(positions.size() - 1).position != -1) {
                positions.get(0).position = 0;
                List<Integer> lastDetails = positions.get(positions.size() - 1).detail;
                List<Integer> firstDetails = positions.get(0).detail;
                firstDetails.add(2);
                if (lastDetails != null && lastDetails.size() > 0) {
                    for (Integer i : lastDetails) {
                        firstDetails.add(i);
                    }
                }
            }
            // Keep only selected positions and their selected details
            List<Position> normPositions = new ArrayList<>();
            for (int i = 0; i < positions.size(); i++) {
                // Entries whose position is -1 are dropped, and within each kept entry so are
                // detail values of -1.
                if (positions.get(i).position != -1) {
                    List<Integer> detail = new ArrayList<>();
                    for (int j = 0; j < positions.get(i).detail.size(); j++) {
                        if (positions.get(i).detail.get(j) != -1) {
                            detail.add(positions.get(i).detail.get(j));
                        }
                    }
                    positions.get(i).detail = detail;
                    normPositions.add(positions.get(i));
                }
            }
            // The request then carries only the filtered list, in the original order.
            postProfile.setPositions(normPositions);
        }
    }
}
