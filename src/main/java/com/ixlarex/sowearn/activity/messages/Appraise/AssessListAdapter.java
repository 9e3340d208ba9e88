/*
 * Binds a list of comment records to RecyclerView rows for an UltimateRecyclerView list. Each row
 * shows the commenter's name, a formatted time and the comment text, plus a theme image and a
 * round portrait loaded through the application's shared image loader. Taps on the portrait, the
 * theme image or the text all go to one OnItemClickListener with the row position and a pair of
 * flags. New records are inserted into the same list that also gives the item count.
 */
package com.ixlarex.sowearn.activity.messages.Appraise;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.domain.commentListVo;
import com.ixlarex.sowearn.utils.DateUtil;
import com.ixlarex.sowearn.widget.CircleNetworkImageView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.List;

/**
 * 评论的适配器
 *
 */
public class AssessListAdapter extends UltimateViewAdapter<AssessListAdapter.CardViewHolder> {
    private List<commentListVo> mJson;

	/**
	 * Stores the single listener that every row's click handlers call; a later call replaces it.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}

    private Context mContext;
    /**
     * Receives the row position plus two 0/1 flags that tell which part of the row was tapped.
     */
    public static interface OnItemClickListener {
		public void onClick(int position, int theme, int home);
	}

	private OnItemClickListener mListener;

	private static final String USER_NAME = "USER_NAME";
    private static final String TIME_OUT = "TIME_OUT";
    private static final String FACE_URL = "FACE_URL";
    private static final String FRIEND_MESSAGE = "FRIEND_MESSAGE";
    private static final String IMG_URL = "IMG_URL";

    /**
     * Keeps the given list object itself, so the item count and binding reflect later changes the
     * caller makes to it.
     */
    public AssessListAdapter(List<commentListVo> json,Context context) {
        this.mJson = json;
        this.mContext=context;
    }

    @Override
    public CardViewHolder getViewHolder(View view) {
        return new CardViewHolder(view);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new CardViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_assess_list, viewGroup, false));
    }
	
	/**
	 * Passes the backing list to the base adapter's list insert, so the comment lands at the given
	 * index in mJson.
	 */
	public void insert(commentListVo news,int position)
	{
		insert(mJson,news,position);
	}

    @Override
    public int getAdapterItemCount() {
        return mJson.size();
    }

    /**
     * Headers are not provided: every item reports header id 0 and no header holder is created.
     */
    @Override
    public long generateHeaderId(int i) {
        return 0;
    }
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    /**
     * Joins the fixed media host with the stored relative path and lets the view fetch it with the
     * shared loader; the view passed in must be a NetworkImageView or the cast fails.
     */
    private Bitmap bitmap( String url,ImageView imageView)
	{
		((NetworkImageView) imageView).setImageUrl("http://media.example/" + url, BaseApplication.defaultImageLoader);
		return null;
	}

    @Override
    public void onBindViewHolder(CardViewHolder holder, final int position) {
        holder.name.setText(mJson.get(position).getUsername());
        // The timestamp arrives as the string form of a long; Long.parseLong throws
        // NumberFormatException if it is null or not numeric.
        holder.time.setText(DateUtil.dateFormat(Long.parseLong(mJson.get(position).getTimeStamp())));
		holder.message.setText(mJson.get(position).getContent());
		bitmap(mJson.get(position).getUrl(), holder.theme);
		bitmap(mJson.get(position).getFaceUrl(), holder.portrait);
		// Click codes passed as (position, theme, home): portrait gives (0,1), theme image
		// gives (1,0), message text gives (0,0). setOnItemClickListener must be called before any
		// of these clicks.
		holder.portrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onClick(position,0,1);
			}
		});
		holder.theme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onClick(position,1,0);
			}
		});
		holder.message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onClick(position,0,0);
			}
		});
    }
    /**
     * Looks up the five child views once per inflated row, so binding does no further lookups.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView time;
        private TextView message;
		private NetworkImageView theme;
		private CircleNetworkImageView portrait;

        CardViewHolder(View convertView) {
            super(convertView);
            name = (TextView) convertView.findViewById(R.id.user_name);
            time = (TextView) convertView.findViewById(R.id.time_out);
            message = (TextView) convertView.findViewById(R.id.friend_message);
			theme=(NetworkImageView)convertView.findViewById(R.id.theme);
			portrait=(CircleNetworkImageView)convertView.findViewById(R.id.head_portrait);
        }
    }

}
