/*
 * Gets the user's consent for a VPN when it is still needed, then starts OpenVpnService with the
 * same UUID extra this activity was launched with. It finishes either way, whether or not consent
 * came.
 */
package app.pelvorix.api;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import app.pelvorix.CISCO;
import app.pelvorix.core.OpenVpnService;

/** Asks for the VPN permission, then starts the VPN service for the profile in the extra. */
public class GrantPermissionsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent prepare = VpnService.prepare(this);
		if (prepare != null) {
			startActivityForResult(prepare, 0);
		} else {
			// prepare returns null when consent is already granted, so the result path runs at
			// once.
			onActivityResult(0, RESULT_OK, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent(this, OpenVpnService.class);
			intent.putExtra(CISCO.pkg + ".UUID", getIntent().getStringExtra(CISCO.pkg + ".UUID"));
			startService(intent);
		}
		finish();
	}
}
