/*
 * Checks the feedback screen for a signed-in account. The contact field starts with the account's
 * phone, and a send with an empty reply adds nothing to the conversation. A send with text stores
 * the reply and the typed contact through the Umeng FeedbackAgent, and a second opening shows both
 * again. Views are reached by child index in the fragment tagged umeng_feedback, so the test
 * depends on that order: list first, then contact field, then input bar.
 */
package cc.dorrario.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cc.dorrario.AppTestRunner;
import cc.dorrario.TestAccounts;

import com.umeng.fb.FeedbackAgent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class FeedbackActivityTest {

    /** The phone is given as contact; an empty reply is not sent; a reply and the contact entered are kept. */
    @Test
    public void sendFeedbackKeepsConversationAndContact() {
        TestAccounts.signIn("13900060021");
        ViewGroup screen = open();
        EditText contact = (EditText) screen.getChildAt(1);
        ViewGroup bar = (ViewGroup) screen.getChildAt(2);
        assertEquals("13900060021", contact.getText().toString());
        FeedbackAgent agent = new FeedbackAgent(RuntimeEnvironment.getApplication());
        // The phone is checked twice: once in the field, and once in the contact the agent holds
        // under the phone key.
        assertEquals("13900060021", agent.getUserInfo().getContact().get("phone"));

        // Child 1 of the bar is tapped as the send button while child 0, the input, is still
        // empty.
        bar.getChildAt(1).performClick();
        assertTrue(agent.getDefaultConversation().getReplyList().isEmpty());

        ((EditText) bar.getChildAt(0)).setText("希望多一些拉伸动作");
        contact.setText("wx: lean01");
        bar.getChildAt(1).performClick();
        // Exactly one reply is expected, which shows the earlier empty send added none.
        assertEquals(Collections.singletonList("希望多一些拉伸动作"), agent.getDefaultConversation().getReplyList());
        assertEquals("wx: lean01", agent.getUserInfo().getContact().get("plain"));
        // After a successful send the input is cleared.
        assertEquals("", ((EditText) bar.getChildAt(0)).getText().toString());

        ViewGroup again = open();
        // A new activity reads the conversation back, so the count of 1 shows the reply outlived
        // the first screen.
        assertEquals(1, ((ListView) again.getChildAt(0)).getAdapter().getCount());
        assertEquals("wx: lean01", ((EditText) again.getChildAt(1)).getText().toString());
    }

    /**
     * Builds and sets up a new FeedbackActivity and returns the root view of its feedback
     * fragment. The call chain throws if no fragment carries that tag.
     */
    private static ViewGroup open() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        return (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("umeng_feedback").getView();
    }
}
