package cc.dorrario.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cc.dorrario.db.entity.Action;
import cc.dorrario.db.entity.ActionLog;
import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.db.entity.Profile;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.module.common.Token;
import cc.dorrario.net.module.request.TrainCheckInfo;
import cc.dorrario.ui.activity.IntroActivity;
import cc.dorrario.utils.EMChatUtils;
import cc.dorrario.utils.YouzanHelper;

import java.util.Date;

/**
 * Persists the signed-in user's session in the "user_config" preferences: the token with its user
 * id and expiry, pending check-in values, and per-user flags whose keys are the public fields.
 * init must run before any other call, because every method reads the static preferences it sets.
 * clearUserData wipes every key and the local user tables. logout does that, adds cache, Youzan
 * and chat cleanup, and then restarts at the intro screen. clearSession only ends the Youzan and
 * chat sessions.
 */
public class AuthPreferences extends PreferenceStore {
    public static String keyToken = "key_token";
    public static String keyUserId = "key_user_id";
    public static String keyUserCsId = "key_user_cs_id";
    public static String keyUserCsFakeId = "key_user_cs_fake_id";
    public static String keyTokenExpire = "key_token_expire";
    public static String keyLaunchIntro = "launch_intro";
    public static String keyCoach = "key_coach";
    public static String keyHomeAlertTag = "key_home_alert_tag";
    public static String keyPostCs = "key_post_cs";
    public static String keyBannerVersion = "key_banner_version";
    public static String keyFirstLaunchTrainer = "key_first_launch_trainer";
    public static String keyBeginTime = "key_begin_time";
    public static String keyTokenAccess = "key_token_access";
    public static String keyIsNeedCheckInDate = "key_is_need_check_in_date";
    public static String keyIsNeedCheckInTrainTime = "key_is_need_check_in_train_time";
    public static String keyIsNeedCheckInType = "key_is_need_check_in_type";
    private static AuthPreferences instance;
    private static SharedPreferences preferences;

    static void init(Context context) {
        preferences = context.getSharedPreferences("user_config", Context.MODE_PRIVATE);
    }

    public static AuthPreferences getInstance() {
        if (instance == null) {
            instance = new AuthPreferences();
        }
        return instance;
    }

    public void saveToken(Token token) {
        if (token != null) {
            // A null token is ignored. A null expireTime is stored as 0, which getToken reads back
            // as the epoch Date rather than null.
            preferences.edit().putString(keyUserId, token.userId).putString(keyToken, token.token).putLong(keyTokenExpire, token.expireTime != null ? token.expireTime.getTime() : 0).apply();
        }
    }

    /**
     * date is stored as the check-in date; getCheckIn does not read it back.
     */
    public void saveCheckIn(TrainCheckInfo trainCheckInfo, int date) {
        if (trainCheckInfo != null) {
            preferences.edit().putInt(keyIsNeedCheckInDate, date).putInt(keyIsNeedCheckInTrainTime, trainCheckInfo.trainTime).putInt(keyIsNeedCheckInType, trainCheckInfo.type).apply();
        }
    }

    public TrainCheckInfo getCheckIn() {
        TrainCheckInfo checkIn = new TrainCheckInfo();
        // Missing values come back as -1, so callers can tell an unset check-in from a stored one.
        checkIn.trainTime = preferences.getInt(keyIsNeedCheckInTrainTime, -1);
        checkIn.type = preferences.getInt(keyIsNeedCheckInType, -1);
        return checkIn;
    }

    public Token getToken() {
        Token token = new Token();
        // Always returns a Token, never null. With nothing saved, userId and token are null and
        // expireTime is the epoch.
        token.userId = preferences.getString(keyUserId, null);
        token.token = preferences.getString(keyToken, null);
        token.expireTime = new Date(preferences.getLong(keyTokenExpire, 0));
        return token;
    }

    public void clearUserData() {
        // Removes all sixteen keys declared above in one editor. It then deletes every row of the
        // user, day plan, action log, action and profile tables.
        removeKeys(keyBeginTime, keyFirstLaunchTrainer, keyLaunchIntro, keyCoach, keyPostCs, keyHomeAlertTag, keyBannerVersion, AuthPreferences.keyToken, AuthPreferences.keyTokenAccess, AuthPreferences.keyTokenExpire, AuthPreferences.keyUserId, keyUserCsId, keyUserCsFakeId, keyIsNeedCheckInDate, keyIsNeedCheckInTrainTime, keyIsNeedCheckInType);
        User.deleteAll(User.class);
        DayPlan.deleteAll(DayPlan.class);
        ActionLog.deleteAll(ActionLog.class);
        Action.deleteAll(Action.class);
        Profile.deleteAll(Profile.class);
    }

    public void logout() {
        clearUserData();
        Context appContext = AppContext.getInstance();
        StoragePaths.clearCache();
        YouzanHelper.logout(appContext);
        appContext.getSharedPreferences("key_silent_conversation", Context.MODE_PRIVATE).edit().clear().apply();
        EMChatUtils.logout();
        Intent intent = new Intent(appContext, IntroActivity.class);
        // The intent is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        // FLAG_ACTIVITY_CLEAR_TASK drops the existing back stack, so the intro screen is the only
        // activity left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(intent);
    }

    public void clearSession() {
        // Ends the Youzan and chat sessions and clears the silent-conversation preferences. It
        // keeps local user data and does not navigate.
        Context appContext = AppContext.getInstance();
        YouzanHelper.logout(appContext);
        appContext.getSharedPreferences("key_silent_conversation", Context.MODE_PRIVATE).edit().clear().apply();
        EMChatUtils.logout();
    }

    @Override
    SharedPreferences getPreferences() {
        return preferences;
    }
}
