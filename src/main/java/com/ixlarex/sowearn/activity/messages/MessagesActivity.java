/*
 * Menu screen for the four message lists: onCreate wires the four rows to this activity as click
 * listener, and onClick picks the target list by view id and starts it. Only the new-fans entry
 * passes data, the current user's id read from BaseApplication.user.
 */
package com.ixlarex.sowearn.activity.messages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.messages.Appraise.AppraiseActivity;
import com.ixlarex.sowearn.activity.messages.MyVote.MyVoteListActivity;

/**
 * 消息: 评论、顶、新粉丝和我的投票. 点一项打开它的列表, 列表打开时把这一类消息标为已读.
 */
public class MessagesActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        findViewById(R.id.message_comment).setOnClickListener(this);
        findViewById(R.id.message_like).setOnClickListener(this);
        findViewById(R.id.message_fans).setOnClickListener(this);
        findViewById(R.id.message_vote).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent in;
        switch (v.getId()) {
            case R.id.message_comment://评论中心
                in = new Intent(this, AppraiseActivity.class);
                break;
            case R.id.message_like://顶
                in = new Intent(this, LikeMessActivity.class);
                break;
            case R.id.message_fans://新粉丝, "sms"让每行显示"关注了你"
                in = new Intent(this, AttentionActivity.class);
                in.putExtra("sms", "");
                // The list is opened for the logged-in user's own id; getUserId is read at click
                // time, so a user change since onCreate is picked up.
                in.putExtra("userId", BaseApplication.user.getUserId());
                break;
            // Only four views are registered, so the default branch is reached by message_vote
            // alone.
            default://我的投票
                in = new Intent(this, MyVoteListActivity.class);
                break;
        }
        startActivity(in);
    }
}
