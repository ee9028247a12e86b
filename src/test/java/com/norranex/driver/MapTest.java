/*
 * Covers the map screen and the nearby-driver list, with driver positions set by moving seeded
 * server rows north of one fixed point. nearby opens NearByDriverUI centred on that point, and
 * list reaches the ListView inside its PullDownView. The tests check map centring from saved
 * coordinates, list order by distance with row texts, star drawables and avatar loading, reloading
 * by pull and by scrolling to the end, and the driver detail card fetched from the server. Server
 * work happens on other threads, so each check waits with waitUntil.
 */
package com.norranex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.norranex.tools.CONSTANTS;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends ServerTest {

	/**
	 * The centre used by every nearby query in these tests.
	 */
	static final double LNG = 116.404, LAT = 39.915;

	/** Puts a driver on the server at this many metres due north of the point. */
	static void placeNorth(long driverId, int metres) throws Exception {
		// metres / 6378137 is the angle in radians on a sphere of the Earth's equatorial radius,
		// and toDegrees turns it into a latitude offset. For 1234 m that is about 0.0001935 rad,
		// or 0.01109 degrees. Longitude stays at LNG, so the distance is measured along the
		// meridian only.
		row("drivers", "id", driverId).put("longitude", LNG).put("latitude", LAT + Math.toDegrees(metres / 6378137.0));
	}

	static NearByDriverUI nearby() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NearByDriverUI.class);
		// The centre is passed as double extras, the same form MapUI's list tab sends.
		i.putExtra("longitude", LNG).putExtra("latitude", LAT);
		return Robolectric.buildActivity(NearByDriverUI.class, i).setup().get();
	}

	static ListView list(NearByDriverUI ui) {
		return ((PullDownView) ui.findViewById(R.id.pull_down_view)).getListView();
	}

	/**
	 * The resource id the drawable was inflated from, read through its shadow, so star images can
	 * be compared by id.
	 */
	static int drawableRes(android.graphics.drawable.Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void bottomBarMapCentresOnSavedLocAndListTabOpensNearby() {
		// commit writes the preferences at once, before MapUI reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("loc", 0).edit()
				.putString("longitude", "116.4117").putString("latitude", "39.9165").commit();
		MoreUI more = Robolectric.setupActivity(MoreUI.class);
		more.findViewById(R.id.menu_shopping_cart_img).performClick();
		MapUI map = open(more, MapUI.class);
		GeoPoint centre = ((MapView) map.findViewById(R.id.bmapView)).getController().getCenter();
		// The map centre is in microdegrees: "39.9165" becomes 39916500 and "116.4117" becomes
		// 116411700.
		assertEquals(39916500, centre.getLatitudeE6());
		assertEquals(116411700, centre.getLongitudeE6());

		map.findViewById(R.id.tab_2).performClick();
		Intent toList = shadowOf(map).getNextStartedActivity();
		assertEquals(NearByDriverUI.class.getName(), toList.getComponent().getClassName());
		// A delta of 0 requires the saved strings to reach the list screen exactly.
		assertEquals(116.4117, toList.getDoubleExtra("longitude", 0), 0);
		assertEquals(39.9165, toList.getDoubleExtra("latitude", 0), 0);
	}

	@Test
	public void nearbyListsWorkingDriversNearestFirstWithBandAndAvatar() throws Exception {
		placeNorth(1, 1234);
		placeNorth(4, 850);
		// Driver 1's avatar is emptied so that its row has no photo to load.
		row("drivers", "id", 1).put("avatar", "");
		NearByDriverUI ui = nearby();
		ListView lv = list(ui);
		// Three children means two driver rows and the list footer.
		waitUntil(() -> lv.getChildCount() == 3);
		assertEquals(3, lv.getCount()); // two rows and the footer: frozen driver 2 and unaudited driver 3 are left out

		View near = lv.getChildAt(0), far = lv.getChildAt(1);
		// Driver 4 at 850 m comes first and shows 900米以内; driver 1 at 1234 m comes second and
		// shows 1.2公里以内.
		assertEquals("赵师傅|12年|天津|忙|900次|900米以内", text(near, R.id.driverNameTv) + "|" + text(near, R.id.big) + "|"
				+ text(near, R.id.nativePlace) + "|" + text(near, R.id.statusTv) + "|" + text(near, R.id.driveCntTv) + "|"
				+ text(near, R.id.juliValTv));
		assertEquals(R.drawable.star4, drawableRes(near.findViewById(R.id.starTv).getBackground()));
		assertEquals("张师傅|8年|河北|空闲|320次|1.2公里以内", text(far, R.id.driverNameTv) + "|" + text(far, R.id.big) + "|"
				+ text(far, R.id.nativePlace) + "|" + text(far, R.id.statusTv) + "|" + text(far, R.id.driveCntTv) + "|"
				+ text(far, R.id.juliValTv));
		assertEquals(R.drawable.star5, drawableRes(far.findViewById(R.id.starTv).getBackground()));

		ImageView avatar = near.findViewById(R.id.companyImgView);
		// The image view carries its URL as a tag, built from CONSTANTS.IMG_HOST and the driver
		// id.
		assertEquals(CONSTANTS.IMG_HOST + "avatar/4.png", avatar.getTag());
		waitUntil(() -> avatar.getDrawable() != null);
		// Binding driver 1's row into the view that showed driver 4 must clear the old photo
		// rather than keep it.
		lv.getAdapter().getView(1, near, lv); // the row reused for the driver without a photo
		assertNull(avatar.getDrawable());
	}

	@Test
	public void pullDownAndReachingTheEndLoadTheDriversAgain() throws Exception {
		// Adds ten copies of driver 1 with ids 11 to 20, phones ending 0 to 9 and distances 1000 m
		// to 1900 m, so the list is long enough to scroll; driver 1 at 10 m stays first.
		for (int n = 0; n < 10; n++) {
			JSONObject d = new JSONObject(row("drivers", "id", 1).toString()).put("id", 11 + n).put("mp", "1380000001" + n)
					.put("truename", "师傅" + n);
			server.table("drivers").put(d);
			placeNorth(11 + n, 1000 + 100 * n);
		}
		placeNorth(1, 10);
		NearByDriverUI ui = nearby();
		ListView lv = list(ui);
		waitUntil(() -> lv.getChildCount() > 1 && "张师傅".equals(text(lv.getChildAt(0), R.id.driverNameTv)));

		// Status 3 is off work, so after the pull driver 1 must disappear and the next nearest row
		// becomes the first one.
		row("drivers", "id", 1).put("status", 3); // off work: no longer listed
		pull(ui.findViewById(R.id.pull_down_view));
		waitUntil(() -> "赵师傅".equals(text(lv.getChildAt(0), R.id.driverNameTv)));

		row("drivers", "id", 19).put("truename", "新师傅");
		// Scrolling to the second-to-last position, just before the footer, must reload from the
		// server, which shows the new name of driver 19.
		lv.setSelection(lv.getCount() - 2);
		waitUntil(() -> "新师傅".equals(text(lv.getChildAt(lv.getChildCount() - 2), R.id.driverNameTv)));

		row("drivers", "id", 19).put("truename", "老师傅");
		// Going back to the top and to the end again must reload a second time, so the later
		// rename appears too.
		lv.setSelection(0);
		waitUntil(() -> lv.getFirstVisiblePosition() == 0);
		lv.setSelection(lv.getCount() - 2);
		waitUntil(() -> "老师傅".equals(text(lv.getChildAt(lv.getChildCount() - 2), R.id.driverNameTv)));
	}

	@Test
	public void rowOpensDriverDetailWithTheServersCard() throws Exception {
		placeNorth(1, 1234);
		// At 300 m, driver 4 is nearer than driver 1, so the first row, position 0, belongs to
		// driver 4.
		placeNorth(4, 300);
		NearByDriverUI ui = nearby();
		ListView lv = list(ui);
		waitUntil(() -> lv.getChildCount() == 3);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent toDetail = shadowOf(ui).getNextStartedActivity();
		assertEquals(DriverDetailUI.class.getName(), toDetail.getComponent().getClassName());
		assertEquals(4L, toDetail.getLongExtra("driverId", 0));

		// Changed after the list loaded, so the 901 on the card proves that the detail screen asks
		// the server itself.
		row("drivers", "id", 4).put("drive_cnt", 901);
		DriverDetailUI detail = Robolectric.buildActivity(DriverDetailUI.class, toDetail).setup().get();
		waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.driverNameTv).length() > 0);
		View card = detail.getWindow().getDecorView();
		assertEquals("赵师傅|天津|12年|901次|忙", text(card, R.id.driverNameTv) + "|" + text(card, R.id.nativePlace) + "|"
				+ text(card, R.id.work_year) + "|" + text(card, R.id.driveCntTv) + "|" + text(card, R.id.statusTv));
		assertEquals(R.drawable.star4, drawableRes(card.findViewById(R.id.starTv).getBackground()));
		waitUntil(() -> ((ImageView) card.findViewById(R.id.driverLogo)).getDrawable() != null);

		// Id 99 matches no seeded driver, so the detail screen shows a failure toast.
		Intent unknown = new Intent(detail, DriverDetailUI.class).putExtra("driverId", 99L);
		Robolectric.buildActivity(DriverDetailUI.class, unknown).setup();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("司机信息获取失败", ShadowToast.getTextOfLatestToast());
	}
}
