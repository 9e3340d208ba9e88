/*
 * The main screen holds a news feed page (SlideFragment) and a personal page (MineFragment) in one
 * container, and switches between them from the floating bar, whose button clicks all arrive in
 * onClick. On creation it checks for an app update and turns on push. While the "seve_time" flag
 * is missing, it also runs a two-step chain: InspectTime fetches the server config, and only on
 * success calls DeviceToken to register the push id. The flag is written only when that second
 * request succeeds, so the chain runs again on every launch until it does. The personal page is
 * added above the hidden feed on the back stack, and the back and home handlers pop it off again.
 */
package com.ixlarex.sowearn.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.Key;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.main.fragments.MineFragment;
import com.ixlarex.sowearn.activity.main.slide.SlideFragment;
import com.ixlarex.sowearn.activity.release.SelectImageActivity;
import com.ixlarex.sowearn.activity.settings.SettingsActivity;
import com.ixlarex.sowearn.activity.user.LoginActivity;
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.net.VolleyUtil;
import com.ixlarex.sowearn.widget.FloatBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private SlideFragment slideFragment;
    private MineFragment mMineFragment;

    /**
     * Time of the last home tap that was not counted as a double tap. It starts at 0.
     */
    private long exitTime = 0;
    public FloatBar floatBar;
    private RequestQueue mRequestQueue;

    /**
     * Name of the private preferences file that holds the "seve_time" flag. Both onCreate and
     * DeviceToken open it through the application context.
     */
    private final String FIRST_TIME = "FIRST_TIME";
    /**
     * Push registration id, read once in onCreate and sent later by DeviceToken.
     */
    private String device_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This queue belongs to the activity and carries both startup requests. It is stopped in
        // onDestroy.
        mRequestQueue = Volley.newRequestQueue(this);
        // A SettingsActivity is built here only to call checkUpdate with this activity as the
        // context.
        SettingsActivity sa = new SettingsActivity();
        sa.checkUpdate(this);
        //开启友盟推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        device_token = UmengRegistrar.getRegistrationId(this);
        SharedPreferences sharePreferences = this.getApplicationContext().getSharedPreferences(
                FIRST_TIME, Context.MODE_PRIVATE);
        // A null value means the config-and-token chain has not yet finished with success.
        String times = sharePreferences.getString("seve_time", null);
        if (times == null) {
            InspectTime();
        }
        // After a recreation the fragment manager brings back the pages it held; they are reused.
        slideFragment = (SlideFragment) getSupportFragmentManager().findFragmentByTag("slide");
        mMineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("mine");
        // The personal page is created here but not added. It is added on the first btnMine tap.
        if (mMineFragment == null) {
            mMineFragment = MineFragment.newInstance(null, null);
        }
        // The feed replaces the container's content without going on the back stack, so it stays
        // as the base page under any personal page.
        if (slideFragment == null) {
            slideFragment = new SlideFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_main_container, slideFragment, "slide")
                    .commit();
        }

        floatBar = (FloatBar) findViewById(R.id.floatBar);
        floatBar.setBtnHomeSelected();
        // All three bar buttons report to this activity's onClick, which tells them apart by view
        // id.
        floatBar.setBtnHomeListener(this);
        floatBar.setReleaseOnClickListener(this);
        floatBar.setBtnMineListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Asks VolleyUtil to cancel work tied to this activity when it leaves the screen.
        // mRequestQueue itself is stopped only in onDestroy.
        VolleyUtil.getInstance(this).cancelAll4RQ(this);

    }

    @Override
    public void onBackPressed() {
        // A hidden feed means the personal page is on top as a back stack entry, so popping that
        // entry brings the feed back.
        if (slideFragment.isHidden()) {
            getSupportFragmentManager().popBackStack();
            floatBar.setBtnHomeSelected();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRelease:
                // A guest gets a "please log in first" toast and the login screen instead of the
                // picture picker.
                if (!BaseApplication.user.isLogin()) {
                    Toast.makeText(MainActivity.this, "请先登录", Toast.LENGTH_SHORT)
                            .show();
                    Intent in = new Intent(MainActivity.this,
                            LoginActivity.class);
                    startActivity(in);
                    break;
                }
                Intent intent = new Intent(this,SelectImageActivity.class);
                startActivity(intent);

                break;
            case R.id.btnHome:
                // A second home tap within 500 ms calls reloadNews() on the feed. For example,
                // taps at 1000 and 1300 ms are 300 ms apart, so the second one calls
                // reloadNews(). exitTime starts at 0 and is only updated in this branch, so the
                // first tap always lands here.
                if ((System.currentTimeMillis() - exitTime) > 500) {
                    if (slideFragment.isHidden()) {
                        getSupportFragmentManager().popBackStack();
                        floatBar.setBtnHomeSelected();

                    }
                    exitTime = System.currentTimeMillis();
                } else {
                    slideFragment.reloadNews();
                }
                break;
            case R.id.btnMine:
                // The isAdded check keeps the page from being added twice while it is on screen.
                // Once a pop removes it, the next tap adds it again.
                if (!mMineFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_main_container,
                                    mMineFragment, "mine")
                            .hide(slideFragment).addToBackStack(null)
                            .commit();
                    floatBar.setBtnMineSelected();
                }

                break;
            default:
                break;

        }
    }


    /**
     * Volley sends GET when the request body is null. If "state" is 1, "threadTime" is stored in
     * Key.TIME and DeviceToken is chained. Errors and bad JSON are dropped, so the flag stays
     * unset and the chain runs again at the next launch.
     */
    private void InspectTime() {
        String REQUEST_URL = "config.do?";
        String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("state") == 1) {
                                Key.TIME = response.getInt("threadTime");
                                DeviceToken();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });
        mRequestQueue.add(request);
    }

    private void DeviceToken() {
        String REQUEST_URL = "insertDeviceToken.do?";
        String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
        Map<String, String> map = new HashMap<String, String>();
        // A user who is not logged in is registered with loginId "0".
        map.put("loginId", BaseApplication.user.userId == null ? "0"
                : BaseApplication.user.userId);
        map.put("phoneModel", Build.MODEL);
        map.put("deviceToken", device_token);
        map.put("type", "1");
        map.put("systemVersion", Build.VERSION.RELEASE);
        // A non-null body makes Volley send this request as a POST with the map encoded as JSON.
        JSONObject params = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // This is the only place the first-run flag is set.
                            if (response.getInt("state") == 1) {
                                SharedPreferences sharePreference = MainActivity.this
                                        .getApplicationContext()
                                        .getSharedPreferences(FIRST_TIME, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharePreference
                                        .edit();
                                editor.putString("seve_time", "yes");
                                editor.apply();// apply()异步提交，提交到内存，再异步提交到硬件磁盘，而commit是同步的提交到硬件磁盘
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });
        mRequestQueue.add(request);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here by opening the launcher home screen, so the task goes to
        // the background instead of this activity closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent gets onResume here and onPause in the handler below, which lets it measure
        // session time.
        MobclickAgent.onResume(this);       //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue means requests still pending from InspectTime or DeviceToken are not
        // dispatched.
        mRequestQueue.stop();
    }
}
