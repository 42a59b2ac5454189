/*
 * Runs a step-by-step guide with one fragment per GuideStep and a video avatar that moves one clip
 * per screen. Each step's fragment is added once into guide_fragment, tagged with its enum name,
 * and is later only hidden or shown, so it keeps its state. switchStep is the single path between
 * steps: it swaps the fragments, moves the avatar and updates the title and progress image. Back
 * and home walk one step back and finish at the first screen. The current step and the answer
 * objects handed out by getProfile and getPostBasic survive recreation through
 * onSaveInstanceState. Modify mode starts one step later and queues one clip fewer.
 */
package cc.dorrario.ui.activity;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import cc.dorrario.R;
import cc.dorrario.db.entity.Profile;
import cc.dorrario.db.entity.User;
import cc.dorrario.media.widget.VideoAvatarView;
import cc.dorrario.net.module.request.PostBasic;
import cc.dorrario.ui.activity.base.ToolbarActivity;
import cc.dorrario.ui.fragment.base.BaseFragment;
import cc.dorrario.ui.fragment.guide.BirthYearFragment;
import cc.dorrario.ui.fragment.guide.FitnessDemandFragment;
import cc.dorrario.ui.fragment.guide.GuideHost;
import cc.dorrario.ui.fragment.guide.InjuryStateFragment;
import cc.dorrario.ui.fragment.guide.ShapeDemandFragment;
import cc.dorrario.ui.fragment.guide.ShapeStateFragment;
import cc.dorrario.ui.fragment.guide.SportAboutFragment;
import cc.dorrario.utils.Logger;

/**
 * 每屏一个fragment
 */

public class MainGuideActivity extends ToolbarActivity implements GuideHost {

    @Bind(R.id.guide_progress)
    ImageView progressImageView;
    @Bind(R.id.guide_avatar)
    VideoAvatarView mVideoAvatar;

