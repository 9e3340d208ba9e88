/*
 * Binds praise notice records to list rows, showing the liker's name, a formatted time, a fixed
 * "顶了" label, the news image and the liker's avatar. The adapter works directly on the list passed
 * to its constructor, and `insert` grows that same list through `UltimateViewAdapter`'s insert
 * helper. Taps on the avatar or news image are reported to the registered `OnItemClickListener`
 * with the row position and a flag (0 for avatar, 1 for news image). Headers are turned off:
 * header ids are 0 and no header holder is created.
 */
package com.ixlarex.sowearn.activity.messages;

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
import com.ixlarex.sowearn.domain.praiseListDo;
import com.ixlarex.sowearn.utils.DateUtil;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.List;

public class LikeMessListAdapter extends UltimateViewAdapter<LikeMessListAdapter.CardViewHolder> {
    private List<praiseListDo> mJson;//赞数据集合
    private Context mContext;//上下文

    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        public void onClick(int position,int open);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * 构造函数
     */
    LikeMessListAdapter(List<praiseListDo> json, Context context) {
        // Keeps the caller's list object itself, not a copy, so later inserts add to the list that
        // was first passed in.
        mJson = json;
        mContext = context;
    }

    /**
     * 显示数据插入
     * @param news
     * @param position
     */
    public void insert(praiseListDo news, int position) {
        // Routes through the base-class helper so the insertion goes into `mJson` at the given
        // position.
        insert(mJson, news , position);
    }

    public CardViewHolder getViewHolder(View view) {
        return new CardViewHolder(view);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_assess_list, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public int getAdapterItemCount() {
        // 注意使用getAdapterItemCount方法代替getItemCount方法
        return mJson.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // 如果不需要, return 0 就可以了
        return 0;
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, final int position) {
        holder.name.setText(mJson.get(position).getUser().getUsername());
        // `timeStamp` must be a numeric string of epoch-style long values; anything else throws
        // `NumberFormatException` while binding.
        holder.time.setText(DateUtil.dateFormat(Long.parseLong(mJson.get(position).getTimeStamp())));
        holder.message.setText("顶了");
        bitmap(mJson.get(position).getNews().getUrl(),holder.niv);
        bitmap(mJson.get(position).getUser().getFaceUrl(),holder.portrait);
        // Both click listeners capture the position at bind time. `mListener` must be set before
        // rows are bound, which the activity does right after constructing the adapter.
        holder.portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(position,0);
            }
        });
        holder.niv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(position,1);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(final ViewGroup parent ) {
        // Returning null is paired with `generateHeaderId` returning 0, so no header rows are
        // used.
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {

    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        private TextView name;//用户名
        private TextView time;//时间
        private TextView message;//赞信息
        private NetworkImageView niv;//新闻主图
        private NetworkImageView portrait;//头像
        private LinearLayout like_list;//点击效果
        CardViewHolder(View convertView) {
            super(convertView);
            name = (TextView) convertView.findViewById(R.id.user_name);
            time = (TextView) convertView.findViewById(R.id.time_out);
            message = (TextView) convertView.findViewById(R.id.friend_message);
            niv = (NetworkImageView) convertView.findViewById(R.id.theme);
            portrait = (NetworkImageView) convertView.findViewById(R.id.head_portrait);
            like_list = (LinearLayout) convertView.findViewById(R.id.like_list);

        }
    }

    /**
     * NetworkImageView加载图片
     * @param url
     * @param imageView
     */
    private Bitmap bitmap(String url,ImageView imageView) {
        // Callers must pass a `NetworkImageView`. The stored value is a relative path joined to a
        // fixed image host and loaded through the shared `defaultImageLoader`. The method always
        // returns null.
        NetworkImageView niv = (NetworkImageView)imageView ;
        niv.setImageUrl("http://img.example/" + url,BaseApplication.defaultImageLoader);
        return null;
    }

}
