/*
 * Robolectric tests of the chat screen, each opened through a deep link after signInChat has
 * signed in both on the test server and in the chat SDK, which open() needs first. The list
 * helpers measure and lay out the RecyclerView at 720 by 4000 pixels so that rows exist as child
 * views. The tests then drive the views as a user would and check the chat SDK's conversations,
 * stored preferences, started intents and what the test server records. The static helpers are
 * public so that other screen tests can reuse them.
 */
package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestAccounts;
import cc.dorrario.TestHost;
import cc.dorrario.base.AuthPreferences;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.module.response.GetConversation;
import cc.dorrario.ui.dialog.CoachInfoDialog;
import cc.dorrario.utils.DeepLinkParser;
import cc.dorrario.utils.EMChatUtils;
import cc.dorrario.utils.Encryption;
import cc.dorrario.widgets.ChatImageRow;
import cc.dorrario.widgets.ChatInputBox;
import cc.dorrario.widgets.emoticon.Emoticon;
import cc.dorrario.widgets.emoticon.EmoticonMenu;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ChatActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Ignores every result; callers poll state instead, as signInChat does with isLoggedInBefore
     * and the resend step does with the message status.
     */
    private static final EMCallBack NO_CALLBACK = new EMCallBack() {
        @Override public void onSuccess() { }
        @Override public void onError(int code, String message) { }
        @Override public void onProgress(int progress, String status) { }
    };

    /** Signs in on the server and, as MainActivity does, in chat with the server's credentials. */
    public static String signInChat(String phone, boolean withPlan) throws Exception {
        // Only the group test passes true; the coach chat tests sign in without a plan.
        if (withPlan) {
            TestAccounts.signInWithPlan(phone);
        } else {
            TestAccounts.signIn(phone);
        }
        // Login reports only to the ignored callback, so the next line polls until the client
        // counts as logged in, and only then are the message listeners registered.
        EMChatUtils.login(NO_CALLBACK);
        TestHost.await(() -> EMClient.getInstance().isLoggedInBefore());
        EMChatUtils.registerMessageListener();
        // Tests prefix this id with "cs_" for the service account and "lean_" for the user's own
        // chat account.
        return AuthPreferences.getInstance().getToken().userId;
    }

    public static ChatActivity open(String link) {
        // The link goes through the app's own parser, so the activity gets the same extras a real
        // link would give it.
        Intent intent = DeepLinkParser.parseDeepLink(Uri.parse(link), RuntimeEnvironment.getApplication());
        // setup() runs create, start and resume, so the screen is live when returned.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    public static EMMessage text(String from, String to, boolean group, String text) {
        // Built as a received message; without group the SDK's default chat type stays, which the
        // coach chat uses.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.setTo(to);
        if (group) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.addBody(new EMTextMessageBody(text));
        return message;
    }

    /** The row views the list shows now (laid out like the screen). */
    private static RecyclerView list(Activity activity) {
        return list(activity, R.id.chat_list);
    }

    public static RecyclerView list(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // A RecyclerView only creates row views in a layout pass; an exact 720 by 4000 size leaves
        // room for every row these tests add (at most four), so getChildCount equals the number of
        // messages.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }

    public static View lastRow(Activity activity) {
        RecyclerView list = list(activity);
        // With no rows this asks for index -1, and ViewGroup returns null for an out-of-range
        // index.
        return list.getChildAt(list.getChildCount() - 1);
    }

    private static void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_msg_content)).setText(text);
        // Types and taps send like a user, so the screen's own empty check and input clearing run.
        activity.findViewById(R.id.tv_send).performClick();
    }

    /** The coach chat (customer service): the service account is created and kept, messages go both ways. */
    @Test
    public void customerServiceChatSendsAndReceivesText() throws Exception {
        String me = signInChat("13900070001", false);
        ChatActivity activity = open("lean://cs");
        TextView title = (TextView) activity.findViewById(R.id.tv_note_title);
        // The title is set only after the service account is resolved, which happens
        // asynchronously.
        TestHost.await(() -> "我的教练".equals(title.getText().toString()));
        // The stored real id is "cs_" plus the user id, while the fake id is just "cs"; the
        // keyCoach default of true makes assertFalse prove that false was stored.
        assertEquals("cs_" + me, AuthPreferences.getInstance().getString(AuthPreferences.keyUserCsId, ""));
        assertEquals("cs", AuthPreferences.getInstance().getString(AuthPreferences.keyUserCsFakeId, ""));
        assertFalse(AuthPreferences.getInstance().getBoolean(AuthPreferences.keyCoach, true));
        assertEquals(View.GONE, activity.findViewById(R.id.chat_silent).getVisibility());

        // Sent from the service account to the user's own account, as the service would send it.
        EMClient.getInstance().chatManager().receiveMessage(text("cs_" + me, "lean_" + me, false, "你好，我是你的教练"));
        TestHost.await(() -> list(activity).getChildCount() == 1);
        assertEquals("你好，我是你的教练", ((TextView) lastRow(activity).findViewById(R.id.chat_msg_text)).getText().toString());

        // Whitespace alone must add no row: after this and one real message the list holds 2 rows.
        send(activity, "   ");
        send(activity, "今天练什么？");
        RecyclerView list = list(activity);
        assertEquals(2, list.getChildCount());
        assertEquals("今天练什么？", ((TextView) lastRow(activity).findViewById(R.id.chat_msg_text)).getText().toString());
        EMConversation service = EMClient.getInstance().chatManager().getConversation("cs_" + me, EMConversation.EMConversationType.Chat, false);
        EMMessage sent = service.getLastMessage();
        assertEquals("今天练什么？", ((EMTextMessageBody) sent.getBody()).getMessage());
        // Sending is asynchronous, so the status is polled rather than checked at once.
        TestHost.await(() -> sent.status() == EMMessage.Status.SUCCESS);
        assertEquals("", ((EditText) activity.findViewById(R.id.et_msg_content)).getText().toString());

        // without a connection the message fails; its row offers to send it again
        EMClient.getInstance().disconnect(206);
        // With the client disconnected, the send fails and the row's status view appears.
        send(activity, "在吗？");
        View failedRow = lastRow(activity);
        EMMessage failed = service.getLastMessage();
        TestHost.await(() -> failedRow.findViewById(R.id.chat_msg_status).getVisibility() == View.VISIBLE);
        assertEquals(EMMessage.Status.FAIL, failed.status());
        // Logging in again first lets the resend reach the server.
        EMClient.getInstance().login("lean_" + me, "again", NO_CALLBACK);
        // The status view asks for confirmation; the positive button resends the same message
        // object in the same row, so its status turns SUCCESS and the indicator hides.
        failedRow.findViewById(R.id.chat_msg_status).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.await(() -> failed.status() == EMMessage.Status.SUCCESS
                && failedRow.findViewById(R.id.chat_msg_status).getVisibility() == View.GONE);

        // a big emoticon of the server's sets, picked from its tab of the emoticon panel
        activity.findViewById(R.id.btn_emoticon).performClick();
        EmoticonMenu menu = ((ChatInputBox) activity.findViewById(R.id.chat_input_box)).getEmoticonMenu();
        ViewPager pager = (ViewPager) menu.getChildAt(0);
        // Pages beyond the first appear only once the server's emoticon sets have loaded.
        TestHost.await(() -> pager.getAdapter().getCount() > 1);
        ((ViewGroup) menu.findViewById(R.id.tab_container)).getChildAt(1).findViewById(R.id.iv_icon).performClick();
        // The pager creates its page views only in a layout pass, and the loop below looks for
        // them among its children.
        menu.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 720, 600);
        GridView small = null, big = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView page = (GridView) pager.getChildAt(i);
            // Pages are told apart by their first item's type; if several pages share a type, only
            // the last one found is kept.
            if (((Emoticon) page.getItemAtPosition(0)).getType() == Emoticon.EmoticonType.BIG_EXPRESSION) {
                big = page;
            } else {
                small = page;
            }
        }
        // a small one goes into the text as a picture, a big one is sent at once
        small.performItemClick(null, 0, 0);
        EditText input = (EditText) activity.findViewById(R.id.et_msg_content);
        // A small emoticon becomes one ImageSpan in the input rather than a message.
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        big.performItemClick(null, 0, 0);
        EMMessage emoticon = service.getLastMessage();
        // This attribute is what marks a sent message as a big emoticon.
        assertTrue(emoticon.getBooleanAttribute("em_is_big_expression", false));
        // Four rows: the greeting, the first question, the resent message (same row as its
        // failure) and the big emoticon.
        assertEquals(4, list(activity).getChildCount());
    }

    /** The coach group: mute switch, a coach's avatar, an @-mention picked in AtActivity, links in a row. */
    @Test
    public void groupChatMutesMentionsAndOpensCoachAndLinks() throws Exception {
        // This account signs in with a plan, unlike the coach chat tests.
        signInChat("13900070002", true);
        ChatActivity activity = open("lean://group?id=g1");
        TextView title = (TextView) activity.findViewById(R.id.tv_note_title);
        TestHost.await(() -> "燃脂训练营".equals(title.getText().toString()));

        CheckBox silent = (CheckBox) activity.findViewById(R.id.chat_silent);
        assertEquals(View.VISIBLE, silent.getVisibility());
        silent.performClick();
        // Muting is stored under the group id in this preferences file and also sent to the
        // server, checked on the next line.
        TestHost.await(() -> app.getSharedPreferences("key_silent_conversation", Context.MODE_PRIVATE).contains("g1"));
        assertTrue(ApiClient.getApiService().getConversation("g1").toBlocking().first().body().silent);
        // A second tap unmutes, removing the key and clearing the server flag.
        silent.performClick();
        TestHost.await(() -> !app.getSharedPreferences("key_silent_conversation", Context.MODE_PRIVATE).contains("g1"));
        assertFalse(ApiClient.getApiService().getConversation("g1").toBlocking().first().body().silent);

        // a coach writes in the group; a tap on the coach's avatar shows the coach
        EMClient.getInstance().chatManager().receiveMessage(text("coach_k1", "g1", true, "店铺 lean://goods?type=service&uri=wap.koudaitong.com/g 或 https://example.com/plan"));
        TestHost.await(() -> list(activity).getChildCount() == 1);
        View row = lastRow(activity);
        // The sender is shown by the coach's name, not by the chat id coach_k1.
        assertEquals("林教练", ((TextView) row.findViewById(R.id.chat_user_name)).getText().toString());
        row.findViewById(R.id.chat_avatar).performClick();
        CoachInfoDialog dialog = (CoachInfoDialog) ShadowDialog.getLatestDialog();
        TextView coachName = (TextView) dialog.findViewById(R.id.coach_name);
        // The dialog fills in the coach's details asynchronously.
        TestHost.await(() -> "林教练".equals(coachName.getText().toString()));
        dialog.findViewById(R.id.dialog_close_button).performClick();
        assertFalse(dialog.isShowing());

        // links: a shop link is reported and opens the shop, an https link opens as it is
        TextView textView = (TextView) row.findViewById(R.id.chat_msg_text);
        // Spans come back in text order, so the shop link is first and the https link second.
        ClickableSpan[] links = ((Spanned) textView.getText()).getSpans(0, textView.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The shop link's uri parameter becomes the web url, and a click event is reported to the
        // server.
        links[0].onClick(textView);
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("wap.koudaitong.com/g", shop.getStringExtra("extra_web_url"));
        // Reporting is asynchronous, so the server's event list is polled.
        TestHost.await(() -> TestHost.server.events().contains("click_link_in_custom_service"));
        links[1].onClick(textView);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebUserInfoActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/plan", web.getStringExtra("extra_web_url"));

        // "@" opens the member picker; the picked coach is mentioned
        EditText input = (EditText) activity.findViewById(R.id.et_msg_content);
        input.setText("一起练 ");
        // With the cursor at the start, the delete key has no character before it to remove.
        input.setSelection(0);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)); // deletes nothing
        input.setSelection(input.length());
        // Typing "@" at the end starts the member picker for a result instead of needing a button.
        input.getText().append("@");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker receives the group conversation, identified here by its id g1.
        assertEquals("g1", ((GetConversation) pick.getSerializableExtra("extra_conversation_members_list")).id);
        AtActivity at = Robolectric.buildActivity(AtActivity.class, pick).setup().get();
        // Tapping the first member sets the picker's result and finishes it; that result is then
        // handed back to the chat screen.
        list(at, R.id.recycler_view).getChildAt(0).performClick();
        assertTrue(at.isFinishing());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(at).getResultIntent());
        // The picked member is inserted after the existing text as "@" plus the name and a
        // trailing space.
        assertTrue(input.getText().toString().startsWith("一起练 @林教练 "));
        activity.findViewById(R.id.tv_send).performClick();
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("g1", EMConversation.EMConversationType.GroupChat, false).getLastMessage();
        assertEquals("一起练 @林教练 ", ((EMTextMessageBody) sent.getBody()).getMessage());
        assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
        // The server is told which member was mentioned; the last recorded at-message must list
        // k1.
        TestHost.await(() -> TestHost.server.atMessages().size() > 0
                && TestHost.server.atMessages().get(TestHost.server.atMessages().size() - 1).contains("\"ats\":[\"k1\"]"));

        // a group the user is not in
        open("lean://group?id=g9");
        // A group the user does not belong to shows this toast.
        TestHost.await(() -> "没有这个群组".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A photo taken with the camera, a recorded video and a held-to-talk voice message are sent. */
    @Test
    public void sendsPhotoVideoAndVoice() throws Exception {
        String me = signInChat("13900070003", false);
        ChatActivity activity = open("lean://cs");
        TestHost.await(() -> AuthPreferences.getInstance().getString(AuthPreferences.keyUserCsId, "").length() > 0);
        // Passing true creates the conversation if it does not exist yet, so getLastMessage works
        // before anything is sent.
        EMConversation service = EMClient.getInstance().chatManager().getConversation("cs_" + me, EMConversation.EMConversationType.Chat, true);

        // the device's media scanner, which the framework asks about a camera's file:// output
        ContentProvider media = new ContentProvider() {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return out;
            }

            @Override public boolean onCreate() { return true; }
            // The remaining provider methods are never needed here and return empty values.
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        media.attachInfo(app, info);
        // Registered under the "media" authority so the content resolver routes the framework's
        // query here.
        ShadowContentResolver.registerProviderInternal("media", media);
        activity.findViewById(R.id.btn_extend).performClick();
        // The extension panel with the camera and video buttons must be visible before they are
        // tapped.
        assertTrue(((ChatInputBox) activity.findViewById(R.id.chat_input_box)).isExtensionVisible());
        activity.findViewById(R.id.ext_take_pic).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes a 40 by 30 PNG to the path the app asked the camera to fill.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // No data intent comes back; the app reads the photo from the output path it chose itself.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(EMMessage.Type.IMAGE, service.getLastMessage().getType());
        lastRow(activity).findViewById(R.id.chat_image).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the photo's file uri.
        assertEquals(Uri.fromFile(photo), viewer.getParcelableExtra("uri"));
        // a row shown again for another picture before the first one is decoded keeps the other picture
        TestHost.await(() -> ChatImageRow.bitmapCache.get(Encryption.md5(photo.getPath())) != null);
        // A second picture of another size gives a different bitmap to tell apart.
        File other = new File(photo.getParent(), "other.png");
        try (FileOutputStream out = new FileOutputStream(other)) {
            android.graphics.Bitmap.createBitmap(30, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Binding the other picture first and then the photo means the other decode may finish
        // after the row moved on; the row must keep showing the photo's cached bitmap.
        ChatImageRow row = new ChatImageRow(activity, null, true);
        row.setMessage(EMChatUtils.createImageMessage(other.getPath(), false, "cs_" + me, 0, null), null, 0);
        row.setMessage(service.getLastMessage(), null, 0);
        TestHost.await(() -> ChatImageRow.bitmapCache.get(Encryption.md5(other.getPath())) != null);
        assertEquals(ChatImageRow.bitmapCache.get(Encryption.md5(photo.getPath())),
                ((BitmapDrawable) ((ImageView) row.findViewById(R.id.chat_image)).getDrawable()).getBitmap());

        activity.findViewById(R.id.ext_take_video).performClick();
        Intent recorder = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The video button asks for a recording by intent, answered below with a 4096-byte file.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.getAction());
        File video = new File(PathUtil.getInstance().getVideoPath(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        shadowOf(activity).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals(EMMessage.Type.VIDEO, service.getLastMessage().getType());
        View videoRow = lastRow(activity);
        // 4096 bytes are shown as 4.00KB.
        assertEquals("4.00KB", ((TextView) videoRow.findViewById(R.id.chat_video_size)).getText().toString());
        videoRow.findViewById(R.id.chat_video_play_image).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(EMVideoActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the local path of the video file.
        assertEquals(video.getPath(), player.getStringExtra("localpath"));

        // hold to talk: the microphone gives 8 kHz 16-bit samples in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // 8000 samples a second of 2 bytes each is 16 bytes per millisecond, so, for
                    // example, 1600 bytes take 100 ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    // An interrupted read returns no bytes.
                    return 0;
                }
                return size;
            }
        });
        activity.findViewById(R.id.btn_voice).performClick();
        View talk = activity.findViewById(R.id.ll_voice_container);
        assertEquals(View.VISIBLE, talk.getVisibility());
        // Pressing the talk area starts recording and shows the recorder overlay.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_voice_recorder).getVisibility());
        Thread.sleep(1200); // the user holds the button
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_UP, 10, 10, 0));
        EMMessage voice = service.getLastMessage();
        assertEquals(EMMessage.Type.VOICE, voice.getType());
        EMVoiceMessageBody body = (EMVoiceMessageBody) voice.getBody();
        // A hold of about 1.2 seconds is stored as 1 second.
        assertEquals(1, body.getLength());
        try (RandomAccessFile file = new RandomAccessFile(body.getLocalUrl(), "r")) {
            byte[] head = new byte[4];
            file.readFully(head);
            assertEquals("RIFF", new String(head, "US-ASCII"));
            // The file is a RIFF container; more than 8000 bytes means at least half a second of
            // audio at 16000 bytes a second.
            assertTrue(file.length() > 8000);
        }
        assertEquals("1s", ((TextView) lastRow(activity).findViewById(R.id.tv_voice_seconds)).getText().toString());

        // released at once: too short, nothing is sent
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down and up at the same moment count as too short.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        // The last message is still the voice message from before, so nothing new was sent.
        assertEquals(voice, service.getLastMessage());
        // Cleared so later tests get the default microphone.
        ShadowAudioRecord.clearSource();

        // the coach's voice message whose file cannot be fetched is tried when shown, then left alone
        ServerSocket files = new ServerSocket(0);
        AtomicInteger fetches = new AtomicInteger();
        new Thread(() -> {
            while (true) {
                try (Socket socket = files.accept()) {
                    fetches.incrementAndGet();
                } catch (IOException e) {
                    // Closing the server socket at the end makes accept throw, which ends the
                    // thread.
                    return;
                }
            }
        }).start();
        EMMessage lost = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
        lost.setFrom("cs_" + me);
        lost.setTo("lean_" + me);
        // No local file and a length of 3 seconds; the body only knows the remote url.
        EMVoiceMessageBody lostBody = new EMVoiceMessageBody(null, 3);
        lostBody.setRemoteUrl("http://127.0.0.1:" + files.getLocalPort() + "/lost.amr");
        lost.addBody(lostBody);
        EMClient.getInstance().chatManager().receiveMessage(lost);
        long shown = System.currentTimeMillis() + 1000;
        // Each poll lays the list out again, so the row is bound repeatedly for one second; the
        // null check only forces that call.
        TestHost.await(() -> list(activity) != null && System.currentTimeMillis() > shown);
        int tries = fetches.get();
        long later = System.currentTimeMillis() + 1000;
        TestHost.await(() -> list(activity) != null && System.currentTimeMillis() > later);
        // Another second of layouts made no new connections, so a failed fetch is not retried each
        // time the row is shown.
        assertEquals(tries, fetches.get());
        files.close();
    }
}
