/*
 * Binds NewsDo items to news cards and reports taps on each card's parts to an
 * OnItemClickListener, as one of six byte codes with the card's layout position. Each card has two
 * panels, item_share and item_news. item_share is shown by default, and tapping item_img animates
 * it out and item_news in. The adapter tracks at most one open card in its item_news/item_share
 * fields. Tapping an image, tapping a card, or calling ItemShow closes that open card again.
 * Onbind resets a recycled card unless it is the tracked card still showing the same news. Cover
 * and avatar images load through NetworkImageView with the application's shared loader.
 */
package com.ixlarex.sowearn.activity.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.share.friends.PersonalVoteActivity;
import com.ixlarex.sowearn.domain.NewsDo;
import com.ixlarex.sowearn.utils.DateUtil;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class NewsListAdapter extends UltimateViewAdapter<NewsListAdapter.CardViewHolder> {

    /**
     * Must be set through setOnItemClickListener before any card is tapped, because every click
     * handler calls it directly.
     */
    private OnItemClickListener mListener;

    /**
     * The caller's list is held by reference. setNewsList swaps it without notifying, so the
     * caller is left to refresh the view.
     */
    List<NewsDo> newsList;
    /**
     * Format string for the picture count, filled with getQuantity() in onBindViewHolder.
     */
    private String format = "";
    /**
     * Panels of the one card whose item_news is open, or null when no card is open. They are set
     * by the item_img handler and cleared by ItemShow or by rebinding that holder.
     */
    private LinearLayout item_news = null;
    private LinearLayout news_l = null;
    private LinearLayout item_share = null;
    private LinearLayout share = null;
    private CardView convert_item = null;
    private Context mContext;

    public NewsListAdapter(List<NewsDo> newsList, Context context) {
        this.newsList = newsList;
        format = context.getString(R.string.num_pic);
        mContext = context;

    }

    public void setNewsList(List<NewsDo> list) {
        newsList = list;
    }

    @Override
    public CardViewHolder getViewHolder(View view) {
        return new CardViewHolder(view);
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent) {
        return new CardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_news, parent, false));
    }

    @Override
    public int getAdapterItemCount() {

        // A null list counts as empty.
        return newsList == null ? 0 : newsList.size();
    }

    public void insert(NewsDo news, int position) {
        insert(newsList, news, position);
    }


    @Override
    public long generateHeaderId(int i) {
        // Every item gets the same header id, 0.
        return 0;
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, final int position) {
        // The listeners below report the card's position as of the last layout, which an insert or
        // removal elsewhere may have moved without a new bind. (The adapter position is unknown
        // from the feed's notifyDataSetChanged until that layout.)
        final NewsDo news = getItem(position);
        // A recycled card shows its share panel, unless it is the open card still showing its item.
        if (holder.item_news != item_news || holder.item_news.getTag() != news) {
            // When the tracked holder is being reused for other news, the tracking is dropped, so
            // a later ItemShow does not close the wrong card.
            if (holder.item_news == item_news) {
                item_news = null;
                item_share = null;
            }
            holder.item_news.setVisibility(View.GONE);
            holder.item_share.setVisibility(View.VISIBLE);
        }
        // The tag records which news this holder shows, for the check at the top of the next bind.
        holder.item_news.setTag(news);
        holder.txtTitle.setText(news.getTitle());
        holder.txtUserName.setText(news.getUserName());
        holder.txtTime.setText(DateUtil.dateFormat(news.getTimeStamp()));
        // A count of 0 or less shows the label text instead of a number. The like and comment
        // counts below follow the same rule.
        if (news.getFavorite() > 0) {
            holder.tvFavorite.setText(String.valueOf(news.getFavorite()));
        } else {
            holder.tvFavorite.setText(R.string.favorite);
        }
        if (news.getIsFavorite()) {
            holder.ivFavorite.setImageResource(R.mipmap.sel_coe_btn);
        } else {
            holder.ivFavorite.setImageResource(R.mipmap.coe_btn);
        }
        holder.ltFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(holder.getLayoutPosition(), OnItemClickListener.FAVORITE, "", "", 0L);
            }
        });
        if (news.getIsPraise()) {
            holder.ivLike.setImageResource(R.mipmap.sel_grt_btn);
        } else {
            holder.ivLike.setImageResource(R.mipmap.grt_btn);
        }
        holder.ltLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(holder.getLayoutPosition(), OnItemClickListener.LIKE, "", "", 0L);
            }
        });
        if (news.getComment() > 0) {
            holder.tvComment.setText(String.valueOf(news.getComment()));
        } else {
            holder.tvComment.setText(R.string.comment);
        }

        if (news.getPraise() > 0) {
            holder.tvLike.setText(String.valueOf(news.getPraise()));
        } else {
            holder.tvLike.setText(R.string.like);
        }
        holder.ltComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(holder.getLayoutPosition(), OnItemClickListener.COMMENT, "", "", 0L);
            }
        });

        holder.convert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Any open card is closed before the tap on the card body is reported.
                ItemShow();
                mListener.onClick(holder.getLayoutPosition(), OnItemClickListener.ENTITY, "", "", 0L);

            }
        });

        // The location row appears only when getDisplay() is 1.
        if (news.getDisplay() == 1) {
            holder.ltLocate.setVisibility(View.VISIBLE);
            holder.tvLocate.setText(news.getLocate());
        } else {
            holder.ltLocate.setVisibility(View.GONE);
        }
        // A single picture hides the count. For example, getQuantity() of 3 shows the format
        // string filled with 3.
        if (news.getQuantity() == 1) {
            holder.txtPicCount.setVisibility(View.GONE);
        } else {
            holder.txtPicCount.setVisibility(View.VISIBLE);
            holder.txtPicCount.setText(String.format(format, news.getQuantity()));
        }

        // Cover and avatar URLs are made by putting the media host before the item's relative
        // path.
        bitmap("http://media.example/" + news.getUrl(), holder.cover);
        bitmap("http://media.example/" + news.getUserFace(), holder.icon);

        holder.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ItemShow();
                mListener.onClick(holder.getLayoutPosition(), OnItemClickListener.MYHOME, "", "", 0L);

            }
        });

        holder.ltForward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only FORWARD sends real URL, title and id values. The other click types send "",
                // "" and 0L.
                mListener.onClick(holder.getLayoutPosition(), OnItemClickListener.FORWARD, "http://media.example/" + news.getUrl(),
                        news.getTitle(), news.getNewsId());

            }
        });

        holder.item_img.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View view) {

                // With no card open, this card becomes the tracked one: item_share animates out,
                // and when that ends item_news shows with its own animation. If any card is
                // already open, including this one, the tap only closes it. For example, with card
                // A open, tapping B's image closes A, and a second tap opens B.
                if (item_share == null || item_news == null) {

                    item_share = holder.item_share;
                    item_news = holder.item_news;
                    share = holder.item_share;
                    news_l = holder.item_news;
                    Animation a = AnimationUtils.loadAnimation(mContext, R.anim.news_close_out);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            holder.item_share.setVisibility(View.GONE);
                            Animation a = AnimationUtils.loadAnimation(mContext, R.anim.news_show);
                            holder.item_news.setVisibility(View.VISIBLE);
                            holder.item_news.startAnimation(a);


                        }
                    });
                    holder.item_share.startAnimation(a);

                } else {

                    ItemShow();

                }


            }
        });
        holder.item_text.setOnClickListener(new View.OnClickListener() {//三点

            @Override
            public void onClick(View view) {


                Intent in = new Intent(mContext,
                        PersonalVoteActivity.class);
                // The news id goes to PersonalVoteActivity as a string extra.
                in.putExtra("newsId", news.getNewsId().toString());
                mContext.startActivity(in);
            }
        });

        // The browse count is turned into text by string concatenation.
        holder.see.setText(news.getBrowse()+"");


    }

    /**
     * Closes the open card at once, with no animation. It shows item_share again, sets show to
     * false and clears the tracking fields. Nothing happens when no card is tracked or its
     * item_news is not visible.
     */
    public void ItemShow() {

        if (item_news != null && item_share != null && item_news.getVisibility() == View.VISIBLE) {

            item_news.setVisibility(View.GONE);
            item_share.setVisibility(View.VISIBLE);
            show = false;
            item_news = null;
            item_share = null;

        }

    }

    /**
     * Makes the tracked card show item_news and hide item_share, but keeps it tracked. Nothing
     * happens when no card is tracked.
     */
    public void ItemShowRuning() {

        if (item_news != null && item_share != null) {

            item_news.setVisibility(View.VISIBLE);
            item_share.setVisibility(View.GONE);

        }

    }

    /**
     * Static, so it is shared by every adapter instance. ItemShow is the only code here that
     * writes it.
     */
    public static boolean show = false;

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        // The sticky header inflates its own layout. onBindHeaderViewHolder leaves it unchanged.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stick_header_item, viewGroup, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    }


    public NewsDo getItem(int position) {
        // A position outside the list throws from List.get.
        return newsList.get(position);
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        public CardView convert;
        public TextView txtTitle;
        public TextView txtPicCount;
        public TextView txtTime;
        public NetworkImageView cover;
        public NetworkImageView icon;
        public TextView txtUserName;
        public LinearLayout ltForward;
        public LinearLayout ltFavorite;
        public LinearLayout ltLike;
        public LinearLayout ltComment;
        public LinearLayout ltLocate;
        public LinearLayout item_share;
        public LinearLayout item_news;
        public TextView tvFavorite;
        public TextView tvLike;
        public TextView tvComment;
        public TextView tvLocate;
        public ImageView item_img;
        public TextView item_text;
        public ImageView ivFavorite;
        public ImageView ivLike;
        public ImageView imageView;
        public TextView see;

        CardViewHolder(View convertView) {
            super(convertView);

            convert = (CardView) convertView.findViewById(R.id.card_view);
            //5.0以上设置陰影间距
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) convert.getLayoutParams();
                int ce = (int) convert.getCardElevation();
                lp.setMargins(ce, ce, ce, ce);
                convert.setLayoutParams(lp);
            }
            txtTime = (TextView) convertView.findViewById(R.id.main_item_user_time);
            txtPicCount = (TextView) convertView
                    .findViewById(R.id.main_item_image_pic_num);
            txtTitle = (TextView) convertView.findViewById(R.id.main_item_title);
            txtUserName = (TextView) convertView
                    .findViewById(R.id.main_item_user_username);
            ltLocate = (LinearLayout) convertView
                    .findViewById(R.id.main_item_locate);
            tvLocate = (TextView) convertView
                    .findViewById(R.id.main_item_image_locate);
            cover = (NetworkImageView) convertView
                    .findViewById(R.id.main_item_image_cover);
            icon = (NetworkImageView) convertView
                    .findViewById(R.id.main_item_user_icon);
            ltForward = (LinearLayout) convertView
                    .findViewById(R.id.main_item_bar_forward);
            ltFavorite = (LinearLayout) convertView
                    .findViewById(R.id.main_item_bar_favorite);
            // The text and icon views are looked up inside their own bar layouts rather than the
            // whole card.
            tvFavorite = (TextView) ltFavorite
                    .findViewById(R.id.main_item_bar_txt_favorite);
            ivFavorite = (ImageView) ltFavorite
                    .findViewById(R.id.main_item_bar_img_favorite);
            ltLike = (LinearLayout) convertView
                    .findViewById(R.id.main_item_bar_like);
            tvLike = (TextView) ltLike.findViewById(R.id.main_item_bar_txt_like);
            ivLike = (ImageView) ltLike.findViewById(R.id.main_item_bar_img_like);
            ltComment = (LinearLayout) convertView
                    .findViewById(R.id.main_item_bar_comment);
            tvComment = (TextView) ltComment
                    .findViewById(R.id.main_item_bar_txt_comment);
            // Placeholders are shown while an image loads and when it fails.
            cover.setDefaultImageResId(R.drawable.image_default);
            cover.setErrorImageResId(R.mipmap.image_load_failed);
            icon.setDefaultImageResId(R.mipmap.complete_head_bg);
            icon.setErrorImageResId(R.mipmap.complete_head_bg);
            item_news = (LinearLayout) convertView.findViewById(R.id.include_item_news);
            item_share = (LinearLayout) convertView.findViewById(R.id.include_item_share);
            item_img = (ImageView) convertView.findViewById(R.id.include_item_img);
            item_text = (TextView) convertView.findViewById(R.id.include_item_text);
            imageView = (ImageView) convertView.findViewById(R.id.imageView);
            see = (TextView) convertView.findViewById(R.id.see);

        }

    }

    /**
     * Hands the URL and the shared loader to the view. The argument must be a NetworkImageView
     * because of the cast, and the method always returns null.
     */
    private Bitmap bitmap(String url, final ImageView imageView) {
        ((NetworkImageView) imageView).setImageUrl(url,
                BaseApplication.defaultImageLoader);
        return null;
    }

    /**
     * The itemType codes are 0 to 5, one for each kind of tap the card reports.
     */
    public interface OnItemClickListener {
        public static final byte ENTITY = 0;
        public static final byte FORWARD = 1;
        public static final byte FAVORITE = 2;
        public static final byte LIKE = 3;
        public static final byte COMMENT = 4;
        public static final byte MYHOME = 5;

        public void onClick(int position, byte itemType, String url, String title, Long newsId);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * With SOURCE retention, this marker annotation is not kept in the class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ItemType {
    }
}
