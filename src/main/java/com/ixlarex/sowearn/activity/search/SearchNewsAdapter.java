/*
 * Binds NewsDo items to cards in an UltimateViewAdapter list that has no header. A header holder
 * is never created, and every header id is 0. Each card loads its image into a NetworkImageView
 * from a fixed base address plus the item's url, shows the title, and forwards a tap on its data
 * row to OnItemClickListener. A tap on an item whose title is the "找不到相关内容..." placeholder shows a
 * toast instead. A null list counts as zero items.
 */
package com.ixlarex.sowearn.activity.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.domain.NewsDo;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.List;

/**
 * 搜索 条目 ListAdapter
 */
public class SearchNewsAdapter extends UltimateViewAdapter<SearchNewsAdapter.CardViewHolder> {
    private List<NewsDo> mList;
    private OnItemClickListener mListener;
    private Context context;

    /**
     * 构造方法
     * @param list 列表源
     */
    public SearchNewsAdapter(List<NewsDo> list,Context mContext) {
        mList = list;
        context = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_news, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public CardViewHolder getViewHolder(View view) {
        return new CardViewHolder(view);
    }

    @Override
    public int getAdapterItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Always returns null. The cast requires the view to be a NetworkImageView, which
     * CardViewHolder guarantees.
     */
    private Bitmap bitmap(String url, ImageView imageView){
        ((NetworkImageView) imageView).setImageUrl("http://media.example/" + url, BaseApplication.defaultImageLoader);
        return null;
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, final int position) {
        bitmap(mList.get(position).getUrl(), holder.pic);
        holder.title.setText(mList.get(position).getTitle());
        holder.data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder item is recognised only by its exact title text, so a real item
                // with that same title would also not open.
                if (!mList.get(position).getTitle().equals("找不到相关内容...")) {
                    // Passes the position with type and id both 0.
                    mListener.onClick(position, 0, 0);
                }else{
                    Toast.makeText(context,"找不到相关内容...",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 设置 条目点击接口
     *
     * @param listener 条目点击接口
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        private final NetworkImageView pic;
        private final TextView title;
        private LinearLayout data;

        public CardViewHolder(View convertView) {
            super(convertView);
            pic = (NetworkImageView) convertView.findViewById(R.id.list_search_content_item_niv_image);
            title = (TextView) convertView.findViewById(R.id.list_search_content_item_tv_title);
            // Default and error images are set once per holder, so they apply to every later bind
            // of that holder.
            pic .setDefaultImageResId(R.drawable.image_default);
            pic .setErrorImageResId(R.mipmap.image_load_failed);
            data = (LinearLayout)convertView.findViewById(R.id.news_data);
        }

    }

    /**
     * 条目点击接口
     */
    public interface OnItemClickListener {
        void onClick(int position, int type, int id);
    }

}
