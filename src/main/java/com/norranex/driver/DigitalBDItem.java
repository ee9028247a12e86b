/*
 * Reuses all of BDItem's behaviour but swaps its layout: whatever layout BDItem asks for,
 * digital_bd_item is shown instead.
 */
package com.norranex.driver;

/**
 * 报单中的数字字段填写界面: BDItem on a layout whose box takes numbers, for flag 105 (里程) and
 * 106 (实收现金). The text goes back as "item" with the flag as the result code.
 */
public class DigitalBDItem extends BDItem {

	/** BDItem's screen, with the number box of digital_bd_item in place of bd_item. */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.digital_bd_item);
	}
}
