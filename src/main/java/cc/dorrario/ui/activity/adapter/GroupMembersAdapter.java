/*
 * Feeds a ListView-style widget with a conversation's group members, each shown as an avatar and a
 * name. Row views are reused through the convertView tag, which holds a MemberHolder with the two
 * child views already looked up. For each position the avatar URL is chosen from the member's
 * portrait fields and handed to the drawee view.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetConversation;
import cc.dorrario.utils.DeepLinkParser;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class GroupMembersAdapter extends BaseAdapter {

    private Context context;
    private List<GetConversation.MembersEntity> members;

    public GroupMembersAdapter(Context context, List<GetConversation.MembersEntity> data) {
        this.context = context;
        this.members = data;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell members apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row looks up its child views once and stores them in its tag; a reused row reads
        // them back, which avoids a findViewById on every bind.
        MemberHolder holder = null;
        if (convertView == null) {
            holder = new MemberHolder();
            convertView = View.inflate(context, R.layout.layout_item_group_members, null);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.member_image);
            holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
            convertView.setTag(holder);
        } else {
            holder = (MemberHolder) convertView.getTag();
        }

        GetConversation.MembersEntity member = members.get(position);
        // Prefers the small portrait and falls back to the full portrait when the small one is
        // null or "".
        String url = TextUtils.isEmpty(member.smallPortrait) ? member.portrait : member.smallPortrait;
        holder.avatar.setImageURI(DeepLinkParser.encodeUrl(url));
        holder.memberName.setText(member.name);

        return convertView;
    }

    /**
     * Caches the avatar and name views of one row.
     */
    private class MemberHolder {
        SimpleDraweeView avatar;
        TextView memberName;
    }
}
