/*
 * Declares the app's REST endpoints, for which Retrofit generates the implementation inside
 * ApiClient. Each method returns an Observable of the full Response, so HTTP error statuses arrive
 * as values rather than Rx errors, and callers check them, usually through
 * ApiException.checkResponse. Relative paths are resolved against the base URL. Every call passes
 * through the header and cache interceptors, and OkHttp only stores GET responses in its cache.
 */
package cc.dorrario.net;

import cc.dorrario.db.entity.SnsInfo;
import cc.dorrario.db.entity.User;
import cc.dorrario.net.module.common.ExamInfo;
import cc.dorrario.net.module.common.Token;
import cc.dorrario.net.module.request.Device;
import cc.dorrario.net.module.request.IdentifyRequest;
import cc.dorrario.net.module.request.PostAt;
import cc.dorrario.net.module.request.PostBasic;
import cc.dorrario.net.module.request.PostGuest;
import cc.dorrario.net.module.request.PostLogin;
import cc.dorrario.net.module.request.PostProfile;
import cc.dorrario.net.module.request.PostTrainCheckIn;
import cc.dorrario.net.module.request.PostUser;
import cc.dorrario.net.module.request.PutNickNameOrPortrait;
import cc.dorrario.net.module.request.PutPassword;
import cc.dorrario.net.module.request.PutPeriod;
import cc.dorrario.net.module.request.PutPhone;
import cc.dorrario.net.module.request.PutPush;
import cc.dorrario.net.module.request.QRCode;
import cc.dorrario.net.module.response.Empty;
import cc.dorrario.net.module.response.GetAccessToken;
import cc.dorrario.net.module.response.GetActions;
import cc.dorrario.net.module.response.GetChatInfo;
import cc.dorrario.net.module.response.GetCoachInfo;
import cc.dorrario.net.module.response.GetConfig;
import cc.dorrario.net.module.response.GetConversation;
import cc.dorrario.net.module.response.GetConversationAndConfig;
import cc.dorrario.net.module.response.GetCsEid;
import cc.dorrario.net.module.response.GetData;
import cc.dorrario.net.module.response.GetDateContent;
import cc.dorrario.net.module.response.GetDayData;
import cc.dorrario.net.module.response.GetDietCheckIn;
import cc.dorrario.net.module.response.GetEmoticon;
import cc.dorrario.net.module.response.GetFoodInfo;
import cc.dorrario.net.module.response.GetLaunchInfo;
import cc.dorrario.net.module.response.GetModifyInfo;
import cc.dorrario.net.module.response.GetPersonalInfo;
import cc.dorrario.net.module.response.GetPlans;
import cc.dorrario.net.module.response.GetProfileSection;
import cc.dorrario.net.module.response.GetRecommendDiet;
import cc.dorrario.net.module.response.GetReport;
import cc.dorrario.net.module.response.GetSearchFoodDetail;
import cc.dorrario.net.module.response.GetSearchFoods;
import cc.dorrario.net.module.response.GetShareInfo;
import cc.dorrario.net.module.response.GetSharePlan;
import cc.dorrario.net.module.response.GetSuggestFood;
import cc.dorrario.net.module.response.GetTodayDiet;
import cc.dorrario.net.module.response.GetTrainCheckIn;
import cc.dorrario.net.module.response.ImageUrl;
import cc.dorrario.net.module.response.PlanData;
import cc.dorrario.net.module.response.Status;
import cc.dorrario.net.module.response.YouZanUserInfo;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Java parameter names do not decide anything here; only the annotation values choose which path
 * segment or query key a value fills.
 */
public interface ApiService {

    /**
     * 注册设备，获取Token
     */
    @POST("guests")
    Observable<Response<Token>> registerDevice(@Body Device body);

    /**
     * 创建游客, 获取token
     */
    @POST("guests")
    Observable<Response<Token>> createGuest(@Body PostGuest body);

    /**
     * A GET with no parameters, so offline it can still be answered from the disk cache.
     */
    @GET("train/actions")
    Observable<Response<GetActions>> getActions();

    /**
     * Posts the profile and gets back a report object rather than a status.
     */
    @POST("train/profiles")
    Observable<Response<GetReport>> postProfile(@Body PostProfile body);

    /**
     * Same path as postProfile but with GET, and it returns a list of sections.
     */
    @GET("train/profiles")
    Observable<Response<List<GetProfileSection>>> getProfiles();

    @GET("train/data")
    Observable<Response<GetData>> getData();

    /**
     * The int is written as a decimal path segment, so getMonthData(7) requests "train/data/7".
     */
    @GET("train/data/{month}")
    Observable<Response<List<GetDayData>>> getMonthData(@Path("month") int time);

    /**
     * Sends an ExamInfo and receives one back. getExam reads an exam by the day plan id sent as
     * query key dayPlanId.
     */
    @POST("train/exams")
    Observable<Response<ExamInfo>> createExam(@Body ExamInfo body);

