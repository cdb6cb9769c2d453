package app.pelvorix;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A VPN server profile; its settings ("sname", "server_address") persist in SharedPreferences of its own. */
public class VpnProfile implements Comparable<VpnProfile> {
	public SharedPreferences mPrefs;
	private final UUID mUuid;

	public VpnProfile(Context context, UUID uuid) {
		mUuid = uuid;
		mPrefs = context.getSharedPreferences("profile-" + uuid, Context.MODE_PRIVATE);
	}

	public UUID getUUID() {
		return mUuid;
	}

	/** Profiles sort in the order in which they were made. */
	@Override
	public int compareTo(VpnProfile other) {
		return Integer.compare(mPrefs.getInt("order", 0), other.mPrefs.getInt("order", 0));
	}
}