    /**
     * titles, progressImages and createFragment are all indexed or switched by GuideStep ordinal,
     * so each needs one entry per enum value in enum order; adding a step means extending all
     * three.
     */
    private String[] titles;
    /**
     * Set only by switchStep, which onCreate calls on every path, so back navigation and saving
     * can read it afterwards.
     */
    private GuideStep currentStep;
    private boolean modifyPlan;//是否是修改运动计划
    /**
     * Handed out by getProfile and getPostBasic and stored as Gson JSON on save, so the answers
     * outlive each step's fragment.
     */
    private PostBasic postBasic;
    private Profile profile;
    private int[] progressImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_guide);
        ButterKnife.bind(this);
        skipPageTrack = true;
        // ModifyPlanActivity's reset dialog puts this same key; without it the full guide from
        // BIRTH_YEAR runs.
        modifyPlan = getIntent().getBooleanExtra("extra_modify_plan", false);
        profile=new Profile();
        postBasic=new PostBasic();

        titles = new String[]{"基本信息", "体型体能", "运动相关", "健身需求", "塑形需求", "伤病情况"};
        progressImages=new int[]{R.mipmap.guide_progress_first,R.mipmap.guide_progress_second,
                R.mipmap.guide_progress_third,R.mipmap.guide_progress_fourth,
                R.mipmap.guide_progress_fifth,R.mipmap.guide_progress_sixth};

        // Must run after modifyPlan is read, because the clip list depends on it, and before any
        // switchStep, which advances the avatar.
        initVideoAvatar();
        // A recreated guide gets back its step fragments from the manager, all shown, so all but
        // the current step's are hidden again; the step and the answers given so far come from
        // onSaveInstanceState, and the avatar moves on to the step's clip.
        // In modify mode the guide starts at SHAPE_STATE and skips the birth-year screen. Only the
        // gender of the stored user is carried into postBasic, and only when a user exists.
        if (savedInstanceState != null) {
            // These replace the empty objects created above, so any later getProfile or
            // getPostBasic call returns the saved answers.
            profile = new Gson().fromJson(savedInstanceState.getString("guide_profile"), Profile.class);
            postBasic = new Gson().fromJson(savedInstanceState.getString("guide_basic"), PostBasic.class);
            GuideStep step = (GuideStep) savedInstanceState.getSerializable("guide_step");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (GuideStep other : GuideStep.values()) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(other.name());
                if (fragment != null && other != step) {
                    ft.hide(fragment);
                }
            }
            ft.commit();
            // Together with the next call inside switchStep, this gives the same net count of next
            // calls as reaching the step forward. For example, restoring FITNESS_DEMAND (ordinal
            // 3) normally makes 3 calls here plus 1, which matches 1 at BIRTH_YEAR plus three
            // forward steps. In modify mode the loop starts at 1 because the guide starts at
            // SHAPE_STATE.
            for (int i = modifyPlan ? 1 : 0; i < step.ordinal(); i++) {
                mVideoAvatar.next();
            }
            switchStep(null, step, true);
        } else if (modifyPlan) {
            User user = User.first(User.class);
            if (user != null) {
                postBasic.setGender(user.getGender());
            }
            switchStep(null, GuideStep.SHAPE_STATE, true);
        } else {
            GuideStep step = GuideStep.BIRTH_YEAR;
            switchStep(null, step, true);
        }
    }

    /**
     * Queues one clip per guide screen. Modify mode leaves out the first clip because BIRTH_YEAR
     * is skipped, so clip order still matches the screens shown.
     */
    private void initVideoAvatar() {
        mVideoAvatar.setCircleColor(ContextCompat.getColor(this, R.color.cl_font_blue));
        mVideoAvatar.getSettings().setPlayMode(2);
        int[] res;
        if (modifyPlan) {
            res = new int[]{R.raw.guide_video_2, R.raw.guide_video_3, R.raw.guide_video_4, R.raw.guide_video_5, R.raw.guide_video_6};
        } else {
            res = new int[]{R.raw.guide_video_1, R.raw.guide_video_2, R.raw.guide_video_3, R.raw.guide_video_4, R.raw.guide_video_5, R.raw.guide_video_6};
        }
        for (int i = 0; i < res.length; i++) {
            // Builds an android.resource URI from the package name and the integer raw resource
            // id, so each clip is addressed by id rather than by file name.
            String uriPath = String.format("%s://%s/raw/%d", ContentResolver.SCHEME_ANDROID_RESOURCE, this.getPackageName(), res[i]);
            Uri uri = Uri.parse(uriPath);
            mVideoAvatar.addVideo(uri);
        }
    }


    /**
     * orig is null for the first screen and after a restore, when there is nothing to hide. isNext
     * picks the left-side animations and the next clip; false picks the right-side animations and
     * the previous clip.
     */
    @Override
    public void switchStep(GuideStep orig, GuideStep current, boolean isNext) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        // Custom animations apply only to operations added after them in the same transaction, so
        // they are set before the hide and add/show.
        if (isNext) {
            ft.setCustomAnimations(R.anim.left_enter, R.anim.left_exit);
        } else {
            ft.setCustomAnimations(R.anim.right_enter, R.anim.right_exit);
        }
        if (orig != null) {
            Fragment fragment = manager.findFragmentByTag(orig.name());
            if (fragment != null) {
                ft.hide(fragment);
                Logger.logDebug("position", "hide" + fragment.getTag());
            }
        }

        //判断当前要显示的fragment是不是已经添加
        Fragment fragment = manager.findFragmentByTag(current.name());
        // A first visit creates and adds the fragment; a revisit shows the hidden instance,
        // keeping what was entered before.
        if (fragment == null) {
            fragment = createFragment(current);
            Bundle bundle = new Bundle();
            fragment.setArguments(bundle);
            ft.add(R.id.guide_fragment, fragment, current.name());
            Logger.logDebug("position", "add" + fragment.getTag());
        } else {
            // Show is skipped when the fragment is already visible, as after a restore, where the
            // current step's fragment was left shown.
            if (!fragment.isVisible()) {
                ft.show(fragment);
                Logger.logDebug("position", "show" + fragment.getTag());
            }
        }
        ft.commit();
        // Stop, move one clip, start: one avatar move per switch in either direction keeps the
        // clip in step with the screen.
        mVideoAvatar.stop();
        if (isNext) {
            mVideoAvatar.next();
        } else {
            mVideoAvatar.previous();
        }
        mVideoAvatar.start();

        // The title and progress image follow the new step's ordinal; for example, SPORT_ABOUT
        // (ordinal 2) shows titles[2] and the third progress image.
        currentStep = current;
        setTitle(titles[currentStep.ordinal()]);
        progressImageView.setImageResource(progressImages[currentStep.ordinal()]);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The enum is Serializable and goes in directly; the two answer objects go in as Gson JSON
        // and are parsed back in onCreate.
        outState.putSerializable("guide_step", currentStep);
        outState.putString("guide_profile", new Gson().toJson(profile));
        outState.putString("guide_basic", new Gson().toJson(postBasic));
    }

    @Override
    public boolean isModifyPlan() {
        return modifyPlan;
    }

    @Override
    public Profile getProfile() {
        return profile;
    }

    @Override
    public PostBasic getPostBasic() {
        return postBasic;
    }

    /**
     * Each step gets a new fragment instance. Every GuideStep value has its own case, so the
     * default is reached only if a value is added without one.
     */
    private Fragment createFragment(GuideStep step) {
        BaseFragment fragment;
        switch (step) {
            case BIRTH_YEAR:
                fragment = new BirthYearFragment();
                break;
            case SHAPE_STATE:
                fragment = new ShapeStateFragment();
                break;
            case SPORT_ABOUT:
                fragment = new SportAboutFragment();
                break;
            case FITNESS_DEMAND:
                fragment = new FitnessDemandFragment();
                break;
            case SHAPE_DEMAND:
                fragment = new ShapeDemandFragment();
                break;
            case INJURY_STATE:
                fragment = new InjuryStateFragment();
                break;
            default:
                fragment = new BirthYearFragment();
                break;
        }
        return fragment;
    }

    /**
     * Declaration order is the guide order: ordinal drives the titles, progress images, back
     * navigation and the avatar clip count.
     */
    public enum GuideStep {
        BIRTH_YEAR, SHAPE_STATE, SPORT_ABOUT, FITNESS_DEMAND, SHAPE_DEMAND, INJURY_STATE
    }

    /**
     * At the first screen the activity finishes: ordinal 0 normally, or ordinal 1 (SHAPE_STATE) in
     * modify mode. Elsewhere it goes back one ordinal with isNext false; for example, SPORT_ABOUT
     * returns to SHAPE_STATE with right-side animations and the previous clip.
     */
    @Override
    public void onBackPressed() {
        if (currentStep.ordinal() == 0) {
            finish();
        } else if (modifyPlan && currentStep.ordinal() == 1) {
            finish();
        } else {
            switchStep(currentStep, GuideStep.values()[currentStep.ordinal() - 1], false);
        }
    }

    /**
     * Applies the same step-back rule as onBackPressed, then returns true.
     */
    @Override
    protected boolean interceptHomeClick() {
        if (currentStep.ordinal() == 0) {
            finish();
        } else if (modifyPlan && currentStep.ordinal() == 1) {
            finish();
        } else {
            switchStep(currentStep, GuideStep.values()[currentStep.ordinal() - 1], false);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The avatar is released after the superclass call and the field cleared.
        mVideoAvatar.release();
        mVideoAvatar=null;
    }
}
