package com.ixlarex.sowearn.activity.settings;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {

	public void checkUpdate(Context context) {
	}
}
