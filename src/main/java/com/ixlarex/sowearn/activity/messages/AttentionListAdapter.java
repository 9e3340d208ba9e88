/*
 * Turns a list of UserDos, shared with the activity that passes it in, into one card per entry,
 * with no header rows. Mode p picks the message line: 0 shows each user's remark1 after a prefix,
 * and any other value shows one fixed text. Tapping a card's text area reports the bound position
 * to the registered listener. insert adds rows to the same shared list through the base class.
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
import com.ixlarex.sowearn.domain.UserDos;
import com.ixlarex.sowearn.widget.CircleNetworkImageView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.List;

public class AttentionListAdapter extends UltimateViewAdapter<AttentionListAdapter.CardViewHolder> {

    /**
     * Kept as passed, not copied, so inserts here also change the caller's list, and the row count
     * always reads it.
     */
    private List<UserDos> mJson = null;
    private Context mContext;
    /**
     * Display mode chosen by the caller: 0 for remark lines, anything else for the fixed text.
     */
    private int p = 0;
    private static final String FACE_URL = "FACE_URL";
    private static final String USER_NAME = "USER_NAME";
    private static final String TIME_OUT = "TIME_OUT";
    private static final String FRIEND_GAZE = "FRIEND_GAZE";
    public AttentionListAdapter(List<UserDos> json, Context context,int p) {
        this.mJson = json;
        this.mContext = context;
        this.p = p;
    }
    static class CardViewHolder extends  RecyclerView.ViewHolder{

        private CircleNetworkImageView niv;
        private TextView name,time,message;
        private LinearLayout attentions_txt;

        CardViewHolder(View convertView){
            super(convertView);
            niv = (CircleNetworkImageView) convertView.findViewById(R.id.head_portrait);
            name = (TextView)convertView.findViewById(R.id.user_name);
            time = (TextView)convertView.findViewById(R.id.time_out);
            message = (TextView)convertView.findViewById(R.id.friend_gaze);
            attentions_txt =(LinearLayout)convertView.findViewById(R.id.attentions_txt);
        }
        }

    /**
     * Called directly from each card's click handler, so it must be set before rows can be tapped.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        void onClick(int position);
    }

    //设置条目点击监听
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener = listener;
    }

    @Override
    public AttentionListAdapter.CardViewHolder getViewHolder(View view) {
        return new CardViewHolder(view);
    }

    @Override
    public AttentionListAdapter.CardViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent only
        // supplies layout parameters.
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.activity_attention_list_adapter, viewGroup, false);
        return new CardViewHolder(view);
    }
    private Bitmap bitmap(String imgUrl, ImageView itemImg) {
        ((NetworkImageView) itemImg).setImageUrl("http://img.example/" +imgUrl, BaseApplication.defaultImageLoader);
        return null;
    }

    @Override
    public int getAdapterItemCount() {
        // Size of the shared list, so it grows with every insert.
        return mJson.size();
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, final int position) {
        holder.name.setText(mJson.get(position).getUsername());
        if (p == 0){
            holder.message.setText("简介: "+mJson.get(position).getRemark1());
        }else {
            holder.message.setText("关注了你");
        }
        // Loads the face image into the round view by URL; the helper's return value is not used.
        bitmap(mJson.get(position).getFaceUrl(),holder.niv);
        holder.attentions_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the row is bound; rows appended at the end leave earlier
                // positions valid.
                mListener.onClick(position);
            }
        });

    }

    public void insert(UserDos news, int position) {
        // Passes the shared list to the base class's insert; callers append by giving
        // getAdapterItemCount() as the position.
        insert(mJson, news, position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }
}
