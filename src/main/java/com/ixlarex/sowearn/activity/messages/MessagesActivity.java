package com.ixlarex.sowearn.activity.messages;

import android.support.v7.app.AppCompatActivity;

public class MessagesActivity extends AppCompatActivity {
}
