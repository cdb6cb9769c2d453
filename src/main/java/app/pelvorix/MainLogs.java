/*
 * Shows a snapshot of the VPN service's log, one entry per line, in a scrolling text view. Lines
 * logged while it is open appear only after it is reopened.
 */
package app.pelvorix;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import app.pelvorix.core.OpenVpnService;

/** Shows the VPN's log lines. */
public class MainLogs extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView log = new TextView(this);
		log.setText(TextUtils.join("\n", OpenVpnService.getLogLines()));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(log);
		setContentView(scroll);
	}
}
