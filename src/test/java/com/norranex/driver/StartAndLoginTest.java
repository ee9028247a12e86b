/*
 * Robolectric tests of the app's start-up and login path, run against the fake server that
 * ServerTest provides, whose db JSON the tests edit before launching a screen. SplashUI checks the
 * server's version entry and offers an update when that version is newer. Otherwise it routes to
 * LoginUI, or to IndexUI once a login has been stored. LoginUI refuses bad input with a toast; on
 * success it stores the driver in the userInfo preferences, which IndexUI reads for its greeting.
 * Asynchronous steps are awaited with waitUntil before any started activity or toast is read.
 */
package com.norranex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartAndLoginTest extends ServerTest {

	@Test
	public void splashOpensLoginWithoutStoredLoginAndIndexWithIt() {
		SplashUI splash = Robolectric.setupActivity(SplashUI.class);
		// The splash routes only after its asynchronous version check, so the next started
		// activity is read only once the splash is finishing.
		waitUntil(() -> splash.isFinishing());
		assertEquals(LoginUI.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// With driver 1 logged in, the same start-up skips LoginUI and opens IndexUI carrying the
		// flag extra "IUI".
		loginAs("13800000001", 1);
		SplashUI again = Robolectric.setupActivity(SplashUI.class);
		waitUntil(() -> again.isFinishing());
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(IndexUI.class.getName(), next.getComponent().getClassName());
		assertEquals("IUI", next.getStringExtra("flag"));
	}

	@Test
	public void newerServerVersionOffersUpdateThatDownloadsAndInstalls() throws Exception {
		// A server version of 2 counts as newer than the installed app, so instead of routing, the
		// splash shows an offer dialog.
		server.db.getJSONObject("version").put("version", 2);
		SplashUI splash = Robolectric.setupActivity(SplashUI.class);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本,建议立即更新使用.", shadowOf(offer).getMessage().toString());

		// Accepting replaces the offer with a second dialog holding the pb_update progress bar.
		// When the download ends, the splash starts a package-installer view of the downloaded
		// file, which must be non-empty.
		tap(offer, DialogInterface.BUTTON_POSITIVE);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress != offer && progress.findViewById(R.id.pb_update) != null);
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent install = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void declinedUpdateRoutesToLogin() throws Exception {
		server.db.getJSONObject("version").put("version", 2);
		SplashUI splash = Robolectric.setupActivity(SplashUI.class);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Declining routes at once: the next activity is read straight after the tap, with no
		// wait.
		tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(LoginUI.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedVersionCheckGoesOnToLogin() {
		// Without a version entry the check fails, and the splash still finishes and routes to
		// LoginUI as if no update existed.
		server.db.remove("version");
		SplashUI splash = Robolectric.setupActivity(SplashUI.class);
		waitUntil(() -> splash.isFinishing());
		assertEquals(LoginUI.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Opens a fresh LoginUI, types the phone and password and taps loginTv. It returns without
	 * waiting, so each caller waits for the outcome it expects. The phone field is made the
	 * current focus first, as a user's tap on it would do.
	 */
	private LoginUI typeLogin(String mp, String pwd) {
		LoginUI login = Robolectric.setupActivity(LoginUI.class);
		EditText phone = login.findViewById(R.id.cell_phone);
		shadowOf(login).setCurrentFocus(phone);
		phone.setText(mp);
		((EditText) login.findViewById(R.id.pwd)).setText(pwd);
		login.findViewById(R.id.loginTv).performClick();
		return login;
	}

	/**
	 * The app's toasts carry their own layout, so the message is read from its TextViewInfo view
	 * rather than from the toast's text.
	 */
	private static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString();
	}

	@Test
	public void loginStoresDriverAndIndexGreetsHim() {
		LoginUI login = typeLogin("13800000001", "123456");
		// Success finishes LoginUI only after the server has answered, so the preferences are read
		// after that.
		waitUntil(login::isFinishing);
		// Mode 0 is Context.MODE_PRIVATE. The keys u, driverId, job_number and truename are the
		// ones a successful login fills.
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
		assertEquals("13800000001", sp.getString("u", ""));
		assertEquals(1L, sp.getLong("driverId", 0));
		assertEquals("D001", sp.getString("job_number", ""));
		assertEquals("张师傅", sp.getString("truename", ""));
		// IndexUI builds its greeting from the stored truename and job_number, so it shows
		// whatever the login stored.
		IndexUI index = open(login, IndexUI.class);
		assertEquals("您好，张师傅！工号:D001", ((TextView) index.findViewById(R.id.wel)).getText().toString());
	}

	@Test
	public void refusedLoginsToastAndStay() {
		// Each case is phone, password and expected toast: empty phone, empty password, wrong
		// password, driver 2 whose account is frozen, and driver 3 whose account is under review.
		String[][] cases = {
				{ "", "123456", "手机号码不能为空!" },
				{ "13800000001", "", "密码不能为空!" },
				{ "13800000001", "bad", "手机号码或者密码错误!" },
				{ "13800000002", "123456", "您的账号已经被冻结，请马上联系星途客服!" },
				{ "13800000003", "123456", "您的账号正在审核中，请等待客服联系您!" } };
		for (String[] c : cases) {
			// Clearing toasts for each case keeps the wait below from being met by the previous
			// case's toast.
			ShadowToast.reset();
			LoginUI login = typeLogin(c[0], c[1]);
			waitUntil(() -> ShadowToast.getLatestToast() != null);
			assertEquals(c[2], toastText());
			// A refused login leaves LoginUI open and starts no activity.
			assertTrue(!login.isFinishing());
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}
}
