/*
 * Shared base for the screen tests: the first test's @Before starts the server, and every test
 * then resets its data. If the address is already taken, server stays null and the tests run
 * against whatever listens there. The helpers wait for asynchronous screen updates by idling the
 * main looper, tap dialog buttons, read view texts, open the activity another one started,
 * simulate a pull, store a login and look up server rows.
 */
package com.norranex.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.norranex.server.DispatchServer;
import com.norranex.tools.CONSTANTS;

import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts one stand-in server for the whole run at CONSTANTS.HOST (surefire sets norranex.host) and
 * puts its state back to the seed before each test. When a server already listens there (the
 * README's start command), the tests run against it and {@link #server} stays null.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	/**
	 * Null when starting failed with BindException; server.db, server.table and row then throw
	 * NullPointerException.
	 */
	protected static DispatchServer server;
	/**
	 * Static, so only the first test in the JVM tries to start a server, and a failed start is not
	 * tried again.
	 */
	private static boolean started;

	@Before
	public void startServer() throws Exception {
		if (!started) {
			started = true;
			try {
				server = new DispatchServer().start(CONSTANTS.HOST);
			} catch (BindException e) {
				server = null;
			}
		}
		if (server != null) {
			// Run before every test, so rows changed by an earlier test, such as moved drivers or
			// new payments, do not carry over.
			server.reset();
		}
	}

	/** Runs the main looper until the screen's threads have posted what the condition waits for. */
	protected static void waitUntil(BooleanSupplier condition) {
		// A 15-second deadline. Each pass idles the main looper first, so results posted by
		// background threads run before the condition is checked, then sleeps 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws AssertionError, which ends the loop.
				fail("timed out waiting for the screen");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Taps a dialog's button; the dialog hands the tap on through the main looper. */
	protected static void tap(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs the handler the click posted, so the tap's effect is visible as soon as this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(android.view.View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(android.app.Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen that from started last, asserted to be of this class, created and shown. */
	protected static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> screen) {
		// Takes the Intent out of the queue, so it must be the most recent unread start of from.
		android.content.Intent next = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
		return org.robolectric.Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Drags the list down from its top, as a driver pulls to refresh. */
	protected static void pull(android.view.View pull) {
		// Down at y 10, move to y 200 after 100 ms, up after 200 ms: a 190-pixel drag straight
		// down, with every event sharing t as its down time.
		long t = android.os.SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 10, 200, 0));
		pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 10, 200, 0));
	}

	/** Stores the login of a seeded driver the way LoginUI does. */
	protected static void loginAs(String mp, long driverId) {
		// job_number is built from the id, so driver 1 gets "D001"; truename is always 张师傅,
		// whatever the driver.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("u", mp).putLong("driverId", driverId).putString("job_number", "D00" + driverId)
				.putString("truename", "张师傅").commit();
	}

	/**
	 * Returns the server's own row object, or null when no row matches; tests change server data
	 * by putting values on it.
	 */
	protected static JSONObject row(String table, String field, Object value) throws Exception {
		return server.find(table, field, value);
	}
}
