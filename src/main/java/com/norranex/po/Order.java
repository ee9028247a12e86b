/*
 * Mutable holder for an order's start address, end address and phone, with plain accessors and no
 * checks; a field never set reads null.
 */
package com.norranex.po;

/**
 * An order to save: where it starts, where it ends and the customer's phone.
 */
public class Order {

	private String startAddr;
	private String endAddr;
	private String mp;

	public String getStartAddr() {
		return startAddr;
	}

	public void setStartAddr(String startAddr) {
		this.startAddr = startAddr;
	}

	public String getEndAddr() {
		return endAddr;
	}

	public void setEndAddr(String endAddr) {
		this.endAddr = endAddr;
	}

	public String getMp() {
		return mp;
	}

	public void setMp(String mp) {
		this.mp = mp;
	}
}
