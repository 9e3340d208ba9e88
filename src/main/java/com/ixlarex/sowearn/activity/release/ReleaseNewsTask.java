/*
 * Builds an upload request for a news post on a background thread and then queues it on the main
 * thread. doInBackground packs the user id and the post's images, texts and location into an
 * ImageUploadRequest. onPostExecute hands that request, together with this task, to the shared
 * VolleyUtil queue. The listeners given to the constructor receive the JSON reply or the error.
 */
package com.ixlarex.sowearn.activity.release;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.ixlarex.sowearn.domain.News;
import com.ixlarex.sowearn.net.ImageUploadRequest;
import com.ixlarex.sowearn.net.VolleyUtil;

import org.json.JSONObject;

public class ReleaseNewsTask extends AsyncTask<String, Integer, Request> {

    private String mUserId;
    private News mNews;
    private Context mContext;
    private Response.Listener<JSONObject> mListener;
    private Response.ErrorListener mErrorListener;

    public ReleaseNewsTask(Context context, String userId, News news, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this.mContext = context;
        this.mUserId = userId;
        this.mNews = news;
        this.mListener = listener;
        this.mErrorListener = errorListener;
    }

    @Override
    protected Request doInBackground(String... strings) {
        String URL = "https://newsapp.example//app/insertNews.do";
        // The retry policy sets a 10 second timeout, one retry and a backoff multiplier of 1.0.
        return new ImageUploadRequest(URL, mUserId, mNews.images, mNews.txts, mNews.location, mListener, mErrorListener)
                .setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Request request) {
        // Runs on the main thread with the request built above, so the network call itself is
        // queued from there.
        VolleyUtil.getInstance(mContext).add2RQ(request, this);
    }

}
