/*
 * Shows one selected image and lets the user edit its description. The finish button writes the
 * edit into pic_text at position and returns the whole list with RESULT_OK; leaving any other way
 * sets no result, so the caller ignores it.
 */
package com.ixlarex.sowearn.activity.release;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.utils.ImageUtil;

import java.util.ArrayList;

/**
 * 浏览单张图片并编辑其描述，完成后把描述列表带回。
 */
public class ImageBrowserActivity extends AppCompatActivity {

    private EditText tvPicText;
    private int position;
    private ArrayList<String> pic_path;
    private ArrayList<String> pic_text;

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browser);

        tvPicText = (EditText) findViewById(R.id.tvPicText);
        //获取传递进来的数据
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        pic_path = intent.getStringArrayListExtra("pic_path");
        pic_text = intent.getStringArrayListExtra("pic_text");

        // pic_text must hold an entry at position; ReleaseNewsActivity keeps it parallel to
        // pic_path.
        String str = pic_text.get(position);
        if (str != null) {
            tvPicText.setText(str);   //初始图片描述
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.appbar);
        View view = fragment.getView();
        // Without the app bar fragment's view the finish button is never wired, so no edit can be
        // returned.
        if (view != null) {
            //为底部按钮添加点击事件
            Button btnFinish = (Button) view.findViewById(R.id.btn_finish);
            btnFinish.setEnabled(true);
            btnFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 将编辑框中的内容存入描述数组
                    pic_text.set(position, tvPicText.getText().toString());

                    Intent intent = new Intent();
                    intent.putExtra("pic_text", pic_text);
                    setResult(RESULT_OK, intent);//设置带回的数据
                    finish();
                }
            });
        }

        imageView = (ImageView) findViewById(R.id.ivExplorer);
        // 等控件测量完成后再按其尺寸显示图片
        imageView.post(new Runnable() {
            @Override
            public void run() {
                printImageView();
            }
        });

    }

    //显示图片函数printImageView()
    public void printImageView() {
        // Decodes the file at position using the view's measured width and height, which are only
        // non-zero after the layout pass that the post waits for.
        imageView.setImageBitmap(ImageUtil.decodeSampledBitmapFromPath(pic_path.get(position), imageView.getWidth(), imageView.getHeight()));
    }
}
