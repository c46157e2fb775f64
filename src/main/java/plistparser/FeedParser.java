package plistparser;

import android.content.Context;
import android.content.SharedPreferences;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.google.gson.Gson;

import config.AppConfig;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the feed shipped in assets/feed.plist (a tip, a quote, the featured app and the more apps)
 * and stores it in the "prefs" preferences, where the tips dialog and the more-apps screen read it.
 */
public class FeedParser {

	public static final String FEED = "feed.plist";

	public static void parse(Context context) {
		// The asset stream is closed when parsing ends, also when it throws.
		try (InputStream in = context.getAssets().open(FEED)) {
			NSDictionary feed = (NSDictionary) PropertyListParser.parse(in);
			ArrayList<App> apps = new ArrayList<App>();
			// Every entry of "apps" must be a dictionary; any other type throws, and nothing is
			// stored.
			for (NSObject app : ((NSArray) feed.objectForKey("apps")).getArray()) {
				apps.add(toApp((NSDictionary) app));
			}
			Gson gson = new Gson();
			SharedPreferences.Editor editor = context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE).edit();
			editor.putString("tip", feed.objectForKey("tip").toString());
			editor.putString("quote", feed.objectForKey("quote").toString());
			editor.putString("featuredApp", gson.toJson(toApp((NSDictionary) feed.objectForKey("featuredApp"))));
			editor.putString("apps", gson.toJson(apps));
			// Reached only when every key was read: a missing tip, quote or featured app throws
			// before anything is committed.
			editor.commit();
		} catch (Exception e) {
			// A broken or missing feed is only logged; values stored by an earlier parse stay as
			// they were.
			e.printStackTrace();
		}
	}

	private static App toApp(NSDictionary app) {
		// All four keys are required; a missing one throws and stops the whole parse.
		return new App(app.objectForKey("name").toString(), app.objectForKey("image").toString(),
				app.objectForKey("url").toString(), app.objectForKey("desc").toString());
	}
}
