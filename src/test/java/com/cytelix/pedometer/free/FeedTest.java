/*
 * Checks the feed shipped in the plist as the tips dialog and the more-apps grid show it, and the
 * e-mail sign-up against a local GetResponseServer. The sign-up runs on its own thread and answers
 * with an alert dialog, so signUp polls the main looper until a new result dialog appears. The
 * prefs preferences are edited between steps to switch the registered state and the stored app
 * list, and tips is called again each time so the dialog is rebuilt from them.
 */
package com.cytelix.pedometer.free;

import static com.cytelix.pedometer.free.Host.click;
import static com.cytelix.pedometer.free.Host.idle;
import static com.cytelix.pedometer.free.Host.launch;
import static com.cytelix.pedometer.free.Host.online;
import static com.cytelix.pedometer.free.Host.settings;
import static com.cytelix.pedometer.free.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.getresponse.GetResponseServer;
import com.sun.net.httpserver.HttpServer;

import config.Utils;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import plistparser.GetResponse;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	static View tips(Main main) {
		// Shows the dialog and returns its window's root view, where the dialog's fields are
		// looked up by id.
		Utils.showTipsDialog(main);
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	// types the address, sends it and waits for the result dialog of the sign-up thread
	static String signUp(View tips, String email) throws InterruptedException {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) tips.findViewById(R.id.email)).setText(email);
		click(tips, R.id.send_email);
		long end = System.currentTimeMillis() + 10000;
		AlertDialog result = before;
		// Loops until the latest alert dialog differs from the one shown before and is not the
		// progress dialog of the running sign-up, for at most 10 seconds; each pass idles the main
		// looper so the dialog posted by the thread can show. On timeout the message of whatever
		// alert dialog is latest is returned.
		while ((result == before || result instanceof ProgressDialog) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
			result = ShadowAlertDialog.getLatestAlertDialog();
		}
		return shadowOf(result).getMessage().toString();
	}

	@Test
	public void tipsDialogShowsTheFeedAndTheFeaturedAppOnceRegistered() throws Exception {
		Main main = launch();
		View tips = tips(main);
		assertTrue(text(tips, R.id.tips).startsWith("Warm up for five minutes"));
		assertTrue(text(tips, R.id.quotes).contains("John Bingham"));
		ViewGroup apps = (ViewGroup) tips.findViewById(R.id.horizontal_apps);
		assertEquals(3, apps.getChildCount());
		assertEquals("Water Tracker", text(apps.getChildAt(0), R.id.app_name));
		click(apps.getChildAt(2), R.id.app_image);
		// Tapping the third app's icon is expected to open that app's page.
		assertEquals("http://example.com/apps/interval-timer", shadowOf(main).getNextStartedActivity().getDataString());

		// With REGISTERED set, the rebuilt dialog is expected to show the featured app and hide
		// the e-mail field and its button.
		main.getSharedPreferences("prefs", 0).edit().putBoolean("REGISTERED", true).commit();
		tips = tips(main);
		assertEquals("Runner's Buddy PRO", text(tips, R.id.big_app_name));
		assertEquals("Unlimited sessions, calories and no ads.", text(tips, R.id.text_registered));
		assertEquals(View.GONE, tips.findViewById(R.id.email).getVisibility());
		assertEquals(View.GONE, tips.findViewById(R.id.send_email).getVisibility());

		// no app list stored yet: the tips show without the strip's apps
		main.getSharedPreferences("prefs", 0).edit().remove("apps").commit();
		assertEquals(0, ((ViewGroup) tips(main).findViewById(R.id.horizontal_apps)).getChildCount());
	}

	@Test
	public void signUpAddsTheAddressOnceAndClosesTheTips() throws Exception {
		// Port 0 lets the system pick a free port, and the system property sends GetResponse's
		// requests there instead of the public API; the finally block clears the property and
		// stops the server so later tests are unaffected.
		GetResponseServer server = new GetResponseServer(0);
		System.setProperty(GetResponse.API_URL_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/");
		try {
			Main main = launch();
			View tips = tips(main);
			Dialog tipsDialog = ShadowDialog.getLatestDialog();
			assertEquals("Invalid email!", signUp(tips, "not an address"));
			// An address that fails the check is expected never to reach the server.
			assertTrue(server.getContacts(GetResponse.CAMPAIGN).isEmpty());

			assertEquals("Signup successful!", signUp(tips, "runner@example.org"));
			assertTrue(server.getContacts(GetResponse.CAMPAIGN).contains("runner@example.org"));
			// Confirming the success dialog is expected to close the tips and set REGISTERED.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertFalse(tipsDialog.isShowing());
			assertTrue(main.getSharedPreferences("prefs", 0).getBoolean("REGISTERED", false));

			// the app installed anew: the same address again
			main.getSharedPreferences("prefs", 0).edit().remove("REGISTERED").commit();
			// A second sign-up of the same address is expected to fail.
			assertEquals("Signup failed!", signUp(tips(main), "runner@example.org"));
		} finally {
			System.clearProperty(GetResponse.API_URL_PROPERTY);
			server.stop();
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void moreAppsShowsTheFeedsAppsOnlyWhenOnline() throws Exception {
		Main main = launch();
		View settings = settings(main);
		click(settings, R.id.settings_more_apps_btn);
		assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
		// Offline, only a toast is shown and no dialog is created.
		assertNull(main.settingsScreen.moreAppsDialog);

		online(true);
		click(settings, R.id.settings_more_apps_btn);
		assertTrue(main.settingsScreen.moreAppsDialog.isShowing());
		GridView grid = (GridView) main.settingsScreen.moreAppsDialog.findViewById(R.id.more_apps_grid);
		assertEquals(3, grid.getAdapter().getCount());
		// getView is called directly, as the grid would call it, with no row to reuse.
		View app = grid.getAdapter().getView(1, null, grid);
		assertEquals("Sleep Diary", text(app, R.id.app_name));
		app.performClick();
		assertEquals("http://example.com/apps/sleep-diary", shadowOf(main).getNextStartedActivity().getDataString());

		// a row scrolled out and reused for another app shows and opens that app
		View reused = grid.getAdapter().getView(2, app, grid);
		assertEquals("Interval Timer", text(reused, R.id.app_name));
		reused.performClick();
		assertEquals("http://example.com/apps/interval-timer", shadowOf(main).getNextStartedActivity().getDataString());

		// an icon address that answers with no image: the app stays without an icon, and nothing crashes
		HttpServer icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every path with status 200 and an HTML page, so the download succeeds but its
		// body is no image.
		icons.createContext("/", exchange -> {
			byte[] page = "<html>not an image</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		icons.start();
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on background threads would not fail the test by themselves, so they
		// are collected here and checked; the previous handler is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			String icon = "http://127.0.0.1:" + icons.getAddress().getPort() + "/step-log.png";
			main.getSharedPreferences("prefs", 0).edit().putString("apps", "[{\"name\":\"Step Log\",\"image\":\"" + icon
					+ "\",\"url\":\"http://example.com/apps/step-log\",\"desc\":\"\"}]").commit();
			click(settings, R.id.settings_more_apps_btn);
			// Gives the icon download time to finish before the checks.
			Thread.sleep(1500);
			assertEquals("[]", crashes.toString());
			assertNull(MoreAppsAdapter.imageMap.get(icon));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			icons.stop(0);
		}
	}
}
