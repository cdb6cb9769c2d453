/*
 * Keeps the set of profile UUIDs and a running order counter in the "profiles" preferences, and
 * builds VpnProfile objects over each UUID's own preferences. Every call needs MainActivity.cc, so
 * MainActivity must have been created first.
 */
package app.pelvorix.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.pelvorix.MainActivity;
import app.pelvorix.VpnProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** The VPN profiles; their UUIDs persist in SharedPreferences, each profile's settings in its own. */
public class ProfileManager {
	private static SharedPreferences index() {
		return MainActivity.cc.getSharedPreferences("profiles", Context.MODE_PRIVATE);
	}

	private static Set<String> uuids() {
		// The set is copied because the one getStringSet returns must not be modified, and a
		// changed instance is not reliably saved.
		return new HashSet<>(index().getStringSet("uuids", new HashSet<String>()));
	}

	public static List<VpnProfile> getProfiles() {
		List<VpnProfile> profiles = new ArrayList<>();
		for (String uuid : uuids()) {
			// HashSet order is arbitrary; callers sort with VpnProfile.compareTo to get creation
			// order.
			profiles.add(new VpnProfile(MainActivity.cc, UUID.fromString(uuid)));
		}
		return profiles;
	}

	/** The profile of that UUID, or null. */
	public static VpnProfile get(String uuid) {
		// Each call makes a new object, but it reads the same preferences, so settings are shared.
		return uuid != null && uuids().contains(uuid) ? new VpnProfile(MainActivity.cc, UUID.fromString(uuid)) : null;
	}

	public static void delete(String uuid) {
		Set<String> uuids = uuids();
		uuids.remove(uuid);
		index().edit().putStringSet("uuids", uuids).apply();
		new VpnProfile(MainActivity.cc, UUID.fromString(uuid)).mPrefs.edit().clear().apply();
	}

	public static VpnProfile create2(String name, String serverAddress, String serverCert) {
		VpnProfile profile = new VpnProfile(MainActivity.cc, UUID.randomUUID());
		// next_order only grows, so a deleted profile's number is never reused; after profiles 0
		// and 1, the next one gets 2.
		int order = index().getInt("next_order", 0);
		profile.mPrefs.edit().putString("sname", name).putString("server_address", serverAddress)
				.putString("servercert", serverCert).putInt("order", order).apply();
		Set<String> uuids = uuids();
		uuids.add(profile.getUUID().toString());
		index().edit().putStringSet("uuids", uuids).putInt("next_order", order + 1).apply();
		return profile;
	}
}
