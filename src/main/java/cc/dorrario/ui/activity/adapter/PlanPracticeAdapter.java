/*
 * Drives an animated expandable list of training plan stages. Each PracticeStageGroup is a group
 * row laid out like the diet plan groups, and its TrainEntity items are child rows drawn as a
 * vertical timeline. Each child shows name, duration and date, plus a dot with lines above and
 * below it. The colour of each line and dot depends on whether the train is valid, and each bottom
 * line takes the colour of the next train in the group. Group backgrounds switch between head,
 * body and footer by position and expansion.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetPlans;
import cc.dorrario.ui.fragment.plan.PlanPracticeFragment;
import cc.dorrario.ui.widget.AnimatedExpandableListView;
import cc.dorrario.utils.DeepLinkParser;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Project: DorraRio
 * Package: cc.dorrario.ui.activity.adapter
 * Description: 我的训练计划中的分段锻炼的Adapter
 */
public class PlanPracticeAdapter extends AnimatedExpandableListView.AnimatedExpandableAdapter {

    private Context context;
    /**
     * The list is held, not copied, and is read again on every bind.
     */
    private List<PlanPracticeFragment.PracticeStageGroup> groups;

    public PlanPracticeAdapter(Context context, List<PlanPracticeFragment.PracticeStageGroup> data) {
        this.context = context;
        this.groups = data;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getActualChildrenCount(int groupPosition) {
        // The child count is the size of the group's train list.
        return groups.get(groupPosition).getTrains().size();
    }

    public PlanPracticeFragment.PracticeStageGroup getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    /**
     * Typed accessor; getActualChildView also uses it to look one item ahead.
     */
    public GetPlans.PlanEntity.TrainEntity getChildItem(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getTrains().get(childPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions; child ids repeat across groups.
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
        PracticeGroupHolder holder = null;
        if (convertView == null) {
            holder = new PracticeGroupHolder();
            convertView = View.inflate(context, R.layout.item_my_plan_group, null);
            holder.stageImage = (SimpleDraweeView) convertView.findViewById(R.id.practice_stage_image);
            holder.stageTitle = (TextView) convertView.findViewById(R.id.practice_stage_title);
            holder.stageDescribe = (TextView) convertView.findViewById(R.id.practice_stage_describe);
            holder.arrow = (ImageView) convertView.findViewById(R.id.right_arrow);
            holder.groupLayout = convertView.findViewById(R.id.group_layout);
            convertView.setTag(holder);
        } else {
            holder = (PracticeGroupHolder) convertView.getTag();
        }

        PlanPracticeFragment.PracticeStageGroup group = getGroupItem(groupPosition);
        holder.stageTitle.setText(group.getTitle());
        holder.stageDescribe.setText(group.getDescription());

        // Clearing the image and the tint in the else branch stops a reused row from showing the
        // previous stage's image.
        if (!TextUtils.isEmpty(group.getImageUrl())) {
            holder.stageImage.setImageURI(DeepLinkParser.encodeUrl(group.getImageUrl()));
            holder.stageImage.setColorFilter(context.getResources().getColor(R.color.font_blue));
        } else {
            holder.stageImage.setImageURI((String) null);
            holder.stageImage.clearColorFilter();
        }

        // The footer test runs before the head test, so a lone collapsed group gets the footer. An
        // expanded last group gets the body background so its children can continue the table
        // below it.
        if (groupPosition == groups.size() - 1 && isExpanded == false) {
            holder.groupLayout.setBackgroundResource(R.mipmap.plan_white_footer);
        } else if (groupPosition == 0) {
            holder.groupLayout.setBackgroundResource(R.mipmap.plan_table_head);
        } else {
            holder.groupLayout.setBackgroundResource(R.mipmap.plan_white_body);
        }

        // A down arrow marks an expanded group and a sideways arrow a collapsed one.
        if (isExpanded) {
            holder.arrow.setImageResource(R.mipmap.plan_right_bottom_arrow);
        } else {
            holder.arrow.setImageResource(R.mipmap.plan_right_left_arrow);
        }

        return convertView;
    }

    @Override
    public View getActualChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        PracticeChildHolder childHolder = null;
        // The item is read before the view is set up, and its index must be valid for the group's
        // train list.
        GetPlans.PlanEntity.TrainEntity childItem = getChildItem(groupPosition, childPosition);

        if (convertView == null) {
            childHolder = new PracticeChildHolder();
            convertView = View.inflate(context, R.layout.item_my_plan_practice_child, null);
            childHolder.topLine = convertView.findViewById(R.id.top_line);
            childHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
            childHolder.typeDot = (ImageView) convertView.findViewById(R.id.practice_type_dot);
            childHolder.typeTitle = (TextView) convertView.findViewById(R.id.practice_type_title);
            childHolder.typeDuration = (TextView) convertView.findViewById(R.id.practice_type_duration);
            childHolder.typeDate = (TextView) convertView.findViewById(R.id.practice_type_date);

            convertView.setTag(childHolder);
        } else {
            childHolder = (PracticeChildHolder) convertView.getTag();
        }

        childHolder.typeTitle.setText(childItem.getName());
        // Minutes are passed as a format argument to the my_plan_practice_duration string.
        childHolder.typeDuration.setText(context.getString(R.string.my_plan_practice_duration, childItem.getMinute()));
        childHolder.typeDate.setText(childItem.getDate());

        // The last child has no line below it. Every other child colours its bottom line by the
        // next train, blue if valid and grey if not, so the segment between two dots matches the
        // lower one.
        if (childPosition == groups.get(groupPosition).getTrains().size() - 1) {
            childHolder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            int bottomColor = context.getResources().getColor(getChildItem(groupPosition, childPosition + 1).isValidateTrain() ? R.color.font_blue : R.color.cl_grey_first);
            childHolder.bottomLine.setVisibility(View.VISIBLE);
            childHolder.bottomLine.setBackgroundColor(bottomColor);
        }
        // The top line and dot use this train's own state. For valid then invalid trains, child 0
        // has a blue dot and a grey bottom line, and child 1 has a grey top line and dot and no
        // bottom line.
        int topColor = context.getResources().getColor(childItem.isValidateTrain() ? R.color.font_blue : R.color.cl_grey_first);
        childHolder.topLine.setBackgroundColor(topColor);
        childHolder.typeDot.setColorFilter(topColor);
        // The date's enabled state follows validity, so the layout can style it differently.
        childHolder.typeDate.setEnabled(childItem.isValidateTrain());

        // The first child hides its top line so the timeline starts at its dot; visibility is set
        // both ways because rows are reused.
        if (childPosition == 0) {
            childHolder.topLine.setVisibility(View.INVISIBLE);
        } else {
            childHolder.topLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * View cache for group rows, kept in the tag.
     */
    private static class PracticeGroupHolder {
        View groupLayout;
        TextView stageTitle, stageDescribe;
        SimpleDraweeView stageImage;
        ImageView arrow;
    }

    /**
     * View cache for child timeline rows.
     */
    private class PracticeChildHolder {
        View topLine, bottomLine;
        ImageView typeDot;
        TextView typeTitle, typeDuration, typeDate;
    }
}
