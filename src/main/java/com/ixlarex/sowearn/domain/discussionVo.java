/*
 * Holds one discussion item's text, identifiers and vote and debate figures as plain strings, and
 * lets it travel between Android components as a Parcelable. Every field is public and also has a
 * getter and setter, so both routes read and write the same value. writeToParcel and the Parcel
 * constructor handle the twelve fields in one fixed order, which is not the declaration order. The
 * two lists must stay identical, or values arrive in the wrong fields.
 */
package com.ixlarex.sowearn.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class discussionVo implements Parcelable {

    //标题
    public String title;
    //内容
    public String content;
    //新闻ID
    public String newsId;
    //事件属性
    public String type;
    //数据请求URL
    public String url;
    /**
     * Debate and vote figures are kept as strings, so nothing here parses them or checks their
     * range. A null passes through the parcel and comes back as null.
     */
    public String debatePraise;
    public String debateParticipant;
    public String votePraise;
    public String voteParticipant;
    //是否已经对热评进行点赞
    public String isDebatePraise;
    //是否已经对投票进行表决
    public String isVotePraise;
    //全部参与者
    public String participants;

    /**
     * Empty constructor for building an instance through the setters; every field starts out null.
     */
    public discussionVo() {
        super();
    }

    /**
     * Rebuilds an instance by reading the strings in exactly the order writeToParcel wrote them,
     * from content to participants. Adding a field means inserting one read here and one write
     * there at the same position.
     */
    protected discussionVo(Parcel in) {
        content = in.readString();
        title = in.readString();
        newsId = in.readString();
        type = in.readString();
        url = in.readString();
        voteParticipant = in.readString();
        debatePraise = in.readString();
        debateParticipant = in.readString();
        votePraise = in.readString();
        isDebatePraise = in.readString();
        isVotePraise = in.readString();
        participants = in.readString();
    }

    /**
     * Factory that the Parcelable contract requires. Android calls createFromParcel to unpack a
     * single instance, for example from an Intent extra or a Bundle, and newArray to unpack
     * arrays.
     */
    public static final Creator<discussionVo> CREATOR = new Creator<discussionVo>() {
        @Override public discussionVo createFromParcel(Parcel in) {
            return new discussionVo(in);
        }

        @Override public discussionVo[] newArray(int size) {
            return new discussionVo[size];
        }
    };

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVoteParticipant() {
        return voteParticipant;
    }

    public void setVoteParticipant(String voteParticipant) {
        this.voteParticipant = voteParticipant;
    }

    public String getDebatePraise() {
        return debatePraise;
    }

    public void setDebatePraise(String debatePraise) {
        this.debatePraise = debatePraise;
    }

    public String getDebateParticipant() {
        return debateParticipant;
    }

    public void setDebateParticipant(String debateParticipant) {
        this.debateParticipant = debateParticipant;
    }

    public String getVotePraise() {
        return votePraise;
    }

    public void setVotePraise(String votePraise) {
        this.votePraise = votePraise;
    }

    public String getIsDebatePraise() {
        return isDebatePraise;
    }

    public void setIsDebatePraise(String isDebatePraise) {
        this.isDebatePraise = isDebatePraise;
    }

    public String getIsVotePraise() {
        return isVotePraise;
    }

    public void setIsVotePraise(String isVotePraise) {
        this.isVotePraise = isVotePraise;
    }

    public String getParticipants() {
        return participants;
    }

    public void setParticipants(String participants) {
        this.participants = participants;
    }

    /**
     * No file descriptors are written, so the flags bitmask is zero.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes the twelve fields as strings in the order the Parcel constructor reads them; flags is
     * not used.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(title);
        dest.writeString(newsId);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(voteParticipant);
        dest.writeString(debatePraise);
        dest.writeString(debateParticipant);
        dest.writeString(votePraise);
        dest.writeString(isDebatePraise);
        dest.writeString(isVotePraise);
        dest.writeString(participants);
    }
}
