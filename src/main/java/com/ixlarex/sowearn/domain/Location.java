/*
 * Holds a place's description and coordinates, plus whether to show it.
 */
package com.ixlarex.sowearn.domain;

public class Location {
	public boolean isDisplay = false;
	public String locationdescribe;
	public double latitude;
	public double longitude;
}
