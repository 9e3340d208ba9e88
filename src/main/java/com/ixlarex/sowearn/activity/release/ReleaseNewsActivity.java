/*
 * Builds and sends a post made of picked images, one description each, and an optional location,
 * all held in mNews. onCreate fills mNews from saved state, from a stored draft named by the
 * intent, or from freshly selected files. Picking more images, editing a description and choosing
 * a place run as sub-activities whose results onActivityResult merges back. Before any of them
 * starts, the edit box is copied into txts[0], because after each result a queued handler message
 * writes txts[0] back into the box. Leaving with content asks whether to save a draft, and a
 * successful release deletes the draft it came from.
 */
package com.ixlarex.sowearn.activity.release;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.release.adapter.SelectedImageAdapter;
import com.ixlarex.sowearn.dialog.ConfirmDialogFragment;
import com.ixlarex.sowearn.domain.Draft;
import com.ixlarex.sowearn.domain.Location;
import com.ixlarex.sowearn.domain.News;
import com.ixlarex.sowearn.widget.AppBarFragment;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Composes a post from selected images with one description per image. txts runs parallel to
 * images (with no image left it keeps one entry), and txts[0] mirrors editText.
 */
public class ReleaseNewsActivity extends AppCompatActivity implements ConfirmDialogFragment.ReturnListener {
    public static final int RESULT_SELECT_PIC = 1;
    public static final int RESULT_EDIT_PIC = 2;
    /**
     * Request codes passed to startActivityForResult; each selects one branch of onActivityResult.
     */
    public static final int RESULT_LOCATE = 3;
    private static final String SEVETIME = "SeveTime";
    private static final String DRAFT = "Draft";
    /**
     * Static, so it outlives this instance: onPause stores the trimmed box text, onResume puts it
     * back and onDestroy clears it.
     */
    private static String message = null;
    private Button btnRelease;
    private News mNews;
    private EditText editText;
    private SelectedImageAdapter mSelectedImageAdapter;
    /**
     * True when the screen was opened from a draft or restored with that flag; together with name
     * it lets a successful release delete that draft.
     */
    private boolean DraftBox = false;
    /**
     * Set while a release request is pending, so checkHadSthAndSetBtn cannot re-enable the button;
     * reset on failure or error.
     */
    private boolean releasing = false;
    private String name = null;
    private LinearLayout.LayoutParams linearParams;
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;
    /**
     * Puts txts[0] into the edit box. Messages are sent from onActivityResult, which runs just
     * before onResume; because they are queued, they run after that onResume, so txts[0] wins over
     * the text onResume restores.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            editText.setText(mNews.txts.get(0));
        }

        ;
    };

    protected void onPause() {
        super.onPause();
        message = editText.getText().toString().trim();
    }

    ;

    /**
     * Shares to mPlatform, Sina by default, and toasts success only for code 200, otherwise
     * failure with the code.
     */
    private void directShare() {

        mController.directShare(getApplicationContext(), mPlatform,
                new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int eCode,
                                           SocializeEntity entity) {
                        String showText = "分享成功";
                        if (eCode != 200) {
                            showText = "分享失败 [" + eCode + "]";
                        }
                        Toast.makeText(getApplicationContext(), showText,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Posts to five platforms at once and toasts the combined status the listener receives.
     */
    private void shareMult() {
        SHARE_MEDIA[] platforms = new SHARE_MEDIA[]{SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN};

        mController.postShareMulti(getApplicationContext(),
                new SocializeListeners.MulStatusListener() {

                    @Override
                    public void onStart() {
                    }

                    public void onComplete(MultiStatus status, int st, SocializeEntity entity) {
                        String showText = "分享结果：" + status.toString();
                        Toast.makeText(getApplicationContext(), showText,
                                Toast.LENGTH_SHORT).show();
                    }
                }, platforms);
    }

    ;

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so while message is set it overrides the text onCreate put in
        // the box.
        if (message != null) {
            editText.setText(message);
        }
    }

    ;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (message != null) {
            message = null;
        }
    }

    ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_news);

        AppBarFragment mAppBar = (AppBarFragment) getSupportFragmentManager().findFragmentById(R.id.appbar);
        editText = (EditText) findViewById(R.id.editText_text);
        GridView gridPic = (GridView) findViewById(R.id.gridView);
        LinearLayout locate = (LinearLayout) findViewById(R.id.llLocate);

