/*
 * Binds one row per day on the data screen from a GetDayData entry. Each row shows the date and
 * index, then an exercise part and a diet part. Each part shows its icon and name, plus either a
 * measured value or a status text, chosen by what its string contains. Clicks reach
 * OnDataDateClickListener with the clicked view and the adapter position; each holder copies the
 * listener when it is created, so it should be set before rows are built.
 */
package cc.dorrario.ui.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.net.module.response.GetDayData;
import cc.dorrario.utils.DeepLinkParser;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 *
 * 我的数据界面 -日期列表适配器
 */
public class DataDateAdapter extends RecyclerView.Adapter<DataDateAdapter.DataDateHolder> {
    private Context context;
    private List<GetDayData> dataList;
    private OnDataDateClickListener listener;

    public DataDateAdapter(Context context, List<GetDayData> dataList) {
        this.context=context;
        this.dataList=dataList;
    }


    @Override
    public DataDateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= View.inflate(context, R.layout.item_data_date, null);
        return new DataDateHolder(view,listener);
    }

    @Override
    public void onBindViewHolder(DataDateHolder holder, int position) {
        GetDayData data=dataList.get(position);

        // Concatenating with "" turns the date into a String before it is set.
        holder.dateView.setText(""+data.getDateStr());
        holder.numberView.setText(data.getIndex());
        // A loaded icon is tinted with font_blue. An empty icon clears the image and tint that a
        // recycled row may still have.
        if(!TextUtils.isEmpty(data.getTrain().getIcon())) {
            holder.practiceImage.setImageURI(DeepLinkParser.encodeUrl(data.getTrain().getIcon()));
            holder.practiceImage.setColorFilter(context.getResources().getColor(R.color.font_blue));
        } else {
            holder.practiceImage.setImageURI((String) null);
            holder.practiceImage.clearColorFilter();
        }
        holder.practiceTitle.setText(data.getTrain().getName());

        if(!TextUtils.isEmpty(data.getFood().getIcon())) {
            holder.dietImage.setImageURI(DeepLinkParser.encodeUrl(data.getFood().getIcon()));
            holder.dietImage.setColorFilter(context.getResources().getColor(R.color.font_blue));
        } else {
            holder.dietImage.setImageURI((String) null);
            holder.dietImage.clearColorFilter();
        }

        // A time containing "Min" counts as a measured duration and is shown in the duration
        // layout. Any other text, for example a not-done label, goes to the unfinished view
        // instead. Exactly one of the two is visible.
        if(data.getTrain().getTime().contains("Min")){
            holder.practiceDuration.setText(data.getTrain().getTime());
            holder.practiceDurationLayout.setVisibility(View.VISIBLE);
            holder.practiceUnfinished.setVisibility(View.GONE);
        }else{
            holder.practiceUnfinished.setText(data.getTrain().getTime());
            holder.practiceUnfinished.setVisibility(View.VISIBLE);
            holder.practiceDurationLayout.setVisibility(View.GONE);
        }

        // "450大卡" shows "450" in the energy layout, cut at the first "大卡". A calorie string
        // without "大卡" is shown whole in the unfinished view.
        if(data.getFood().getCalorie().contains("大卡")){
            holder.dietEnergy.setText(data.getFood().getCalorie().substring(0,
                    data.getFood().getCalorie().indexOf("大卡")));
            holder.dietEnergyLayout.setVisibility(View.VISIBLE);
            holder.dietUnfinished.setVisibility(View.GONE);
        }else{
            holder.dietUnfinished.setText(data.getFood().getCalorie());
            holder.dietUnfinished.setVisibility(View.VISIBLE);
            holder.dietEnergyLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setListener(OnDataDateClickListener listener){
        this.listener=listener;
    }

    public class DataDateHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView numberView;
        private TextView dateView;
        //运动
        private SimpleDraweeView practiceImage;
        private TextView practiceTitle;
        private TextView practiceDuration;//运动时间
        //饮食
        private SimpleDraweeView dietImage;
        private TextView dietEnergy;//营养
        private TextView practiceUnfinished;
        private TextView dietUnfinished;
        private View practiceDurationLayout;
        private View dietEnergyLayout;

        OnDataDateClickListener listener;


        public DataDateHolder(View itemView, OnDataDateClickListener listener) {
            super(itemView);
            numberView=(TextView)itemView.findViewById(R.id.data_date_number);
            dateView=(TextView)itemView.findViewById(R.id.data_date_date);

            practiceImage=(SimpleDraweeView)itemView.findViewById(R.id.data_date_practice_image);
            practiceTitle=(TextView)itemView.findViewById(R.id.data_date_practice_title);
            practiceDuration=(TextView)itemView.findViewById(R.id.data_date_practice_duration);

            dietImage=(SimpleDraweeView)itemView.findViewById(R.id.data_date_diet_image);
            dietEnergy=(TextView)itemView.findViewById(R.id.data_date_diet_energy);

            practiceUnfinished=(TextView)itemView.findViewById(R.id.data_practice_not_finish);
            dietUnfinished=(TextView)itemView.findViewById(R.id.data_diet_not_finish);

            practiceDurationLayout=itemView.findViewById(R.id.data_date_practice_duration_layout);
            dietEnergyLayout=itemView.findViewById(R.id.data_date_diet_energy_layout);

            this.listener=listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored when no listener was set before this holder was created.
            if(listener!=null)
                listener.onItemClick(view,getAdapterPosition());
        }
    }
    //接口
    public interface OnDataDateClickListener{
        void onItemClick(View view, int position);
    }
}
