/*
 * Shows the main screen and stores itself in cc, the Context that ProfileManager reads and writes
 * profiles through.
 */
package app.pelvorix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.pelvorix.fragments.VPNProfileList;

/** The launcher: shows the main screen. */
public class MainActivity extends Activity {
	public static Context cc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cc = this;
		// A restored activity gets its fragment back from the fragment manager, so adding it again
		// would stack a second list.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(android.R.id.content, new VPNProfileList()).commit();
		}
	}
}
