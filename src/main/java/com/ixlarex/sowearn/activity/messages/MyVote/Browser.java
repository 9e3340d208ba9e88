package com.ixlarex.sowearn.activity.messages.MyVote;

import android.support.v7.app.AppCompatActivity;

public class Browser extends AppCompatActivity {
}
