package com.ixlarex.sowearn.utils;

import java.util.regex.Pattern;

/**
 * 输入格式验证
 */
public class ValidateUtil {

    // 手机号码: 1开头的11位数字
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    /**
     * matches() requires the whole string to fit the pattern, so spaces or a leading + fail, and
     * null is rejected rather than throwing.
     */
    public static boolean validatePhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
