/*
 * Wraps the default SharedPreferences with a string getter and setter per key, all going through
 * get and set, so an unset key reads as an empty string. Setters write with apply, which updates
 * memory at once and disk later. The config in all_data falls back to a bundled asset until
 * something is stored there.
 */
package app.pelvorix;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/** The app's settings, on the default SharedPreferences; a getter gives "" when the value is unset. */
public class PreferenceUtils {
	/** The asset that holds the config shipped with the app, XxTea/Base64 like the update server's. */
	private static final String DEFAULT_CONFIG = "default_config";

	private static SharedPreferences prefs(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	private static String get(Context c, String key) {
		return prefs(c).getString(key, "");
	}

	private static void set(Context c, String key, String value) {
		// apply returns at once, but a get right after it already sees the new value, because the
		// in-memory map is updated first.
		prefs(c).edit().putString(key, value).apply();
	}

	/** The stored config; the one shipped with the app until an update stores another. */
	public static String getAllData(Context c) {
		String data = get(c, "all_data");
		// An empty stored string counts as unset, so storing "" brings back the bundled config.
		if (!data.isEmpty()) {
			return data;
		}
		try (InputStream in = c.getAssets().open(DEFAULT_CONFIG); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next returns the whole asset
			// as one token, which is then trimmed of surrounding whitespace.
			return s.useDelimiter("\\A").next().trim();
		} catch (IOException e) {
			// A missing asset gives the same empty value as an unset key.
			return "";
		}
	}

	public static void setAllData(Context c, String v) { set(c, "all_data", v); }

	public static String getautoconnect(Context c) { return get(c, "autoconnect"); }

	public static void setautoconnect(Context c, String v) { set(c, "autoconnect", v); }

	public static String getscanuname(Context c) { return get(c, "scanuname"); }

	public static void setscanuname(Context c, String v) { set(c, "scanuname", v); }

	public static void setfirsttimescan(Context c, String v) { set(c, "firsttimescan", v); }

	public static String getUpdateVersion(Context c) { return get(c, "update_version"); }

	public static void setUpdateVersion(Context c, String v) { set(c, "update_version", v); }

	public static String getPayload(Context c) { return get(c, "payload"); }

	public static void setPayload(Context c, String v) { set(c, "payload", v); }

	/**
	 * Holds the server list as JSON; OpenConnectManagementThread parses it as an array of objects
	 * with name and vpn_port fields.
	 */
	public static String getCredientials(Context c) { return get(c, "credientials"); }

	public static void setCredientials(Context c, String v) { set(c, "credientials", v); }

	public static void setHostShow(Context c, String v) { set(c, "host_show", v); }

	public static String getExpireDate(Context c) { return get(c, "expire_date"); }

	public static void setExpireDate(Context c, String v) { set(c, "expire_date", v); }

	public static void setType(Context c, String v) { set(c, "type", v); }

	public static void setBrandName(Context c, String v) { set(c, "brand_name", v); }

	public static void setBrandLogo(Context c, String v) { set(c, "brand_logo", v); }

	public static void setBackgroundUrl(Context c, String v) { set(c, "background_url", v); }

	public static void setDomain(Context c, String v) { set(c, "domain", v); }

	public static void setSortCode(Context c, String v) { set(c, "sort_code", v); }

	public static void setColorPrimary(Context c, String v) { set(c, "color_primary", v); }

	public static void setColorPrimaryDark(Context c, String v) { set(c, "color_primary_dark", v); }
}
