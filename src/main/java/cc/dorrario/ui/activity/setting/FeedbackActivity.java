/*
 * Shows the feedback library's conversation screen, first filling in the user's phone number as
 * contact info when none is stored yet. The contact map is only changed while it is empty, so a
 * contact set earlier is kept; with no stored user it is saved empty. The fragment is bound to the
 * default conversation's id and added to the umeng_feedback container.
 */
package cc.dorrario.ui.activity.setting;

import android.os.Bundle;

import cc.dorrario.R;
import cc.dorrario.db.entity.User;
import cc.dorrario.ui.activity.base.ToolbarActivity;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.fragment.FeedbackFragment;
import com.umeng.fb.model.UserInfo;

import java.util.Map;

public class FeedbackActivity extends ToolbarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        FeedbackAgent fb = new FeedbackAgent(this);
        fb.removeWelcomeInfo();//去掉默认的反馈“开发者：welcome……”
        UserInfo userInfo = fb.getUserInfo();
        Map<String, String> contacts = userInfo.getContact();

        if (contacts.isEmpty()) {
            User user = User.first(User.class);
            if (user != null) {
                contacts.put("phone", user.getPhone());
            }
            userInfo.setContact(contacts);
        }

        fb.setUserInfo(userInfo);


// 使用FragmentManager将FeedbackFragment加载到umeng_feedback
        FeedbackFragment feedbackFra = FeedbackFragment.newInstance(fb.getDefaultConversation().getId());
        getSupportFragmentManager().beginTransaction().add(R.id.umeng_feedback, feedbackFra, "umeng_feedback").commit();
    }
}
