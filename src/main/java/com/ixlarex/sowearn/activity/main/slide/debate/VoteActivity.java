package com.ixlarex.sowearn.activity.main.slide.debate;

import android.support.v7.app.AppCompatActivity;

public class VoteActivity extends AppCompatActivity {
}
