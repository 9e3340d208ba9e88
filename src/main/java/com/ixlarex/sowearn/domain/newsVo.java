/*
 * Carries one news event record as strings: its location, time values, state and display flags,
 * author, and paging values. It is a Parcelable, so it can be passed between Android components.
 * The fields are private and reached only through the getters and setters. writeToParcel and the
 * Parcel constructor process the seventeen fields in the same fixed order, which here matches the
 * declaration order. A new field must be added at the same position in both, or every later field
 * shifts into the wrong slot.
 */
package com.ixlarex.sowearn.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class newsVo implements Parcelable {
    //纬度
    private String locatey;
    //经度
    private String locatex;
    //创建时间
    private String createTime;
    /**
     * Two further time values beside createTime, kept as strings; this class imposes no format on
     * them and does not compare them.
     */
    private String timeStamp;
    private String createStamp;
    //状态
    private String state;
    //是否显示
    private String display;
    //是否推荐
    private String recommend;
    //URL
    private String url;
    //事件标题
    private String title;
    //新闻ID
    private String newsId;
    //坐标Hash
    private String geoHash;
    //用户ID
    private String userId;
    /**
     * Plain strings; nothing in this class parses them as numbers or checks their range.
     */
    private String quantity;
    private String offset;
    //位置描述
    private String locate;
    //用户名称
    private String userName;

    /**
     * Empty constructor for filling an instance through the setters; all fields start out null.
     */
    public newsVo() {
        super();
    }

    /**
     * Reads the seventeen strings back in write order, from locatey to userName. A null that was
     * written comes back as null, and an empty string stays empty.
     */
    protected newsVo(Parcel in) {
        locatey = in.readString();
        locatex = in.readString();
        createTime = in.readString();
        timeStamp = in.readString();
        createStamp = in.readString();
        state = in.readString();
        display = in.readString();
        recommend = in.readString();
        url = in.readString();
        title = in.readString();
        newsId = in.readString();
        geoHash = in.readString();
        userId = in.readString();
        quantity = in.readString();
        offset = in.readString();
        locate = in.readString();
        userName = in.readString();
    }

    /**
     * Parcelable factory that Android uses to unpack single instances and arrays of this type.
     */
    public static final Creator<newsVo> CREATOR = new Creator<newsVo>() {
        @Override public newsVo createFromParcel(Parcel in) {
            return new newsVo(in);
        }

        @Override public newsVo[] newArray(int size) {
            return new newsVo[size];
        }
    };

    public String getLocatey() {
        return locatey;
    }

    public void setLocatey(String locatey) {
        this.locatey = locatey;
    }

    public String getLocatex() {
        return locatex;
    }

    public void setLocatex(String locatex) {
        this.locatex = locatex;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getCreateStamp() {
        return createStamp;
    }

    public void setCreateStamp(String createStamp) {
        this.createStamp = createStamp;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGeoHash() {
        return geoHash;
    }

    public void setGeoHash(String geoHash) {
        this.geoHash = geoHash;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getLocate() {
        return locate;
    }

    public void setLocate(String locate) {
        this.locate = locate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns zero because the parcel carries only strings and no file descriptors.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in declaration order, mirroring the Parcel constructor; flags is ignored.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locatey);
        dest.writeString(locatex);
        dest.writeString(createTime);
        dest.writeString(timeStamp);
        dest.writeString(createStamp);
        dest.writeString(state);
        dest.writeString(display);
        dest.writeString(recommend);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(newsId);
        dest.writeString(geoHash);
        dest.writeString(userId);
        dest.writeString(quantity);
        dest.writeString(offset);
        dest.writeString(locate);
        dest.writeString(userName);
    }
}
