// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map): a point of interest on the
// base map.
package com.baidu.mapapi.map;

public class MapPoi {

	public String strText;
}
