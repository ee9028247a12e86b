/*
 * Holds one statement row, with both values as the text the server sent, or "" when it sent none.
 */
package com.norranex.po;

/**
 * One row of the driver's bill statement (对账单): when and how much came in.
 */
public class BillStatePO {

	private String addTime;
	private String inMoney;

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getInMoney() {
		return inMoney;
	}

	public void setInMoney(String inMoney) {
		this.inMoney = inMoney;
	}
}
