/*
 * Sends the driver's id and a status number to the server and reports whether it answered "1".
 */
package com.norranex.net;

import com.norranex.tools.CONSTANTS;

public class ChangeStatusService {

	/**
	 * Records the driver's status: 1 idle, 2 in service, 3 off work. True when the server answers
	 * "1"; false on any other answer or failure.
	 */
	public boolean updateFn(Long driverId, int status) {
		return FormPost.ok(CONSTANTS.CHANGE_STATUS, "driverId", "" + driverId, "status", "" + status);
	}
}
