/*
 * Drives driver registration from LoginUI's register button through RegUI and its sub-screens, and
 * checks what reaches the server's drivers table. fill and pick run the real sub-screens (RegItem
 * and CityListUI), then pass their results back to RegUI by hand with receiveResult, because
 * Robolectric does not deliver them on its own. openCities saves the request Intent in
 * cityRequest, so pick must come after it. The tests cover field entry, the city list from the
 * server, storing a new driver, refusing a phone already registered, a login waiting for audit,
 * and local checks that send nothing.
 */
package com.norranex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegTest extends ServerTest {

	private static RegUI openReg() {
		LoginUI login = Robolectric.setupActivity(LoginUI.class);
		// The register button on the login screen must start RegUI, and open asserts this before
		// building it.
		login.findViewById(R.id.register).performClick();
		return open(login, RegUI.class);
	}

	/** Taps the row, types the value into RegItem, confirms it and hands the result back. */
	private static void fill(RegUI reg, int row, int flag, String value) {
		reg.findViewById(row).performClick();
		// Takes the request out of the queue, so the next call sees only a request started later.
		IntentForResult started = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(RegItem.class.getName(), started.intent.getComponent().getClassName());
		// The flag tells RegItem which field it edits; each row has its own flag value.
		assertEquals(flag, started.intent.getIntExtra("flag", 0));
		// Built from the same Intent so that RegItem receives the flag.
		RegItem item = Robolectric.buildActivity(RegItem.class, started.intent).setup().get();
		((EditText) item.findViewById(R.id.itemVal)).setText(value);
		item.findViewById(R.id.ok_btn).performClick();
		assertTrue(item.isFinishing());
		// Replying with the original request Intent lets RegUI's onActivityResult get the matching
		// request code.
		shadowOf(reg).receiveResult(started.intent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
	}

	/**
	 * Set by openCities and read by pick.
	 */
	private Intent cityRequest;

	private UITableView openCities(RegUI reg) {
		reg.findViewById(R.id.cityLL).performClick();
		IntentForResult started = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(CityListUI.class.getName(), started.intent.getComponent().getClassName());
		cityRequest = started.intent;
		CityListUI list = Robolectric.buildActivity(CityListUI.class, started.intent).setup().get();
		UITableView table = list.findViewById(R.id.tableView);
		// The server's cities arrive asynchronously, so the table is polled until it has rows.
		waitUntil(() -> table.getChildCount() > 0);
		return table;
	}

	private void pick(RegUI reg, UITableView table, int row) {
		table.getChildAt(row).performClick();
		CityListUI list = (CityListUI) table.getContext();
		assertTrue(list.isFinishing());
		// The city list must finish with result code 99, and that code is passed on to RegUI
		// unchanged.
		assertEquals(99, shadowOf(list).getResultCode());
		shadowOf(reg).receiveResult(cityRequest, 99, shadowOf(list).getResultIntent());
	}

	@Test
	public void rowsOpenTheirEditorsAndCityListFromServer() throws Exception {
		// Adds a fifth row to the list: the fixed rows are a prompt and three cities, and server
		// cities follow them.
		server.table("cities").put(new JSONObject().put("city_id", 9).put("city_name", "深圳"));
		RegUI reg = openReg();
		fill(reg, R.id.mpLL, 100, "13811112222");
		fill(reg, R.id.pwdLL, 101, "abc123");
		fill(reg, R.id.pwd2LL, 102, "abc124");
		assertEquals("13811112222", text(reg, R.id.register_mobile_phone));
		assertEquals("abc123", text(reg, R.id.register_password));
		assertEquals("abc124", text(reg, R.id.register_repassword));

		UITableView table = openCities(reg);
		String[] rows = { "请点击选择城市", "北京", "上海", "广州", "深圳" };
		assertEquals(rows.length, table.getChildCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], ((TextView) table.getChildAt(i)).getText().toString().trim());
		}
		// Tapping the prompt row must not close the list.
		table.getChildAt(0).performClick();
		assertFalse(((CityListUI) table.getContext()).isFinishing());
		// Row 4 is the added city, so its id 9 and name must come back in the result.
		pick(reg, table, 4);
		Intent picked = shadowOf((CityListUI) table.getContext()).getResultIntent();
		assertEquals(9L, picked.getLongExtra("cityId", 0));
		assertEquals("深圳", picked.getStringExtra("cityName"));
		assertEquals("深圳", text(reg, R.id.cityTv));
	}

	@Test
	public void registrationStoresDriverRefusesSamePhoneAndLoginWaitsForAudit() throws Exception {
		RegUI reg = openReg();
		fill(reg, R.id.mpLL, 100, "13811112222");
		fill(reg, R.id.pwdLL, 101, "abc123");
		fill(reg, R.id.pwd2LL, 102, "abc123");
		// Row 2 is 上海, whose id is expected to be 2.
		pick(reg, openCities(reg), 2);
		reg.findViewById(R.id.register).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "注册成功，敬请等待客服联系您办理相关手续!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		JSONObject d = row("drivers", "mp", "13811112222");
		assertEquals("abc123", d.getString("pwd"));
		assertEquals(2L, d.getLong("city_id"));
		assertEquals("上海", d.getString("city_name"));
		// New drivers are stored with audit_status 0, and login for them is refused further down.
		assertEquals(0, d.getInt("audit_status"));
		tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Confirming the success alert must start RegUI again.
		assertEquals(RegUI.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

		// Registering again with the same, still filled-in form must be refused without adding a
		// row.
		int drivers = server.table("drivers").length();
		reg.findViewById(R.id.register).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("您注册的手机号已经被注册，情使用其他号码注册!", ShadowToast.getTextOfLatestToast());
		assertEquals(drivers, server.table("drivers").length());

		LoginUI login = Robolectric.setupActivity(LoginUI.class);
		EditText phone = login.findViewById(R.id.cell_phone);
		shadowOf(login).setCurrentFocus(phone);
		phone.setText("13811112222");
		((EditText) login.findViewById(R.id.pwd)).setText("abc123");
		// Cleared so the wait below sees only the toast from this login.
		ShadowToast.reset();
		login.findViewById(R.id.loginTv).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		// The login screen shows a custom toast view and must stay open.
		assertEquals("您的账号正在审核中，请等待客服联系您!",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString());
		assertFalse(login.isFinishing());
	}

	@Test
	public void incompleteFormsToastAndSendNothing() throws Exception {
		// Each case leaves exactly one field bad and gives the toast expected for it; the checks
		// happen on the device, before any request.
		String[][] cases = {
				{ "", "abc123", "abc123", "帐号格式不对" },
				{ "13811112222", "", "abc123", "密码格式不对" },
				{ "13811112222", "abc123", "", "确认密码格式不对" },
				{ "13811112222", "abc123", "abc124", "确认密码和密码不一致" } };
		int drivers = server.table("drivers").length();
		for (String[] c : cases) {
			ShadowToast.reset();
			// Both are reset, so a null dialog below proves that this tap opened nothing.
			ShadowDialog.reset();
			RegUI reg = Robolectric.setupActivity(RegUI.class);
			((TextView) reg.findViewById(R.id.register_mobile_phone)).setText(c[0]);
			((TextView) reg.findViewById(R.id.register_password)).setText(c[1]);
			((TextView) reg.findViewById(R.id.register_repassword)).setText(c[2]);
			reg.findViewById(R.id.register).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertNull(ShadowDialog.getLatestDialog());
		}
		// No case may add a driver row.
		assertEquals(drivers, server.table("drivers").length());
		assertNull(row("drivers", "mp", "13811112222"));
	}
}
