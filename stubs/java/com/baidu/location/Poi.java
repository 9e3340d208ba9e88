// Stand-in for the Baidu location SDK (com.baidu.location).
package com.baidu.location;

/**
 * A named place near a location.
 */
public class Poi {
    private final String mName;

    public Poi(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
