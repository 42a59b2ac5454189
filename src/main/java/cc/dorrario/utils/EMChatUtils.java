/*
 * Wraps the Hyphenate chat SDK for the app: it sets up and logs in the EMClient, builds outgoing
 * messages, relays incoming ones and caches conversation details in the local database. init
 * configures the client only in the process whose name equals the package name, and the other
 * EMClient calls here act on that client. login first fetches chat credentials from the backend
 * and only then signs in. The five builders for outgoing messages turn the app's integer chat-type
 * codes into SDK types through toChatType and attach the caller's status callback. Conversation
 * data flows from the backend through loadConversations into saveConversation, and
 * loadConversation reads it back as a GetConversation.
 */
package cc.dorrario.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cc.dorrario.base.AppContext;
import cc.dorrario.db.DbManager;
import cc.dorrario.db.entity.LeanConversation;
import cc.dorrario.db.entity.LeanConversationMember;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.GetChatInfo;
import cc.dorrario.net.module.response.GetConversation;
import cc.dorrario.net.module.response.GetConversationAndConfig;
import cc.dorrario.widgets.emoticon.Emoticon;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.adapter.message.EMAMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EMChatUtils {
  static boolean initialized = false;

  /**
   * Friend invitations are set to need confirmation, but these options reach the SDK only if the
   * process check passes. For example, a secondary process named after the package plus a suffix
   * such as ":remote" does not match, so init returns without touching EMClient. Once the client
   * is set up, init loads the local groups and conversations so that later lookups see stored
   * data.
   */
  public static void init(Context context) {
    EMOptions options = new EMOptions();
    // 默认添加好友时，是不需要验证的，改成需要验证
    options.setAcceptInvitationAlways(false);

    int pid = android.os.Process.myPid();
    // getProcessName yields null when no listed process has this pid, and that case also skips
    // initialization.
    String processAppName = getProcessName(context, pid);

    // 只在以包名为进程名的主进程中初始化SDK
    if (processAppName == null || !processAppName.equalsIgnoreCase(context.getPackageName())) {
      return;
    }

    // 调用初始化方法初始化sdk
    EMClient.getInstance().init(context, options);

    Logger.logDebug("EMOUtil", "initEMO");

    // 加载本地所有群
    EMClient.getInstance().groupManager().loadAllGroups();
    // 加载所有本地会话
    EMClient.getInstance().chatManager().loadAllConversations();
  }

  /**
   * Runs the credential request on an IO thread and handles the result on the main thread, where
   * EMClient.login is called with the fetched chatId and chatPwd. The callback hears only about
   * the SDK login: when the request errors, the response is not successful or its body is null,
   * nothing is called back.
   */
  public static void login(final EMCallBack callback) {
    ApiClient.getApiService().getChatInfo().subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {

      }

      @Override
      public void onNext(Object o) {
        // The raw Subscriber receives Object; the cast assumes getChatInfo emits
        // Response<GetChatInfo>, and any other type would fail with ClassCastException.
        handleResponse((Response<GetChatInfo>) o);
      }

      public void handleResponse(Response<GetChatInfo> response) {
        if (response.isSuccess()) {
          GetChatInfo chatInfo = response.body();
          if (chatInfo != null) {
            EMClient.getInstance().login(chatInfo.chatId, chatInfo.chatPwd, callback);
          }
        }
      }
    });
  }

  public static void logout() {
    EMClient.getInstance().logout(true);
  }

  /**
   * Returns null when the SDK gives no message. Otherwise the chat-type code goes through
   * toChatType, where unknown codes become Chat, and callBack is attached so that send progress
   * and outcome reach it.
   */
  public static EMMessage createTextMessage(String content, String to, int chatType, EMCallBack callBack) {
    EMMessage message = EMMessage.createTxtSendMessage(content, to);
    if (message == null)
      return null;
    message.setChatType(toChatType(chatType));
    message.setMessageStatusCallback(callBack);
    return message;

  }

  public static EMMessage createEmoticonMessage(String to, Emoticon em, int chatType, EMCallBack callBack) {
    // The message is sent as text whose body is only a fixed placeholder; the sticker itself
    // travels in the attributes set below.
    final String bodyText = "表情";

    EMMessage message = EMMessage.createTxtSendMessage(bodyText, to);
    // A null em makes the method return null even though a message object was already created;
    // nothing is sent either way.
    if (message == null || em == null)
      return null;
    // The id attribute is set only for a non-empty id, while width, height and the big-expression
    // flag are set in every case.
    if (!TextUtils.isEmpty(em.getId())) {
      message.setAttribute("em_expression_id", em.getId());
    }
    message.setAttribute("em_expression_width", em.getWidth());
    message.setAttribute("em_expression_height", em.getHeight());
    message.setAttribute("em_is_big_expression", true);
    message.setChatType(toChatType(chatType));
    message.setMessageStatusCallback(callBack);
    return message;

  }

  public static EMMessage createVoiceMessage(String filePath, int voiceLength, String to, int chatType, EMCallBack callBack) {
    EMMessage message = EMMessage.createVoiceSendMessage(filePath, voiceLength, to);
    if (message == null)
      return null;
    message.setChatType(toChatType(chatType));
    message.setMessageStatusCallback(callBack);
    return message;
  }

  public static EMMessage createVideoMessage(String videoPath, String thumbPath, int videoLength, String to, int chatType, EMCallBack callBack) {
    EMMessage message = EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, to);
    if (message == null)
      return null;
    message.setChatType(toChatType(chatType));
    message.setMessageStatusCallback(callBack);
    return message;
  }

  public static EMMessage createImageMessage(String filePath, boolean sendOriginalImage, String to, int chatType, EMCallBack callBack) {
    EMMessage message = EMMessage.createImageSendMessage(filePath, sendOriginalImage, to);
    if (message == null)
      return null;

    message.setChatType(toChatType(chatType));
    message.setMessageStatusCallback(callBack);
    return message;
  }

  /**
   * Builds a copy that looks received from `from` and is addressed to the original's recipient,
   * reusing the original's body and chat type. The copy gets no status callback and is not sent
   * here.
   */
  public static EMMessage createReceivedMessage(EMMessage message, String from) {

    // The native message starts as a one-to-one chat; setChatType below overwrites this with the
    // original's type, so group messages keep their type.
    EMAMessage emMessage = EMAMessage.createReceiveMessage(from, message.getTo(), null, EMMessage.ChatType.Chat.ordinal());
    EMMessage newMessage = new EMMessage(emMessage);
    newMessage.addBody(message.getBody());
    newMessage.setChatType(message.getChatType());
    return newMessage;

  }

  // 0 和 100 为单聊，1 为群聊，2 为聊天室
  private static EMMessage.ChatType toChatType(int chatType) {
    EMMessage.ChatType type;
    // Example: code 100 maps to Chat like 0, and an unknown code such as 7 falls through to Chat
    // as well.
    switch (chatType) {
    case 0:
    case 100:
      type = EMMessage.ChatType.Chat;
      break;
    case 1:
      type = EMMessage.ChatType.GroupChat;
      break;
    case 2:
      type = EMMessage.ChatType.ChatRoom;
      break;
    default:
      type = EMMessage.ChatType.Chat;
      break;
    }
    return type;
  }

  /**
   * Maps a message's chat type to the matching conversation type one to one; a null chatType
   * throws NullPointerException at the switch before reaching default.
   */
  public static EMConversation.EMConversationType toConversationType(EMMessage.ChatType chatType) {
    EMConversation.EMConversationType type;
    switch (chatType) {
    case Chat:
      type = EMConversation.EMConversationType.Chat;
      break;
    case GroupChat:
      type = EMConversation.EMConversationType.GroupChat;
      break;
    case ChatRoom:
      type = EMConversation.EMConversationType.ChatRoom;
      break;
    default:
      type = EMConversation.EMConversationType.Chat;
      break;
    }
    return type;
  }

  /**
   * Uses the same codes as toChatType, so a message and its conversation get matching types; both
   * switches must change together. For example, 1 gives GroupChat and 100 gives Chat.
   */
  public static EMConversation.EMConversationType toConversationTypeFromCode(int chatType) {
    EMConversation.EMConversationType type;
    switch (chatType) {
    case 0:
    case 100:
      type = EMConversation.EMConversationType.Chat;
      break;
    case 1:
      type = EMConversation.EMConversationType.GroupChat;
      break;
    case 2:
      type = EMConversation.EMConversationType.ChatRoom;
      break;
    default:
      type = EMConversation.EMConversationType.Chat;
      break;
    }
    return type;
  }

  /**
   * Hands the message to the SDK; progress and the final outcome go to the callback set when the
   * message was created.
   */
  public static void sendMessage(EMMessage message) {
    EMClient.getInstance().chatManager().sendMessage(message);
  }

  /**
   * One shared listener instance, added to the SDK by registerMessageListener.
   */
  private static EMMessageListener messageListener = new EMMessageListener() {

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
      // notify new message
      Log.d("receive", "main");
      // The whole batch is posted as one List event before the size check, so EventBus subscribers
      // get it even when it is empty.
      de.greenrobot.event.EventBus.getDefault().post(messages);
      if (messages != null && messages.size() > 0) {
        // Each message then gets its own notification through the app's NotificationHelper.
        for (EMMessage message : messages) {
          AppContext.getInstance().getNotificationHelper().notifyMessage(message);

        }
      }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageReadAckReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {

    }
  };

  /**
   * messageListener receives nothing until this has been called on an initialized client.
   */
  public static void registerMessageListener() {
    EMClient.getInstance().chatManager().addMessageListener(messageListener);
  }

  /**
   * Creates the conversation when it does not exist yet; use the three-argument overload with
   * false for a plain lookup.
   */
  public static EMConversation getConversation(String conversationId, int chatType) {
    return EMClient.getInstance().chatManager().getConversation(conversationId, toConversationTypeFromCode(chatType), true);
  }

  public static EMConversation getConversation(String conversationId, int chatType, boolean createIfNotExist) {
    return EMClient.getInstance().chatManager().getConversation(conversationId, toConversationTypeFromCode(chatType), createIfNotExist);
  }

  public static EMConversation getConversation(String conversationId, EMConversation.EMConversationType type) {
    return EMClient.getInstance().chatManager().getConversation(conversationId, type, true);
  }

  public static Map<String, EMConversation> getAllConversations() {
    return EMClient.getInstance().chatManager().getAllConversations();
  }

  /**
   * The second argument, true, also asks the SDK to delete the conversation's stored messages.
   */
  public static void deleteConversation(String username) {
    EMClient.getInstance().chatManager().deleteConversation(username, true);
  }

  /**
   * Never returns null: a null conversation gives a new empty list; otherwise the conversation's
   * own message list is returned.
   */
  public static List<EMMessage> getAllMessages(EMConversation conversation) {
    List<EMMessage> msgs = new ArrayList<>();
    if (conversation != null) {
      msgs = conversation.getAllMessages();
    }
    return msgs;
  }

  public static void markAllMessagesAsRead(EMConversation conversation) {
    if (conversation != null) {
      conversation.markAllMessagesAsRead();
    }
  }

  /**
   * Scans the processes reported by ActivityManager for the given pid and returns that process's
   * name, or null when none matches.
   */
  private static String getProcessName(Context context, int pid) {
    String processName = null;
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List processes = am.getRunningAppProcesses();
    Iterator iterator = processes.iterator();
    while (iterator.hasNext()) {
      ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (iterator.next());
      try {
        if (info.pid == pid) {
          processName = info.processName;
          return processName;
        }
      } catch (Exception e) {
      }
    }
    return processName;
  }

  /**
   * Reads the stored conversation for cId and its members inside one transaction, then copies them
   * into a GetConversation outside it. Returns null when no row has that id; a conversation
   * without member rows gets an empty members list, not null.
   */
  public static GetConversation loadConversation(String cId) {
    LeanConversation conversation = null;
    List<LeanConversationMember> members = null;
    try {
      DbManager.beginTransaction();
      List<LeanConversation> cs = LeanConversation.find(LeanConversation.class, "CONVERSATION_ID=?", cId);
      if (cs != null && !cs.isEmpty()) {
        // Only the first match is used. saveConversation removes older rows with the same id, so
        // normally there is just one.
        conversation = cs.get(0);
        members = conversation.getMemberList();
      }
      DbManager.markTransactionSuccessful();
    } finally {
      // endTransaction sits in finally, so the transaction is closed even when the query throws.
      DbManager.endTransaction();
    }
    GetConversation con = null;
    if (conversation != null) {
      List<GetConversation.MembersEntity> ms = new ArrayList<>();
      if (members != null && members.size() > 0) {
        for (LeanConversationMember mm : members) {
          GetConversation.MembersEntity me = new GetConversation.MembersEntity();
          me._id = mm.getMemberId();
          me.eid = mm.getMemberEid();
          me.type = mm.getMemberType();
          me.portrait = mm.getMemberPortrait();
          me.smallPortrait = mm.getMemberSmallPortrait();
          me.name = mm.getMemberName();
          ms.add(me);
        }
      }
      con = new GetConversation();
      con.id = conversation.getConversationId();
      con.type = conversation.getConversationType();
      con.name = conversation.getConversationName();
      con.portrait = conversation.getConversationPortrait();
      con.silent = conversation.isConversationSilent();
      con.canPostCustomInfo = conversation.isConversationCanPostCustomInfo();
      con.lessonId = conversation.getConversationLessonId();
      con.coachId = conversation.getConversationCoachId();
      con.viceCoachId = conversation.getConversationViceCoachId();
      con.members = ms;
    }
    return con;
  }

  /**
   * Stores the conversation and its members as loadConversation and NotificationHelper read them.
   * Rows of the same conversation id are replaced.
   */
  public static void saveConversation(GetConversation info) {
    try {
      DbManager.beginTransaction();
      // Old rows are removed first. Member rows are deleted by the old conversation's row id and
      // then the conversation row itself, so no members are left pointing at a deleted row.
      for (LeanConversation old : LeanConversation.find(LeanConversation.class, "CONVERSATION_ID=?", info.id)) {
        LeanConversationMember.deleteAll(LeanConversationMember.class, "LEAN_CONVERSATION = ?", String.valueOf(old.getId()));
        old.delete();
      }
      LeanConversation conversation = info.toConversationDB();
      // The conversation is saved before toMemberDB builds the members from it, so the members are
      // created from the stored row.
      conversation.save();
      List<LeanConversationMember> members = info.toMemberDB(conversation);
      if (members != null) {
        for (LeanConversationMember member : members) {
          member.save();
        }
      }
      // This line is reached only when every step above succeeded; endTransaction in finally runs
      // in both cases.
      DbManager.markTransactionSuccessful();
    } finally {
      DbManager.endTransaction();
    }
  }

  /**
   * GET IM/conversations: stores the user's conversations (saveConversation), so that messages can
   * be notified before their chat screen was opened.
   */
  public static void loadConversations() {
    // There is no observeOn, so onNext and the database writes run on the IO scheduler's thread.
    // Each conversation is stored through its own saveConversation call.
    ApiClient.getApiService().getConversations().subscribeOn(Schedulers.io())
        .subscribe(new Subscriber<Response<GetConversationAndConfig>>() {
      @Override
      public void onCompleted() {

      }

      @Override
      public void onError(Throwable e) {
        Logger.logDebug("EMChatUtils", "conversations not loaded: " + e);
      }

      @Override
      public void onNext(Response<GetConversationAndConfig> response) {
        // If checkResponse or a save throws, RxJava routes the exception to onError, which only
        // logs it.
        ApiException.checkResponse(response);
        for (GetConversation conversation : response.body().conversations) {
          saveConversation(conversation);
        }
      }
    });
  }

}
