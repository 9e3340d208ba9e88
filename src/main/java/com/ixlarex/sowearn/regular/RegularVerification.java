/*
 * Checks input strings against a fixed table of regular expressions chosen by index. Regular
 * compiles the chosen pattern and requires the whole string to match. LongInputBox, Number and
 * Verification wrap it with a null guard that returns false. TextVerification checks an optional
 * option value first, then only the first non-null field in the order phone, password, English,
 * Chinese.
 */
package com.ixlarex.sowearn.regular;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularVerification {
    //Regular进入正则进行验证
    private static boolean Regular(String verification,int position){
        boolean valid = true;
        // Index meanings: 0 is exactly 11 digits; 1 is 6 to 16 letters, digits or the listed
        // symbols; 2 is 1 to 200 word characters, CJK ideographs or the literal characters | , / (
        // ); 3 is 1 to 16 CJK ideographs; 4 is 2 to 20 letters, digits or underscores; 5 is 1 to 7
        // digits; 6 is exactly 6 digits; 7 is 7 to 400 characters of any kind.
        String[] format = {"[0-9]{11}",
                "^[0-9a-zA-Z_@!#$%^&*()+=,.]{6,16}$",
                "[\\w\\u4e00-\\u9fa5|,|/|(|)]{1,200}",
                "[\\u4e00-\\u9fa5]{1,16}",
                "^[0-9a-zA-Z_]{2,20}$",
                "[0-9]{1,7}",
                "[0-9]{6}",
                "^[\\w\\W\\d\\D]{7,400}$"};
//              0手机号码 1密码 2问题描述 3中文 4英文 5数字 6验证码 7文本框，可以是整段话，可是是分段

        Pattern pattern = Pattern.compile(format[position]);    //其中 verification 为你需要验证的字符串
        Matcher matcher = pattern.matcher(verification);        //position为格式索引
        valid = matcher.matches();
        return valid;
    }

    public static boolean LongInputBox(String text){
        boolean valid = false;
//        文本框
        if (text != null) {
            valid = Regular(text, 7);
        }
        return valid;
    }

    //判断数字
    public static boolean Number(String number){
        boolean valid = false;
//        数字
        if (number != null) {
            valid = Regular(number, 5);
        }
        return valid;
    }
    //判断验证码
    public static boolean Verification(String verify){
        boolean valid = false;
//        验证码
        if (verify != null) {
            valid = Regular(verify, 6);
        }
        return valid;
    }

    //文本框自主判断
    public static boolean TextVerification(String english, String chinese,
                                           String comboBox, String password, String option){
        boolean valid = true;

        if (option != null) {
            // With option "-1", a match of english against pattern 2 returns true at once;
            // otherwise checking falls through to the field checks below.
            if (option.equals("-1")){
//                输入框
                if (Regular(english, 2)){
                    return valid;
                }
            } else {
//                自定义
                if (!Regular(option, 2)){
                    valid = false;
                    return valid;
                }
            }
        }

//        手机号
        if (comboBox != null) {
            if (!Regular(comboBox, 0)) {
               valid = false;
            }
        }
//        密码
        else if (password != null) {
            if (english != null) {
                // When english is also given it acts as a confirmation copy, so the two must be
                // equal and the password must match pattern 1.
                if (!password.equals(english) || !Regular(password, 1)) {
                    valid = false;
                }
            } else {
                if (!Regular(password, 1)) {
                    valid = false;
                }
            }
        }
//        英文
        else if (english != null) {
            if (!Regular(english, 4)) {
                valid = false;
            }
        }
//        中文
        else if (chinese != null) {
            if (!Regular(chinese, 3)) {
                valid = false;
            }
        }
        else if (english != null && chinese != null && comboBox != null && password != null && option != null) {
            valid = false;
        }
        return valid;
    }
}
