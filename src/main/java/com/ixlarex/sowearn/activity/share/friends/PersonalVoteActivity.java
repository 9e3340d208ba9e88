package com.ixlarex.sowearn.activity.share.friends;

import android.support.v7.app.AppCompatActivity;

public class PersonalVoteActivity extends AppCompatActivity {
}
