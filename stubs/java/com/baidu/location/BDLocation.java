// Stand-in for the Baidu location SDK (com.baidu.location).
package com.baidu.location;

import java.util.List;

/**
 * A position with a description of the place and the named places near it.
 */
public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;
    private final String mLocationDescribe;
    private final List<Poi> mPoiList;

    public BDLocation(double latitude, double longitude, String locationDescribe, List<Poi> poiList) {
        mLatitude = latitude;
        mLongitude = longitude;
        mLocationDescribe = locationDescribe;
        mPoiList = poiList;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getLocationDescribe() {
        return mLocationDescribe;
    }

    public List<Poi> getPoiList() {
        return mPoiList;
    }
}
