/*
 * Drives an animated expandable list of diet plan stages. Each DietPlanGroup is a group row with a
 * title, description and optional tinted image, and its suggestion strings are the numbered child
 * rows. Child counts and child views come through getActualChildrenCount and getActualChildView of
 * AnimatedExpandableAdapter. Group rows pick head, body or footer backgrounds by position and
 * expansion, so together they read as one table.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.ui.fragment.plan.PlanDietFragment;
import cc.dorrario.ui.widget.AnimatedExpandableListView;
import cc.dorrario.utils.DeepLinkParser;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Project: DorraRio
 * Package: cc.dorrario.ui.activity.adapter
 * Description: 我的训练计划中的分段饮食的Adapter
 */
public class PlanDietAdapter extends AnimatedExpandableListView.AnimatedExpandableAdapter {

    private Context context;
    /**
     * The groups list is held, not copied, so changes made to it by the caller appear in the next
     * layout pass.
     */
    private List<PlanDietFragment.DietPlanGroup> groups;

    public PlanDietAdapter(Context context, List<PlanDietFragment.DietPlanGroup> data) {
        this.context = context;
        groups = data;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getActualChildrenCount(int groupPosition) {
        // The child count is the size of the group's suggestion list, and a group with no
        // suggestions expands to nothing.
        return groups.get(groupPosition).getSuggestions().size();
    }

    /**
     * Typed accessor shared by getGroup and getGroupView.
     */
    public PlanDietFragment.DietPlanGroup getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    /**
     * Typed accessor shared by getChild and getActualChildView; the indexes must be in range for
     * the group's suggestion list.
     */
    public String getChildItem(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getSuggestions().get(childPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child ids repeat across groups: child 0 of every group has
        // id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DietGroupHolder holder = null;
        if (convertView == null) {
            holder = new DietGroupHolder();
            convertView = View.inflate(context, R.layout.item_my_plan_group, null);
            holder.stageImage = (SimpleDraweeView) convertView.findViewById(R.id.practice_stage_image);
            holder.stageTitle = (TextView) convertView.findViewById(R.id.practice_stage_title);
            holder.stageDescribe = (TextView) convertView.findViewById(R.id.practice_stage_describe);
            holder.arrow = (ImageView) convertView.findViewById(R.id.right_arrow);
            holder.groupLayout = convertView.findViewById(R.id.group_layout);
            convertView.setTag(holder);
        } else {
            holder = (DietGroupHolder) convertView.getTag();
        }

        PlanDietFragment.DietPlanGroup group = getGroupItem(groupPosition);
        holder.stageTitle.setText(group.getTitle());
        holder.stageDescribe.setText(group.getDescription());

        // A stage with an image is loaded and tinted font_blue. Without one, both the image and
        // the tint are cleared so a reused row does not keep the previous group's picture.
        if (!TextUtils.isEmpty(group.getImageUrl())) {
            holder.stageImage.setImageURI(DeepLinkParser.encodeUrl(group.getImageUrl()));
            holder.stageImage.setColorFilter(context.getResources().getColor(R.color.font_blue));
        } else {
            holder.stageImage.setImageURI((String) null);
            holder.stageImage.clearColorFilter();
        }

        // The last-collapsed test comes first, so a single collapsed group gets the footer rather
        // than the head. With three groups, row 0 gets the head, row 1 the body, and row 2 the
        // footer while collapsed or the body once expanded.
        if (groupPosition == groups.size() - 1 && isExpanded == false) {
            holder.groupLayout.setBackgroundResource(R.mipmap.plan_white_footer);
        } else if (groupPosition == 0) {
            holder.groupLayout.setBackgroundResource(R.mipmap.plan_table_head);
        } else {
            holder.groupLayout.setBackgroundResource(R.mipmap.plan_white_body);
        }

        // The arrow points down when the group is expanded and sideways when it is collapsed.
        if (isExpanded) {
            holder.arrow.setImageResource(R.mipmap.plan_right_bottom_arrow);
        } else {
            holder.arrow.setImageResource(R.mipmap.plan_right_left_arrow);
        }

        return convertView;
    }

    @Override
    public View getActualChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        DietChildHolder childHolder = null;
        String childItem = getChildItem(groupPosition, childPosition);

        if (convertView == null) {
            childHolder = new DietChildHolder();

            convertView = View.inflate(context, R.layout.item_my_plan_diet_child, null);
            childHolder.numberLayout = convertView.findViewById(R.id.diet_number_layout);
            childHolder.suggestNumber = (TextView) convertView.findViewById(R.id.diet_suggest_number);
            childHolder.suggestion = (TextView) convertView.findViewById(R.id.diet_suggestion);

            convertView.setTag(childHolder);
        } else {
            childHolder = (DietChildHolder) convertView.getTag();
        }

        childHolder.suggestion.setText(childItem);
        // Numbers are 1-based, so child position 0 shows "1". The "" + prefix turns the int into a
        // String, so setText does not read it as a resource id.
        childHolder.suggestNumber.setText("" + (childPosition + 1));

        return convertView;
    }

    /**
     * View cache for group rows, stored in the row's tag.
     */
    private static class DietGroupHolder {
        View groupLayout;
        TextView stageTitle, stageDescribe;
        SimpleDraweeView stageImage;
        ImageView arrow;
    }

    /**
     * View cache for child rows; numberLayout is looked up but never changed after that.
     */
    private class DietChildHolder {
        View numberLayout;
        TextView suggestNumber, suggestion;
    }
}
