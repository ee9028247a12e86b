// Stand-in for the Baidu map SDK's MKGeneralListener (com.baidu.mapapi): told of network and key
// errors. The stand-in never calls it.
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
