/*
 * Builds a multipart POST for Volley that uploads local images together with optional per-image
 * titles, the user id and location fields, then hands the server's JSON reply to a listener. The
 * constructor does the work up front. It decodes each image downsampled, turns it upright,
 * compresses it to bytes and adds it as a part. It then appends the text parts and builds the
 * entity once. getBodyContentType and getBody later serialize that stored entity.
 * parseNetworkResponse turns the reply into a JSONObject, and deliverResponse passes it on.
 */
package com.ixlarex.sowearn.net;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlarex.sowearn.domain.Location;
import com.ixlarex.sowearn.utils.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于将图片或者其他数据内容提交到服务器的接口
 */
public class ImageUploadRequest extends com.android.volley.Request<JSONObject>{

    private HttpEntity mMultiPartEntity;//用于封装多种数据内容
    private ArrayList<String> mTitleArray;//图片标题
    private ArrayList<String> mPathArray;//图片路径
    private Location mLocation;
    protected static final String PROTOCOL_CHARSET = "utf-8";//编码
    private Response.Listener<JSONObject> mListener;

    /**
     * list and titleArray must be non-null, since both are iterated by size. For two paths and
     * titles {"a", null}, the parts are image_0, image_1, title_0, loginId, display, locate,
     * locateX and locateY. Titles pair with images only by index, and null titles are skipped
     * without renumbering.
     */
    public ImageUploadRequest(String url, String userId, ArrayList<String> list, ArrayList<String> titleArray, Location location, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        //Post请求方式,URL,错误返回
        super(Method.POST, url, errorListener);
        mPathArray = list;
        mTitleArray=titleArray;
        mLocation=location;
        mListener = listener;
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        //添加二进制数据,从文件传输中上传数据
        int i = 0;
        Bitmap bitmap;
        int degree;
        // Images are handled one at a time and their bitmaps are recycled inside the loop, so only
        // the compressed bytes are kept.
        for (i = 0; i < list.size(); i++) {
            degree = ImageUtil.readPicDegree(list.get(i));
            // 需要控制图片的大小可以在这里修改bitmap的宽高
            if (90 == degree || 270 == degree) {
                bitmap = ImageUtil.decodeSampledBitmapFromPath(list.get(i), 800, 480);// 设置图片宽高
            } else {
                bitmap = ImageUtil.decodeSampledBitmapFromPath(list.get(i), 480, 800);
            }
            // 如果图片的角度不是0度的情况，需要旋转过来
            if (degree != 0) {
                // The unrotated bitmap is recycled and replaced by what rotateBitmap returns.
                Bitmap temp_bitmap = ImageUtil.rotateBitmap(degree, bitmap);
                bitmap.recycle();
                bitmap = temp_bitmap;
            }
            // Bytes, not a stream, so a retried request can write the body again.
            byte[] image = ImageUtil.compressImage(bitmap);
            bitmap.recycle();
            multipartEntityBuilder.addBinaryBody("image_" + i, image,
                    ContentType.DEFAULT_BINARY, "image_" + i + ".jpg");
        }
        ContentType type = ContentType.create("text/plain",
                Charset.forName("UTF-8"));
        for(i=0;i<titleArray.size();i++) {
            if(titleArray.get(i)!=null) {
                multipartEntityBuilder.addTextBody("title_"+i, titleArray.get(i), type);
            }
        }
        multipartEntityBuilder.addTextBody("loginId",userId,type);
        // A null location is replaced by a default instance only for building the fields below;
        // mLocation was already set from the argument and stays null.
        if(location==null){
            location=new Location();
        }
        // A null or empty description is replaced with a fixed placeholder. When a Location was
        // passed in, this writes into the caller's object.
        if(location.locationdescribe==null||location.locationdescribe.equals("")){
            location.locationdescribe="未知空间";
        }
        // display is sent as 1 or 0. Longitude goes to locateX and latitude to locateY, each
        // converted with String.valueOf.
        multipartEntityBuilder.addTextBody("display",location.isDisplay?"1":"0",type);
        multipartEntityBuilder.addTextBody("locate",location.locationdescribe,type);
        multipartEntityBuilder.addTextBody("locateX",String.valueOf(location.longitude),type);
        multipartEntityBuilder.addTextBody("locateY",String.valueOf(location.latitude),type);
        mMultiPartEntity = multipartEntityBuilder.build();
    }

    //分析返回的数据
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset named in the response headers, or UTF-8 when none is given. A body
            // that is not a JSON object becomes a ParseError for the error listener.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    //处理数据
    @Override
    protected void deliverResponse(JSONObject response) {
        // With no listener, the parsed reply is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    //返回请求体类型
    @Override
    public String getBodyContentType() {
        // The content type comes from the built entity and carries the multipart boundary used in
        // getBody's bytes, so both must come from the same entity.
        return mMultiPartEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Serializes the stored entity into a fresh array on every call. If writing fails, the
        // error is logged and whatever was written so far, possibly nothing, is sent.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mMultiPartEntity.writeTo(bos);
        } catch (IOException e) {
            Log.e("", "IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }
}