    @GET("train/exams")
    Observable<Response<ExamInfo>> getExam(@Query("dayPlanId") String id);

    /**
     * Retrofit leaves out a query parameter whose value is null, so passing null for since or max
     * drops sinceId or maxId from the URL.
     */
    @GET("center/{userId}")
    Observable<Response<GetPersonalInfo>> getPersonalInfo(@Path("userId") String userId, @Query("sinceId") String since, @Query("maxId") String max);

    /**
     * Fills two path segments: getDateContent("a", 3) requests "train/a/data/date/3".
     */
    @GET("train/{id}/data/date/{date}")
    Observable<Response<GetDateContent>> getDateContent(@Path("id") String id, @Path("date") int time);

    @GET("train/plans")
    Observable<Response<GetPlans>> getPlans();

    /**
     * No date is passed; the request is just a GET on "meals".
     */
    @GET("meals")
    Observable<Response<GetTodayDiet>> getTodayDiet();

    /**
     * A PUT with a JSON body. The header interceptor includes this body text in the X-key
     * signature.
     */
    @PUT("train/period")
    Observable<Response<Status>> updatePeriod(@Body PutPeriod period);

    /**
     * Uses the same SnsInfo entity as bindSns, but sends it with PUT on "sns" and gets an empty
     * reply.
     */
    @PUT("sns")
    Observable<Response<Empty>> updateSns(@Body SnsInfo info);

    /**
     * Deletes the day plan whose id fills the path; nothing comes back in the body.
     */
    @DELETE("train/dayPlans/{id}")
    Observable<Response<Empty>> deleteDayPlan(@Path("id") String id);

    @GET("launch")
    Observable<Response<GetLaunchInfo>> getLaunchInfo();

    @GET("config")
    Observable<Response<GetConfig>> getConfig();

    /**
     * Fetches an access token, separate from the Token returned by login and guest creation.
     */
    @GET("tokens/accessToken")
    Observable<Response<GetAccessToken>> getAccessToken();

    /**
     * The reply is Empty, so callers only check the status.
     */
    @PUT("users/push")
    Observable<Response<Empty>> updatePush(@Body PutPush push);

    /**
     * The body is a ready-made RequestBody, so Retrofit sends it as is without Gson. The int fills
     * the path, so 2 gives "image/2".
     */
    @POST("image/{type}")
    Observable<Response<ImageUrl>> uploadImage(@Path("type") int type,
                                               @Body RequestBody value);

    /**
     * A PUT on "users"; createUser is a POST on the same path.
     */
    @PUT("users")
    Observable<Response<Status>> updateNickNameOrPortrait(@Body PutNickNameOrPortrait body);

    /**
     * 请求验证码
     */
    @POST("verificationCode")
    Observable<Response<Status>> requestVerificationCode(@Body IdentifyRequest body);

    /**
     * 创建用户
     */
    @POST("users")
    Observable<Response<Token>> createUser(@Body PostUser body);

    /**
     * 提交基础信息
     */
    @POST("users/basic")
    Observable<Response<Status>> postBasic(@Body PostBasic body);

    /**
     * 获取用户信息
     */
    @GET("users")
    Observable<Response<User>> getUser();

    /**
     * 更改密码
     */
    @PUT("users/password")
    Observable<Response<Status>> updatePassword(@Body PutPassword body);

    /**
     * 绑定第三方登录SNS平台
     */
    @POST("sns")
    Observable<Response<Token>> bindSns(@Body SnsInfo body);

    /**
     * 解绑第三方登录SNS
     */
    @DELETE("sns/{type}")
    Observable<Response<Empty>> deleteSns(@Path("type") int code);

    /**
     * 登录
     */
    @POST("tokens")
    Observable<Response<Token>> login(@Body PostLogin loginInfo);

    /**
     * 绑定手机号
     */
    @PUT("sns/phone")
    Observable<Response<Status>> updatePhone(@Body PutPhone body);


    /**
     * 获取周训练计划
     */
    @GET("train/weekPlans")
    Observable<Response<PlanData>> getWeekPlans(@Query("startDate") int startDate, @Query("date") int date);

    /**
     * 训练签到
     */
    @POST("train/checkin")
    Observable<Response<GetShareInfo>> postTrainCheckIn(@Body PostTrainCheckIn postTrainCheckIn);

    /**
     * 获取训练签到信息
     */
    @GET("train/checkin")
    Observable<Response<GetTrainCheckIn>> getTrainCheckIn(@Query("_id") String checkinId, @Query("trainTime") int trainTime, @Query("feedback") int feedback, @Query("type") int time);

    /**
     * 搜索食物
     */
    @GET("meals/foods")
    Observable<Response<List<GetSearchFoods>>> searchFoods(@Query("name") String name);


    /**
     * 提交QR码
     */
    @POST("trades/qrcode")
    Observable<Response<Empty>> postQrCode(@Body QRCode body);


