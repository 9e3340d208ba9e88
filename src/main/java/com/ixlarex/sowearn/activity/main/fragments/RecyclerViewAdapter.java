/*
 * Adapter for a horizontal strip of images. It holds an array of relative image paths, binds each
 * one to a NetworkImageView loaded through BaseApplication.defaultImageLoader, and reports taps by
 * position to the OnItemClickListener set by its owner.
 */
package com.ixlarex.sowearn.activity.main.fragments;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;

public class RecyclerViewAdapter extends RecyclerView.Adapter{
    private String[] list;
    private OnItemClickListener mListener;

    public void setOnItemClickListener (OnItemClickListener listener){
        this.mListener = listener;
    }

    /**
     * Keeps the given array itself, so later changes to it show on the next bind.
     */
    public RecyclerViewAdapter(String[] urls) {
        list = urls;
    }

    public RecyclerViewAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder vh = (ViewHolder) holder;
        // Each bind sets a new click listener that captures this position, replacing the one left
        // from the holder's previous item.
        bitmap(list[position], vh.networkImageView);
        vh.networkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(position);
            }
        });
    }

    /**
     * 通过网络把图片加载到imageView中，始终返回null
     */
    private Bitmap bitmap(String url, ImageView imageView) {
        ((NetworkImageView)imageView).setImageUrl("http://media.example/"+url,
                BaseApplication.defaultImageLoader);
        return null;
    }

    @Override
    public int getItemCount() {
        // The item count is the array length, so an empty array shows no items.
        return list.length;
    }

    //自定义ViewHolder实例类
    class ViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private NetworkImageView networkImageView;

        public ViewHolder(View root) {
            super(root);
            networkImageView = (NetworkImageView) root.findViewById(R.id.recycler_img);
        }

        public NetworkImageView getNetworkImageView() {
            return networkImageView;
        }
    }
    /**
     * Implemented by the owning screen; position is the adapter index captured in
     * onBindViewHolder.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