        View appBarView = mAppBar.getView();
        mNews = new News(); //初始化

        //如果是旋转，就拿出来
        if (savedInstanceState != null) {
            String text = savedInstanceState.getString("text");
            mNews.images = savedInstanceState.getStringArrayList("selected");
            mNews.txts = savedInstanceState.getStringArrayList("txts");
            editText.setText(text);
            // the draft it came from and the chosen place stay too
            name = savedInstanceState.getString("name");
            DraftBox = savedInstanceState.getBoolean("draftBox");
            // The locate key is written only when a location was chosen, so its presence marks
            // one; the coordinates are read alongside it.
            if (savedInstanceState.containsKey("locate")) {
                mNews.location = new Location();
                mNews.location.isDisplay = true;
                mNews.location.latitude = savedInstanceState.getDouble("latitude");
                mNews.location.longitude = savedInstanceState.getDouble("longitude");
                mNews.location.locationdescribe = savedInstanceState.getString("locate");
                ((TextView) findViewById(R.id.tvLocate)).setText(mNews.location.locationdescribe);
            }
        } else {
            // The draft flag and name come from the extras DraftBoxListActivity sends.
            Boolean isDraft = getIntent().getBooleanExtra("draft", false);
            if (isDraft) {
                name = getIntent().getStringExtra("name");
                // Loads the stored draft by name; when none is found the screen closes, and the
                // return keeps the rest of setup from touching null lists.
                Draft draft = Draft.takeout(this, name);
                if (draft == null) {
                    Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                editText.setText(draft.getPicText().get(0));
                mNews.images = draft.getPicPath();
                mNews.txts = draft.getPicText();
                DraftBox = true;
            } else {
                // Fresh post: one empty description per selected file, so txts starts parallel to
                // images.
                mNews.images = getIntent().getStringArrayListExtra("selectedFiles");
                mNews.txts = new ArrayList<>();
                for (int i = 0; i < mNews.images.size(); i++) {
                    mNews.txts.add(i, "");
                }
            }

        }

        // 设置底部topBar的内容
        if (appBarView != null) {
            btnRelease = (Button) appBarView.findViewById(R.id.btn_release);
            btnRelease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // txts[0] is refreshed from the box first, and publishing requires it to be
                    // non-empty after trimming.
                    mNews.txts.set(0, editText.getText().toString().trim());
                    if (mNews.txts.get(0) == null || mNews.txts.get(0).equals("")) {
                        Toast.makeText(ReleaseNewsActivity.this, "请介绍一下第一张图片", Toast.LENGTH_SHORT).show();
                        editText.requestFocus();
                    } else {
                        // Disabling the button and setting releasing before the request blocks a
                        // second send until a reply or an error arrives.
                        btnRelease.setEnabled(false);
                        releasing = true;
                        releaseNews();
                    }
                }
            });

            ImageButton btnBack = (ImageButton) appBarView.findViewById(R.id.btn_back);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quit();
                }
            });
        }
        // Must run after btnRelease is found above, since it reads and sets that button's state.
        checkHadSthAndSetBtn();

        // 取数据之后
        mSelectedImageAdapter = new SelectedImageAdapter(this, mNews.images);
        mSelectedImageAdapter.setOnAddImageListener(new SelectedImageAdapter.OnAddImageListener() {
            @Override
            public void onAdd(int canPut) {
                mNews.txts.set(0, editText.getText().toString().trim());
                // The copy above keeps the current text from being replaced when the result comes
                // back; canPut goes to the picker unchanged.
                Intent selectPic = new Intent(ReleaseNewsActivity.this, SelectImageActivity.class);
                selectPic.putExtra("request_type", "newPic");
                selectPic.putExtra("canPut", canPut);
                startActivityForResult(selectPic, RESULT_SELECT_PIC);
            }

            @Override
            public void onRemove(int position) {
                // 为了与pic同步; the last picture's description stays as the edit box's
                if (mNews.images.size() > 0) {
                    // E.g. with one image left, removing it leaves images empty while txts keeps
                    // its single entry.
                    mNews.txts.remove(position);
                }
                checkHadSthAndSetBtn();
            }
        });
        mSelectedImageAdapter.setOnClickGridItemListener(new SelectedImageAdapter.OnClickListener() {
            @Override
            public void onClick(int position) {
                mNews.txts.set(0, editText.getText().toString().trim());
                // ImageBrowserActivity edits and returns the whole description list, which
                // replaces txts in onActivityResult.
                Intent intent = new Intent(ReleaseNewsActivity.this, ImageBrowserActivity.class);
                intent.putExtra("position", position);
                // send the selected pic file path & pic describing txts
                intent.putExtra("pic_path", mNews.images);
                intent.putExtra("pic_text", mNews.txts);
                startActivityForResult(intent, RESULT_EDIT_PIC);
            }
        });
        gridPic.setAdapter(mSelectedImageAdapter);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-checks whether there is anything to publish and toggles the
                // release button.
                checkHadSthAndSetBtn();
            }
        });

        // 定位监听
        locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNews.txts.set(0, editText.getText().toString().trim());
                Intent intent = new Intent(ReleaseNewsActivity.this, LocateActivity.class);
                startActivityForResult(intent, RESULT_LOCATE);
            }
        });

    }

    @Override
    /** 	 * 处理选图、编辑描述和定位返回的数据 */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (RESULT_SELECT_PIC == requestCode && RESULT_OK == resultCode) {
            // 获取照片路径
            ArrayList<String> newAL = data.getStringArrayListExtra("selectedFiles");
            // 将新获得的list保存在原来的list数据集中
            mNews.images.addAll(newAL);

            //补齐text数量 (an entry kept with no picture left goes to the first new one)
            while (mNews.txts.size() < mNews.images.size()) {
                // E.g. after the last image was removed (txts one entry, images none), adding two
                // images pads txts with one empty string to reach two.
                mNews.txts.add("");
            }

            checkHadSthAndSetBtn();

            mSelectedImageAdapter.notifyDataSetChanged();
        } else if (RESULT_EDIT_PIC == requestCode && RESULT_OK == resultCode) {
            // The returned list replaces txts wholesale, including the edited entry at the clicked
            // position.
            mNews.txts = data.getStringArrayListExtra("pic_text");
        } else if (RESULT_LOCATE == requestCode && RESULT_OK == resultCode) {

            // A new Location each time, so only the latest choice is kept; missing coordinates
            // read as 0.
            mNews.location = new Location();
            mNews.location.isDisplay = true;
            mNews.location.latitude = data.getDoubleExtra("latitude", 0);
            mNews.location.longitude = data.getDoubleExtra("longitude", 0);
            mNews.location.locationdescribe = data.getStringExtra("location_describe");

            TextView tvLocate = (TextView) findViewById(R.id.tvLocate);
            tvLocate.setText(mNews.location.locationdescribe);

            Toast.makeText(this, mNews.location.locationdescribe, Toast.LENGTH_SHORT).show();
        }
        // Runs for every request code and result, cancelled ones included, so the box always ends
        // up showing txts[0].
        synchronized (ReleaseNewsActivity.this) {
            handler.sendMessage(Message.obtain());
        }
    }

    /**
     * The keys written here match those read in onCreate's restore branch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The box text is saved apart from txts, so edits not yet copied into txts[0] survive
        // rotation.
        outState.putString("text", String.valueOf(editText.getText()));
        outState.putStringArrayList("selected", mNews.images);
        outState.putStringArrayList("txts", mNews.txts);
        outState.putString("name", name);
        outState.putBoolean("draftBox", DraftBox);
        if (mNews.location != null) {
            outState.putString("locate", mNews.location.locationdescribe);
            outState.putDouble("latitude", mNews.location.latitude);
            outState.putDouble("longitude", mNews.location.longitude);
        }
    }

    @Override
    public void onBackPressed() {
        quit();
    }

    private void quit() {
        // With neither text nor images the screen closes at once and sets no result; otherwise the
        // answer arrives in onReturn under the "quit" tag.
        if (!checkHadSthAndSetBtn()) {
            finish();
        } else {
            //创建确认取消框
            ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance("是否保存草稿？", (byte) 1, null, null);
            confirmDialogFragment.show(getSupportFragmentManager(), "quit");// 显示这个弹框
        }
    }

    // 设置返回值
    @Override
    public void onReturn(Fragment fragment, boolean result) {
        // Either answer sets RESULT_OK and closes the screen; only a yes saves a draft first.
        if (fragment.getTag().equals("quit")) {

            if (result) {
                saveDraft();
            }
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * The back key is consumed here and goes to quit(), as the app bar back button does: with text
     * or images it asks whether to save a draft.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 检查是否有东西可以发布，同时设置发布按钮是否可以点击
    private boolean checkHadSthAndSetBtn() {
        boolean result = false;
        // Nothing to publish means a blank box after trimming and no images. Returns true when
        // something exists, and re-enables the button only if no release is pending.
        if (editText.getText().toString().trim().length() == 0 && mNews.images.size() == 0) {
            if (btnRelease.isEnabled()) {
                btnRelease.setEnabled(false);
            }
        } else {
            result = true;
            if (!btnRelease.isEnabled() && !releasing) {
                btnRelease.setEnabled(true);
            }
        }
        return result;
    }

    private void saveDraft() {
        Toast.makeText(this, "保存草稿", Toast.LENGTH_SHORT).show();
        mNews.txts.set(0, editText.getText().toString().trim());
        // The Draft is built from the live lists and saved under name, which is null for a post
        // not opened from a draft.
        Draft draft = new Draft(mNews.txts, mNews.images);
        Draft.save(this, draft, name);
    }

    private void releaseNews() {
//      这里的组合模拟图片详述，图片文字
        StringBuilder sb = new StringBuilder();
        // Builds a log text of each description followed by its image path, then the coordinates
        // and place. It indexes txts by image index, so txts must be at least as long as images.
        // It is only logged once a reply arrives.
        for (int i = 0; i < mNews.images.size(); i++) {
            sb.append("\n").append(mNews.txts.get(i));
            sb.append("\n").append(mNews.images.get(i));
        }
        if (mNews.location != null) {
            sb.append("\n(").append(mNews.location.latitude).append(",").
                    append(mNews.location.longitude).append(")");
            sb.append("\n").append(mNews.location.locationdescribe);
        }
        Toast.makeText(this,"正在发布", Toast.LENGTH_SHORT).show();
        // ReleaseNewsTask receives the user id and the whole mNews; the two listeners below decide
        // what happens on a reply or a network error.
        new ReleaseNewsTask(this, BaseApplication.user.userId, mNews, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing or unreadable state leaves 0 and counts as failure; only state 1 means
                // success.
                int state = 0;
                try {
                    state = response.getInt("state");
                } catch (JSONException e) {
                }
                if (1 == state) {
                    Toast.makeText(ReleaseNewsActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    // Deletes the published draft: its content under name in Draft, and name from
                    // the comma list in SeveTime, clearing that store when no other name remains.
                    if (DraftBox) {
                        if (name != null) {
                            SharedPreferences sharePreference = getSharedPreferences(DRAFT, MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharePreference.edit();
                            editor.remove(name);
                            editor.apply();

                            SharedPreferences timeHistory = getSharedPreferences(SEVETIME, MODE_PRIVATE);
                            String n = timeHistory.getString("seve_time", null);
                            String names = null;
                            // E.g. "x,y,z" with name y is rewritten as "x,z".
                            String[] time = n.split(",");
                            for (int i = 0; i < time.length; i++) {
                                if (!time[i].equals(name)) {
                                    if (names == null) {
                                        names = time[i];
                                    } else {
                                        names = names + "," + time[i];
                                    }
                                }
                            }
                            if (names != null) {
                                SharedPreferences.Editor e = timeHistory.edit();
                                e.putString("seve_time", names);
                                e.apply();
                            } else {
                                timeHistory.edit().clear().commit();
                            }
                        }
                    }

                    setResult(RESULT_OK, new Intent());
                    finish();
                    btnRelease.setEnabled(true);
                } else {
                    releasing = false;
                    btnRelease.setEnabled(true);
                    Toast.makeText(ReleaseNewsActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                }
                Log.v("post", sb.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("ErrorResponse", error.toString());
                // A network error restores the button as a failed state does, so the user can
                // retry.
                releasing = false;
                btnRelease.setEnabled(true);
                Toast.makeText(ReleaseNewsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

}
