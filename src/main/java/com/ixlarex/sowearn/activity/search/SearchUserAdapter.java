/*
 * Binds user search results to rows that show an avatar loaded from the server, the username and a
 * follow button whose image reflects the isAttention flag. Taps go back through
 * OnItemClickListener: the avatar sends (position, 1, 1) and the follow button sends (position, 1,
 * 0), which the search fragment turns into opening the user's home or sending a follow request.
 * The placeholder row used for an empty search is recognised by its username and only shows a
 * toast when tapped. No header rows are used.
 */
package com.ixlarex.sowearn.activity.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.domain.UserDo;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.List;

public class SearchUserAdapter extends UltimateViewAdapter<SearchUserAdapter.CardViewHolder> {

    /**
     * The same list object the fragment holds, so changes the fragment makes to its items show
     * here after notifyItemChanged.
     */
    private List<UserDo> mList;
    private Context context;
    private SearchUserAdapter.OnItemClickListener mListener;

    public SearchUserAdapter(List<UserDo> list, Context context ) {
        mList = list;
        this.context = context;
    }

    @Override
    public CardViewHolder getViewHolder(View view) {
        return new CardViewHolder(view);
    }

    @Override
    public SearchUserAdapter.CardViewHolder onCreateViewHolder(ViewGroup parent) {
        return new SearchUserAdapter.CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_user, parent, false));
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as zero rows.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public long generateHeaderId(int i) {
        // No headers: every row gets header id 0, and no header view holder is created.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public void onBindViewHolder(final SearchUserAdapter.CardViewHolder holder, final int position) {
        // position is captured by both click listeners at bind time and passed back to the
        // fragment, which uses it to index its own user list.
        final UserDo userDo = mList.get(position);
        holder.userName.setText(userDo.getUsername());
        bitmap(userDo.getFaceUrl(), holder.userIcon);

        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener must be set before any tap. Comparing the username with the
                // placeholder text stops the empty-result row from being opened or followed.
                if (!userDo.getUsername().equals("找不到相关内容...")) mListener.onClick(position,1,1);
                else   Toast.makeText(context, "找不到相关内容...", Toast.LENGTH_SHORT).show();
            }
        });

        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!userDo.getUsername().equals("找不到相关内容...")) mListener.onClick(position,1,0);
                else   Toast.makeText(context, "找不到相关内容...", Toast.LENGTH_SHORT).show();
            }
        });

        //关注状态
        if(userDo.getIsAttention() != null )
            if(userDo.getIsAttention().equals("true") ) holder.btnAdd.setImageResource(R.mipmap.filter_choose_pop);
            else                  holder.btnAdd.setImageResource(R.mipmap.search_concern_btn);
    }

    /**
     * Adds the server base address in front of the relative face path and lets NetworkImageView
     * fetch it through the shared image loader; the view must be a NetworkImageView, and the
     * returned value is always null.
     */
    private Bitmap bitmap(String userFaceUrl, ImageView iv ) {
        ((NetworkImageView)iv).setImageUrl(  "http://sowearn.example/" + userFaceUrl , BaseApplication.defaultImageLoader );
        return null;
    }

    public void setOnItemClickListener(SearchUserAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int position, int friend, int userFace);
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        private final NetworkImageView userIcon;
        private final TextView userName;
        private final ImageView btnAdd;

        public CardViewHolder(View convertView) {
            super(convertView);
            userIcon = (NetworkImageView) convertView.findViewById(R.id.list_search_user_item_niv_image);
            userName = (TextView) convertView.findViewById(R.id.list_search_user_item_tv_username);
            btnAdd = (ImageView) convertView.findViewById(R.id.list_search_user_item_iv_add);

            // The avatar shows image_default while loading and image_load_failed if the fetch
            // fails.
            userIcon.setDefaultImageResId(R.drawable.image_default);
            userIcon.setErrorImageResId(R.mipmap.image_load_failed);
        }

    }

}
