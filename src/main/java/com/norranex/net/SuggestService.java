/*
 * Posts the feedback text and two phone numbers as one form and reports whether the server
 * answered "1".
 */
package com.norranex.net;

import com.norranex.tools.CONSTANTS;

/**
 * Feedback (意见反馈).
 */
public class SuggestService {

	/**
	 * Sends the feedback with the contact number typed and the logged-in number (either may be
	 * null, sent as empty). True when the server answers "1".
	 */
	public boolean saveSuggest(String content, String linkMp, String validateMp) {
		// Nulls are sent as empty values, so the form always carries all three names.
		return FormPost.ok(CONSTANTS.SAVE_SUGGEST,
				"content", content == null ? "" : content,
				"linkMp", linkMp == null ? "" : linkMp,
				"validateMp", validateMp == null ? "" : validateMp);
	}
}
