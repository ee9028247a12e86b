/*
 * Plain holder for the driver record the server answers: every field has a getter and a setter
 * that store and return the value unchanged, with no checks, so a field never set reads 0 or null.
 */
package com.norranex.po;

/**
 * The driver as the server answers a login or a registration. code is the server's answer code
 * (1 registered, 17 number already taken).
 */
public class DriverPO {

	/**
	 * A long, so ids beyond the int range survive the round trip.
	 */
	private long driverId;
	private String mp;
	private String jobNumber;
	private String truename;
	private int frozen;
	private int auditStatus;
	private int code;

	public long getDriverId() {
		return driverId;
	}

	public void setDriverId(long driverId) {
		this.driverId = driverId;
	}

	public String getMp() {
		return mp;
	}

	public void setMp(String mp) {
		this.mp = mp;
	}

	public String getJobNumber() {
		return jobNumber;
	}

	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public int getFrozen() {
		return frozen;
	}

	public void setFrozen(int frozen) {
		this.frozen = frozen;
	}

	public int getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(int auditStatus) {
		this.auditStatus = auditStatus;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
