package com.ixlarex.sowearn.activity.user;

import android.support.v7.app.AppCompatActivity;

public class UserInfoActivity extends AppCompatActivity {
}
