/*
 * Binds a list of homeDo entries to timeline cards inflated from R.layout.time_axis, each with a
 * network image, a title and a two-part time badge. onBindViewHolder turns the entry's timestamp
 * into text through DateUtil and builds the shared SimpleDateFormat. It then calls isValidDate,
 * which needs that format, to choose the badge form. A row tap reports the row's position to the
 * listener from setOnItemClickListener, which must be set before any tap. Headers get no views.
 */
package com.ixlarex.sowearn.activity.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.domain.homeDo;
import com.ixlarex.sowearn.utils.DateUtil;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class HomeAdapter extends UltimateViewAdapter<HomeAdapter.CardViewHolder> {

    /**
     * Rebuilt as a strict yyyy-MM-dd parser on each bind and read by isValidDate; before the first
     * bind it is null, and isValidDate then returns false through its catch.
     */
    private SimpleDateFormat simpleDateFormat;
    private List<homeDo> json;
    private Context context;

    public interface OnItemClickListener {
        public void onClick(int position);
    }

    private OnItemClickListener mListener;

    public HomeAdapter(List<homeDo> json, Context context) {
        this.json = json;
        this.context = context;
    }

    @Override
    public CardViewHolder getViewHolder(View view) {
        return new CardViewHolder(view);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new CardViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.time_axis, viewGroup, false));
    }

    public void insert(homeDo news, int position) {
        insert(json, news, position);
    }

    public homeDo getItem(int position) {
        return json.get(position);
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as zero rows.
        return json == null ? 0 : json.size() ;
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, final int position) {
        // The entry's path is appended to a fixed host, and the NetworkImageView loads it through
        // the application's shared ImageLoader.
        bitmap("http://media-host.example/" + json.get(position).getUrl(), holder.img);
        holder.text.setText(json.get(position).getTitle());
        //设置标题
        String time = DateUtil.dateFormat(Long.parseLong(json.get(position).getTimeStamp()));
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.setLenient(false);
        // A recycled row may carry the sizes set below for another kind of time: the layout's
        // sizes come first.
        holder.time.setTextSize(24);
        holder.month.setTextSize(14);
        // For example "2017-03-05" shows day "05" in the large field and "03月" in the small one.
        if (isValidDate(time)) {
            String[] times = time.split("-");
            holder.time.setText(times[2]);
            holder.month.setText(times[1] + "月");
        } else {
            // The index of "分钟前" (minutes ago) is the digit count before it: 1 for "5分钟前", 2 for
            // "15分钟前"; any other index, including -1 when absent, falls to the last branch.
            int index = time.indexOf("分钟前");
            if (index == 2 || index == 1) {
                String[] times = time.split("分钟前");
                if (index == 1) {
                    // Pads a single digit, so "5分钟前" shows "05".
                    holder.time.setText("0" + times[0]);
                }else{
                    holder.time.setText(times[0]);
                }
                holder.month.setText("分钟前");

                holder.month.setTextSize(10);

            } else {
                // Any other text is shown whole at size 30 with a blank month line.
                holder.time.setText(time);
                holder.time.setTextSize(30);
                holder.month.setTextSize(20);
                holder.month.setText(" ");
            }

        }
        holder.theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the row's current position, which an insert above it may have moved.
                mListener.onClick(holder.getAdapterPosition());
            }
        });
    }

    public boolean isValidDate(String str) {
        boolean convertSuccess = true;
        try {
            simpleDateFormat.parse(str);
        } catch (Exception e) {
            convertSuccess = false;
        }
        return convertSuccess;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    /**
     * Returns null every time; the image is set on the view as a side effect, and the cast needs
     * the view to be a NetworkImageView.
     */
    private Bitmap bitmap(String url, ImageView imageView) {
        final NetworkImageView networkImageView = (NetworkImageView) imageView;
        networkImageView.setImageUrl(url, BaseApplication.defaultImageLoader);
        return null;
    }

    /**
     * Looks up the card's views once per inflated row; the casts assume time_axis holds these ids
     * with these view types.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {

        TextView time, month, text;
        NetworkImageView img;
        LinearLayout theme;

        public CardViewHolder(View itemView) {
            super(itemView);
            this.month = (TextView) itemView.findViewById(R.id.theme_month);
            this.time = (TextView) itemView.findViewById(R.id.theme_time);
            this.img = (NetworkImageView) itemView.findViewById(R.id.theme_img);
            this.text = (TextView) itemView.findViewById(R.id.theme_text);
            this.theme = (LinearLayout) itemView.findViewById(R.id.new_theme);

        }
    }

}
