package com.ixlarex.sowearn.activity.release;

import android.support.v7.app.AppCompatActivity;

public class LocateActivity extends AppCompatActivity {
}
