/*
 * Lets the user report content by ticking one of four reason boxes and submitting it. onCreate
 * inflates the layout, then sends a request that only checks the server's state field and closes
 * the screen if that state is not 1. It then finds the app bar's release button and wires its
 * click to submitReport, which sends the index of the first ticked box. The activity owns one
 * Volley queue, used by both requests and stopped in onDestroy.
 */
package com.ixlarex.sowearn.activity.comment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.widget.AppBarFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 举报
 */
public class ReportActivity extends AppCompatActivity {

    /**
     * Created in onCreate before any request is queued; both requests go through it, and onDestroy
     * stops it so no more responses are delivered.
     */
    private RequestQueue mRequestQueue;

    private Button release;
    /**
     * The order in which typeId reads these boxes decides the number that is sent, so it must
     * match the numbering the server expects.
     */
    private CheckBox vulgar, information, missing, other;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        //请求队列初始化
        mRequestQueue = Volley.newRequestQueue(this);

        // Must run before action, because action writes to release, which stays null until this
        // call.
        finId();

        setAccusationType();

        action();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRequestQueue.stop();
    }

    /***************************
     * 　　　　findId()方法
     ***************************/
    private void finId() {

        AppBarFragment mAppBar = (AppBarFragment) getSupportFragmentManager().findFragmentById(R.id.appbar);
        // The submit button belongs to the app bar fragment's view, not to the activity layout, so
        // it is looked up in that view; this relies on the fragment's view already existing at
        // this point.
        release = (Button) mAppBar.getView().findViewById(R.id.btn_release);
        vulgar = (CheckBox) findViewById(R.id.vulgar);
        information = (CheckBox) findViewById(R.id.false_information);
        missing = (CheckBox) findViewById(R.id.dislocation_missing);
        other = (CheckBox) findViewById(R.id.other);
    }

    /**************************
     * 　　　　action()方法
     ***************************/
    private void action() {

        release.setText("提交");
        release.setTextColor(getResources().getColor(R.color.font_green));

        release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Content is always null here, so the request body carries only the type id.
                submitReport(typeId(), null);

            }
        });
    }

    /**
     * The reason ticked, in the boxes' order (1 vulgar .. 4 other, as the server numbers them); the
     * first one when several are ticked, 0 when none is (the server refuses it).
     */
    private int typeId() {
        // Example: if information and other are both ticked, the loop stops at index 1 and returns
        // 2; with nothing ticked it falls through to 0.
        CheckBox[] boxes = {vulgar, information, missing, other};
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i].isChecked()) {
                return i + 1;
            }
        }
        return 0;
    }

    /*************************
     * 　　  请求举报原因
     ***************************/
    private void setAccusationType() {

        // With a null body, Volley's JsonObjectRequest issues a GET. The returned list is never
        // read; a state other than 1 shows the server's info text and closes the screen, while a
        // network error only shows a toast and leaves the screen open.
        String REQUEST_URL = "searchAccusationType.do?";
        String url = GlobalConfig.SERVER_ADDRESS+REQUEST_URL;
        mRequestQueue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("state") != 1) {
                        Toast.makeText(getApplicationContext(), response.getString("info"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    // A response without a state or info field ends up here, and the screen stays
                    // open without a message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "请检查网络...", Toast.LENGTH_SHORT).show();
            }
        }));

    }

    /*******************************
     * 　　  提交举报
     ***********************************/
    private void submitReport(int typeId, String content) {

        final String REQUEST_URL = "searchComment.do?";
        String url = GlobalConfig.SERVER_ADDRESS+REQUEST_URL;
        // Values go in as strings, so typeId 2 is sent as {"typeId":"2"}; content is added only
        // when it is non-null.
        Map<String, String> map = new HashMap<>();
        map.put("typeId", typeId + "");
        if (content != null) {
            map.put("content", content);
        }
        JSONObject params = new JSONObject(map);
        mRequestQueue.add(new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("state") != 1) {
                        Toast.makeText(getApplicationContext(), response.getString("info"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
                    }
                    // Runs after any response that parses, whether it succeeded or failed, so the
                    // screen closes either way; only a network error keeps it open so the user can
                    // retry.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "请检查网络...", Toast.LENGTH_SHORT).show();
            }
        }));

    }
}
