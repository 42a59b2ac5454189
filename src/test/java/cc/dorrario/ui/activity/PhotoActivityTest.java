/*
 * Robolectric test of opening media from a chat: a received picture opens PhotoActivity, and a
 * received video opens EMVideoActivity and starts playing from its remote address. tapReceived
 * delivers a file message into an open ChatActivity, waits for its row, taps a view in that row
 * and returns the intent the tap started. The test then builds the target activity from that
 * intent. It ends with the player opened with no file or address, which shows a toast and
 * finishes.
 */
package cc.dorrario.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.R;
import cc.dorrario.TestHost;
import cc.dorrario.base.AuthPreferences;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class PhotoActivityTest {

    /** The coach sends a file message with the body; the chat row is tapped; returns the viewer's intent. */
    private static Intent tapReceived(ChatActivity chat, String me, EMFileMessageBody body, int view) throws Exception {
        // The sender and receiver are built from the same id with the "cs_" and "lean_" prefixes,
        // so the message lands in the open conversation.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("cs_" + me);
        message.setTo("lean_" + me);
        // The remote address is derived from the secret, so a secret of "plan.png" points at the
        // test server's "/media/plan.png". It is set before delivery so both the row and the
        // viewer see it.
        body.setRemoteUrl(TestHost.server.url() + "/media/" + body.getSecret());
        message.addBody(body);
        // The row count is read before delivery, so the wait below matches exactly one new row and
        // lastRow is the message just sent.
        int rows = ChatActivityTest.list(chat, R.id.chat_list).getChildCount();
        EMClient.getInstance().chatManager().receiveMessage(message);
        TestHost.await(() -> ChatActivityTest.list(chat, R.id.chat_list).getChildCount() == rows + 1);
        ChatActivityTest.lastRow(chat).findViewById(view).performClick();
        // getNextStartedActivity removes the intent from the queue, so each tap's intent is read
        // once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The coach's picture opens full screen from its remote path; the coach's video plays from its remote path. */
    @Test
    public void showsChatPictureAndPlaysChatVideo() throws Exception {
        String me = ChatActivityTest.signInChat("13900070011", false);
        ChatActivity chat = ChatActivityTest.open("lean://cs");
        // Waits until the customer-service id is stored as a non-empty string before any message
        // is delivered.
        TestHost.await(() -> AuthPreferences.getInstance().getString(AuthPreferences.keyUserCsId, "").length() > 0);

        // With a null local file, the viewer can only use the remote path and secret carried in
        // the intent.
        EMImageMessageBody picture = new EMImageMessageBody(null);
        picture.setSecret("plan.png");
        Intent intent = tapReceived(chat, me, picture, R.id.chat_image);
        assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(picture.getRemoteUrl(), intent.getStringExtra("remotePath"));
        assertEquals("plan.png", intent.getStringExtra("secret"));
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        ImageView image = (ImageView) photo.findViewById(R.id.photo_image);
        // The picture loads from the remote address asynchronously, so the test polls until the
        // ImageView has a drawable.
        TestHost.await(() -> image.getDrawable() != null);

        // A duration of 75 and a size of 3 * 1024 * 1024 = 3145728 bytes give the row texts
        // checked below: 75 s is "1:15" and 3145728 / 1048576 is "3.00MB".
        EMVideoMessageBody video = new EMVideoMessageBody(null, null, 75, 3 * 1024 * 1024);
        video.setSecret("squat.mp4");
        video.setThumbnailUrl(TestHost.server.url() + "/media/squat.png");
        intent = tapReceived(chat, me, video, R.id.chat_video_play_image);
        View row = ChatActivityTest.lastRow(chat);
        assertEquals("1:15", ((TextView) row.findViewById(R.id.chat_video_duration)).getText().toString());
        assertEquals("3.00MB", ((TextView) row.findViewById(R.id.chat_video_size)).getText().toString());
        assertEquals(EMVideoActivity.class.getName(), intent.getComponent().getClassName());
        EMVideoActivity player = Robolectric.buildActivity(EMVideoActivity.class, intent).setup().get();
        VideoView view = (VideoView) player.findViewById(R.id.video_view);
        // VideoView exposes no getter for its source, so the private mUri field is read by
        // reflection and must equal the parsed remote address.
        assertEquals(Uri.parse(video.getRemoteUrl()), ReflectionHelpers.getField(view, "mUri"));
        // The shadow's START state shows that start() was called on the view.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        // a video with neither file nor address
        EMVideoActivity none = Robolectric.buildActivity(EMVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EMVideoActivity.class)).setup().get();
        // This intent carries neither a file nor an address, so the player only toasts and
        // finishes.
        assertEquals("视频不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }
}
