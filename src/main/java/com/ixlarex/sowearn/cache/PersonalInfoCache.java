/*
 * Stores the signed-in user's profile fields in one private SharedPreferences file through a
 * lazily created singleton. Each setter writes one key and commits synchronously, returning
 * whether the write succeeded. Each getter returns the stored value, or null for strings and 0 for
 * ids when nothing was written. The password is never stored as given: setPassword keeps only a
 * random salt and a PBKDF2 hash, and getPassword returns that encoded pair.
 */
package com.ixlarex.sowearn.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PersonalInfoCache {
    //用户账号
    public static final String ACCOUNT = "account";
    //用户密码：只保存加盐的PBKDF2哈希（"盐:哈希"，Base64），不保存明文
    public static final String PASSWORD = "password";
    //用户名，
    public static final String USERNAME = "username";
    //用户性别
    public static final String GENDER = "gender";
    //用户头像图片ID
    public static final String FACE = "face";
    //用户头像图片在该地址的缓存名
    public static final String FACEURL = "faceurl";
    //用户上次的头像图片ID，用于头像更新操作中
    public static final String OLDFACE = "oldface";
    public static final String USERID = "userid";

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static PersonalInfoCache mPersonalInfoCache;
    private SharedPreferences mSharedPreferences;

    /**
     * Private so instances come only from getInstance, which supplies the preferences file.
     */
    private PersonalInfoCache(SharedPreferences sharedPreferences) {
        this.mSharedPreferences = sharedPreferences;
    }

    /**
     * 单例模式
     *
     * @param context Application Context
     * @return PersonalInfoCache
     */
    public static synchronized PersonalInfoCache getInstance(Context context) {
        if (mPersonalInfoCache == null) {
            // Uses the application context so the singleton keeps no reference to the caller's
            // Activity, and opens the "PersonalInfo" file in private mode.
            SharedPreferences sharedPreferences = context.getApplicationContext()
                    .getSharedPreferences("PersonalInfo", Context.MODE_PRIVATE);
            mPersonalInfoCache = new PersonalInfoCache(sharedPreferences);
        }
        return mPersonalInfoCache;
    }

    public boolean setAccount(String account) {
        // commit writes synchronously and returns false if the write to storage fails.
        return mSharedPreferences.edit().putString(ACCOUNT, account).commit();
    }

    public boolean setPassword(String password) {
        // A new 16-byte salt on every call, so storing the same password twice produces different
        // stored strings.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            // PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit output, giving a 32-byte hash.
            // A null password throws NullPointerException at toCharArray.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            // Stored as "salt:hash" in Base64 without line breaks; 16 salt bytes encode to 24
            // characters and 32 hash bytes to 44, so the value is 69 characters.
            return mSharedPreferences.edit().putString(PASSWORD, Base64.encodeToString(salt, Base64.NO_WRAP)
                    + ":" + Base64.encodeToString(hash, Base64.NO_WRAP)).commit();
        } catch (GeneralSecurityException e) {
            // Nothing is written if the algorithm or key spec is rejected; any previous value
            // stays.
            return false;
        }
    }

    public String getAccount() {
        // Null when no account has been saved.
        return mSharedPreferences.getString(ACCOUNT, null);
    }

    /**
     * The salted hash that setPassword stored, not the password itself.
     */
    public String getPassword() {
        return mSharedPreferences.getString(PASSWORD, null);
    }

    public boolean setUserName(String name) {
        return mSharedPreferences.edit().putString(USERNAME, name).commit();
    }

    public String getUserName() {
        return mSharedPreferences.getString(USERNAME, null);
    }

    public boolean setGender(String gender) {
        return mSharedPreferences.edit().putString(GENDER, gender).commit();
    }

    public String getGender() {
        return mSharedPreferences.getString(GENDER, null);
    }

    public boolean setFace(long id) {
        return mSharedPreferences.edit().putLong(FACE, id).commit();
    }

    public long getFace() {
        // 0 when no face id has been saved, so 0 cannot be told apart from an unset value.
        return mSharedPreferences.getLong(FACE, 0);
    }

    public String getFaceUrl() {
        return mSharedPreferences.getString(FACEURL, null);
    }

    public boolean setFaceUrl(String url) {
        return mSharedPreferences.edit().putString(FACEURL, url).commit();
    }

    public boolean setOldFace(long id) {
        return mSharedPreferences.edit().putLong(OLDFACE, id).commit();
    }

    public long getOldFace() {
        // Also 0 when unset.
        return mSharedPreferences.getLong(OLDFACE, 0);
    }

    public boolean setUserId(String id) {
        return mSharedPreferences.edit().putString(USERID, id).commit();
    }

    /**
     * Null when no user id has been saved.
     */
    public String getUserid() {
        return mSharedPreferences.getString(USERID, null);
    }
}
