/*
 * Groups four static String fields that are shared across the process, each null until some code
 * assigns it.
 */
package com.ixlarex.sowearn.activity.comment.newComment;

public class AssessText {
    /**内容*/
    public static String MainAssess = null;
    /**评论的用户名*/
    public static String AssessLower = null;
    /**新闻的ID*/
    public static String NewsId = null;
    /**评论的ID*/
    public static String SeqId = null;
}
