/*
 * Picks a place for a new post: onCreate sets up the list and starts a Baidu LocationClient,
 * onReceiveLocation stops it, keeps the one BDLocation and builds the rows from it, and a row
 * click returns that location's latitude and longitude with a name. Until the first location
 * arrives the list has no adapter, so the tvLocating empty view shows.
 */
package com.ixlarex.sowearn.activity.release;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.release.adapter.LocationAdapter;

/**
 * 选择所在位置: 列出设备附近的地点, 选中后把经纬度和地点名带回ReleaseNewsActivity.
 * 第0行"不显示位置"不带回位置(RESULT_CANCELED), 第1行是位置描述, 其后是附近的地点.
 */
public class LocateActivity extends AppCompatActivity implements BDLocationListener {

    private LocationClient mLocationClient;
    private ListView mListView;
    /**
     * Set only in onReceiveLocation, before the adapter is attached, so it is non-null whenever a
     * row can be clicked.
     */
    private BDLocation mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate);
        mListView = (ListView) findViewById(R.id.lvLocation);
        mListView.setEmptyView(findViewById(R.id.tvLocating));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (0 == position) {
                    setResult(RESULT_CANCELED);
                } else {
                    // Rows from 2 on map to POIs offset by two, e.g. position 4 reads
                    // getPoiList().get(2).
                    String describe = (1 == position) ? mLocation.getLocationDescribe()
                            : mLocation.getPoiList().get(position - 2).getName();
                    Intent data = new Intent();
                    data.putExtra("latitude", mLocation.getLatitude());
                    data.putExtra("longitude", mLocation.getLongitude());
                    data.putExtra("location_describe", describe);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });

        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(this);
        mLocationClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // 拿到一次位置就够了
        mLocationClient.stop();
        mLocation = location;
        mListView.setAdapter(new LocationAdapter(this, location));
    }

    @Override
    protected void onDestroy() {
        // Stops the client again in case the screen closes before any location arrived.
        mLocationClient.stop();
        super.onDestroy();
    }
}
