/*
 * Shows a user's timeline of practice and diet check-ins in a RecyclerView, followed by one
 * load-more footer row. Each entry's type picks its row: 0 for a practice card, 1 for a diet card,
 * and anything else, including the footer, for the load-more layout. Binding fills the card from
 * the entity: photo, date and time, and either the feedback icon or a nested list of foods. Photo
 * taps open PhotoActivity, and share taps go to the listener set through setShareListener. The
 * footer holder is kept when bound, so showLoadMoreMessage can later swap its spinner for a text
 * message.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetPersonalInfo;
import cc.dorrario.ui.activity.PhotoActivity;
import cc.dorrario.ui.activity.SearchFoodActivity;
import cc.dorrario.utils.DateUtils;
import cc.dorrario.utils.DeepLinkParser;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonalInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference from the caller, so any change the caller makes to this list is what the
     * adapter reads on its next bind or count.
     */
    private List<GetPersonalInfo.BaseCheckEntity> entities;

    public PersonalInfoAdapter(Context context, List<GetPersonalInfo.BaseCheckEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 builds a practice card and type 1 builds a diet card. Every other value,
        // including the -1 that getItemViewType returns for the footer and for null entries, falls
        // through to the load-more layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_information_practice, parent, false);
            holder = new PracticeViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_information_diet, parent, false);
            holder = new DietViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
            holder = new LoadMoreViewHolder(view);
        }
        return holder;
    }

    /**
     * Holder of the footer row from its most recent bind. It stays null until the footer has been
     * bound at least once.
     */
    private LoadMoreViewHolder loadMoreHolder;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Taken together, the two checks admit only positions below entities.size(). With 3
        // entries, positions 0 to 2 bind data and position 3, the footer, goes to the else branch.
        if (position != entities.size() && position <= entities.size()) {
            final GetPersonalInfo.BaseCheckEntity entity = entities.get(position);
            if (holder instanceof PracticeViewHolder) {
                // Both branches set the visibility explicitly because a recycled holder may still
                // carry the state from an earlier row. A null or empty URL hides the photo.
                // Otherwise Glide shows the camera placeholder until the image loads.
                if (TextUtils.isEmpty(entity.image)) {
                    ((PracticeViewHolder) holder).foodImage.setVisibility(View.GONE);
                } else {
                    ((PracticeViewHolder) holder).foodImage.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(context).load(entity.image).placeholder(R.mipmap.camera).into(((PracticeViewHolder) holder).foodImage);
                    // Copied into a final local so the click handler opens PhotoActivity with the
                    // URL this row was bound with, passed as the "remotePath" extra.
                    final String imageUrl = entity.image;
                    ((PracticeViewHolder) holder).foodImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("remotePath" , imageUrl);
                            context.startActivity(intent);
                        }
                    });
                }
                // updateTime is parsed once, then formatted twice: once as the calendar date and
                // once as the clock time.
                Date date = DateUtils.parse(entity.updateTime);
                ((PracticeViewHolder) holder).date.setText(DateUtils.format(date, "yyyy/MM/dd"));
                ((PracticeViewHolder) holder).dateTime.setText(DateUtils.format(date, "HH:mm"));
                ((PracticeViewHolder) holder).name.setText(entity.name);
                ((PracticeViewHolder) holder).duration.setText(entity.minute);
                // Seven feedback icons, indexed directly by entity.feedback.
                int[] resources = new int[] {R.mipmap.feed_one_nor, R.mipmap.feed_two_nor, R.mipmap.feed_three_nor, R.mipmap.feed_four_nor,
                        R.mipmap.feed_five_nor, R.mipmap.feed_six_nor, R.mipmap.feed_seven_nor};
                // Accepts feedback from 0 to resources.length - 1, that is 0 to 6. For example, 3
                // shows feed_four_nor, while 7 or -1 hides the icon.
                if ((entity.feedback > 0 || entity.feedback == 0) && entity.feedback < resources.length) {
                    ((PracticeViewHolder) holder).feedbackImage.setVisibility(View.VISIBLE);
                    ((PracticeViewHolder) holder).feedbackImage.setImageResource(resources[entity.feedback]);
                } else {
                    ((PracticeViewHolder) holder).feedbackImage.setVisibility(View.GONE);
                }


                ((PracticeViewHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured at bind time. shareListener is used
                        // without a null check, so setShareListener has to be called before a row
                        // can be tapped.
                        shareListener.onShare(position);
                    }
                });
            } else if (holder instanceof DietViewHolder) {
                if (TextUtils.isEmpty(entity.image)) {
                    ((DietViewHolder) holder).foodImage.setVisibility(View.GONE);
                } else {
                    ((DietViewHolder) holder).foodImage.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(context).load(entity.image).placeholder(R.mipmap.camera).into(((DietViewHolder) holder).foodImage);
                    final String imageUrl = entity.image;
                    ((DietViewHolder) holder).foodImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("remotePath" , imageUrl);
                            context.startActivity(intent);
                        }
                    });
                }
                Date date = DateUtils.parse(entity.updateTime);
                ((DietViewHolder) holder).date.setText(DateUtils.format(date, "yyyy/MM/dd"));
                ((DietViewHolder) holder).dateTime.setText(DateUtils.format(date, "HH:mm"));
                ((DietViewHolder) holder).calories.setText((int) entity.calorie + "");
                ((DietViewHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareListener.onShare(position);
                    }
                });
                ((DietViewHolder) holder).typeImage.setImageURI(DeepLinkParser.encodeUrl(entity.icon));

                // The meal label is shown only when it is non-empty, and is hidden otherwise so a
                // recycled holder does not keep an old label.
                if (!TextUtils.isEmpty(entity.meal)) {
                    ((DietViewHolder) holder).name.setText(entity.meal);
                    ((DietViewHolder) holder).name.setVisibility(View.VISIBLE);
                } else {
                    ((DietViewHolder) holder).name.setVisibility(View.GONE);
                }

                // Every bind gives the nested list a fresh vertical layout manager and adapter, so
                // the inner rows always reflect this entity's foods.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                ((DietViewHolder) holder).dietList.setLayoutManager(layoutManager);
                List<SearchFoodActivity.SearchFoodItem> foods = new ArrayList<>();
                List<GetPersonalInfo.BaseCheckEntity.FoodEntity> foodEntities = entity.foods;
                // A null or empty foods list leaves the list empty, so the nested list shows no
                // rows.
                if (foodEntities != null && foodEntities.size() > 0) {
                    for (final GetPersonalInfo.BaseCheckEntity.FoodEntity foodEntity : foodEntities) {
                        SearchFoodActivity.SearchFoodItem foodItem = new SearchFoodActivity.SearchFoodItem();
                        foodItem.setName(foodEntity.name);
                        // The calorie is truncated to an int, then a unit suffix is appended.
                        foodItem.setCalorieText((int)foodEntity.calorie + "大卡");
                        foods.add(foodItem);
                    }
                }
                SearchFoodAdapter adapter = new SearchFoodAdapter(context, foods);
                ((DietViewHolder) holder).dietList.setAdapter(adapter);
            }

        } else if (holder instanceof LoadMoreViewHolder) {
            // Reached for the footer position. The reference lets showLoadMoreMessage update the
            // footer later.
            loadMoreHolder = (LoadMoreViewHolder) holder;
        }
    }

    private ShareListener shareListener;

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer, so an empty list still shows a single load-more row.
        return entities.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // the last position is the load-more footer
        if (position == getItemCount() - 1) {
            return -1;
        } else {
            // A null entry also maps to -1 and so gets the load-more layout. Any other entry uses
            // its own type, which onCreateViewHolder maps to a layout.
            return entities.get(position) == null ? -1 : entities.get(position).type;
        }
    }

    /**
     * Hides the spinner and shows the message on the most recently bound footer. Before the footer
     * has been bound, the call does nothing.
     */
    public void showLoadMoreMessage(String message) {
        if (loadMoreHolder != null) {
            loadMoreHolder.progress.setVisibility(View.GONE);
            loadMoreHolder.message.setText(message);
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progress;
        private TextView message;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progress = (ProgressBar) itemView.findViewById(R.id.load_more_progress);
            message = (TextView) itemView.findViewById(R.id.load_more_message);
        }
    }

    public class PracticeViewHolder extends RecyclerView.ViewHolder {

        private ImageView foodImage;
        private TextView date;
        private TextView dateTime;
        private TextView name;
        private TextView duration;
        private ImageView shareButton;
        private ImageView feedbackImage;

        public PracticeViewHolder(View itemView) {
            super(itemView);
            foodImage = (ImageView) itemView.findViewById(R.id.personal_practice_food_image);
            date = (TextView) itemView.findViewById(R.id.personal_practice_date);
            dateTime = (TextView) itemView.findViewById(R.id.personal_practice_date_time);
            name = (TextView) itemView.findViewById(R.id.personal_practice_name);
            duration = (TextView) itemView.findViewById(R.id.personal_practice_duration);
            shareButton = (ImageView) itemView.findViewById(R.id.personal_practice_share);
            feedbackImage = (ImageView) itemView.findViewById(R.id.personal_practice_feedback_image);
        }
    }

    public class DietViewHolder extends RecyclerView.ViewHolder {

        private ImageView foodImage;
        private TextView date;
        private TextView dateTime;
        private RecyclerView dietList;
        private TextView calories;
        private ImageView shareButton;
        private TextView name;
        private SimpleDraweeView typeImage;

        public DietViewHolder(View itemView) {
            super(itemView);
            foodImage = (ImageView) itemView.findViewById(R.id.personal_diet_food_image);
            date = (TextView) itemView.findViewById(R.id.personal_diet_date);
            dateTime = (TextView) itemView.findViewById(R.id.personal_diet_date_time);
            dietList = (RecyclerView) itemView.findViewById(R.id.personal_diet_list);
            calories = (TextView) itemView.findViewById(R.id.personal_diet_calories);
            shareButton = (ImageView) itemView.findViewById(R.id.personal_diet_share);
            name = (TextView) itemView.findViewById(R.id.personal_diet_name);
            typeImage = (SimpleDraweeView) itemView.findViewById(R.id.personal_diet_type_image);
        }
    }

    /**
     * Receives the position the tapped row had when it was bound.
     */
    public interface ShareListener {
        void onShare(int position);
    }
}