    /**
     * 获取有赞用户信息
     */
    @GET("trades/userInfo")
    Observable<Response<YouZanUserInfo>> getYouZanUserInfo();

    /**
     * 获取食物单位
     */
    @GET("meals/unit/{type}")
    Observable<Response<GetFoodInfo>> getFoodInfo(@Path("type") String type);

    /**
     * Like getRecommendDiet but with one more path segment, method. It returns only the inner
     * FoodsEntity list.
     */
    @GET("meals/foods/meal/{mealId}/kind/{kind}/method/{method}")
    Observable<Response<List<GetRecommendDiet.FoodsEntity>>> getRecommendFoods(@Path("mealId") String mealId, @Path("kind") int kind, @Path("method") int method);

    /**
     * 获取聊天信息
     */
    @GET("IM")
    Observable<Response<GetChatInfo>> getChatInfo();


    /**
     * 获取群组消息列表
     */
    @GET("IM/conversations/{id}")
    Observable<Response<GetConversation>> getConversation(@Path("id") String roomId);


    /**
     * 屏蔽此群组消息推送
     */
    @POST("IM/group/silent/{groupId}")
    Observable<Response<Empty>> silenceGroup(@Path("groupId") String groupId);

    /**
     * 开通此群组消息推送
     */
    @DELETE("IM/group/silent/{groupId}")
    Observable<Response<Empty>> unsilenceGroup(@Path("groupId") String groupId);

    /**
     * 获取会话列表和配置
     */
    @GET("IM/conversations")
    Observable<Response<GetConversationAndConfig>> getConversations();

    /**
     * Reads modify info as a list; updateModifyInfo writes to the same path with PUT.
     */
    @GET("train/info")
    Observable<Response<List<GetModifyInfo>>> getModifyInfo();

    /**
     * A POST without a body; Retrofit sends an empty request body.
     */
    @POST("IM/cs")
    Observable<Response<GetCsEid>> createCsSession();

    @GET("IM/emoticons")
    Observable<Response<List<GetEmoticon>>> getEmoticons();

    /**
     * Gson writes the list as a JSON array, so reasons 1 and 3 go out as [1,3].
     */
    @PUT("train/info")
    Observable<Response<Status>> updateModifyInfo(@Body List<Integer> reasons);


    /**
     * The coach id fills the path: getCoachInfo("c1") requests "coaches/c1".
     */
    @GET("coaches/{id}")
    Observable<Response<GetCoachInfo>> getCoachInfo(@Path("id") String id);

    /**
     * Same path and body as postDietCheckIn but sent with PUT. The parameter named checkinId fills
     * {id}, not a {checkinId} segment.
     */
    @PUT("meals/{id}/meal/{mealId}/checkin")
    Observable<Response<GetShareInfo>> updateDietCheckIn(@Path("id") String checkinId, @Path("mealId") String mealId, @Body GetDietCheckIn dietCheckIn);

    @POST("meals/{id}/meal/{mealId}/checkin")
    Observable<Response<GetShareInfo>> postDietCheckIn(@Path("id") String checkinId, @Path("mealId") String mealId, @Body GetDietCheckIn dietCheckIn);

    /**
     * Parameter names and placeholders cross here: checkinId fills {id}, while checkinInPlanId
     * fills {checkinId}. For example, getDietCheckIn("a","m","b") requests
     * "meals/a/meal/m/checkin/b".
     */
    @GET("meals/{id}/meal/{mealId}/checkin/{checkinId}")
    Observable<Response<GetDietCheckIn>> getDietCheckIn(@Path("id") String checkinId, @Path("mealId") String mealId, @Path("checkinId") String checkinInPlanId);

    /**
     * Same path as getRecommendFoods without the method segment, and it returns whole
     * GetRecommendDiet items.
     */
    @GET("meals/foods/meal/{mealId}/kind/{kind}")
    Observable<Response<List<GetRecommendDiet>>> getRecommendDiet(@Path("mealId") String mealId, @Path("kind") int kind);

    /**
     * The event name goes into the path and Retrofit URL-encodes it, so a space becomes %20.
     */
    @POST("events/{name}")
    Observable<Response<Empty>> postEvent(@Path("name") String eventName);

    /**
     * A POST with no body. Retrofit sends an empty body, which the header interceptor signs as an
     * empty string.
     */
    @POST("trades")
    Observable<Response<Empty>> postTrade();

    @POST("share/plan")
    Observable<Response<GetSharePlan>> postSharePlan();

    @GET("meals/menu")
    Observable<Response<List<GetSuggestFood>>> getSuggestFoods();

    /**
     * The food id fills a path segment under "meals/foods". searchFoods uses the same prefix but
     * with the query key name instead.
     */
    @GET("meals/foods/{id}")
    Observable<Response<GetSearchFoodDetail>> getFoodDetail(@Path("id") String foodId);

    @POST("IM/at")
    Observable<Response<Empty>> sendAtMessage(@Body PostAt postAt);
}
