/*
 * Feeds a ViewPager one NetworkImageView per image of a news item. Each image is loaded through
 * the shared image loader, with placeholder and error pictures.
 */
package com.ixlarex.sowearn.activity.detail.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.domain.NewsDo;
import com.ixlarex.sowearn.domain.NewsImagesDo;

import java.util.List;

/**
 * 新闻详情的图片翻页: 每张图片一页, 图片的小标题由DetailActivity在翻页时显示
 */
public class NewsPicAdapter extends PagerAdapter {

	private Context context;
	private List<NewsImagesDo> images;

	public NewsPicAdapter(Context context, NewsDo news) {
		this.context = context;
		// The list is read once here. It must be non-null, and later changes to it need
		// notifyDataSetChanged.
		images = news.getImages();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		NetworkImageView image = new NetworkImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setDefaultImageResId(R.drawable.image_default);
		image.setErrorImageResId(R.mipmap.image_load_failed);
		// 图片地址是相对媒体服务器的路径
		image.setImageUrl("http://media.example/" + images.get(position).getUrl(), BaseApplication.defaultImageLoader);
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The view itself is the page key. That is why isViewFromObject compares by identity and
		// destroyItem casts the key back to a View.
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
