package com.ixlarex.sowearn.activity.collection;

import android.support.v7.app.AppCompatActivity;

public class MyCollection extends AppCompatActivity {
}
