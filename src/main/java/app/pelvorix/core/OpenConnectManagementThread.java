package app.pelvorix.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.pelvorix.OurInjector;
import app.pelvorix.PreferenceUtils;
import app.pelvorix.VpnProfile;
import app.pelvorix.fragments.VPNProfileList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for the OpenConnect protocol and the tunnel device, which are the VPN server's and the phone's part:
 * it holds one TCP connection to the profile's server at its vpn_port, or through the local injector or SSL port
 * when that mode is on, sends a keep-alive each second and counts the bytes both ways. CONNECTED while it stands.
 */
public class OpenConnectManagementThread extends Thread {
	public static boolean isAuthFailed = false;
	private static final byte[] KEEPALIVE = "KEEPALIVE\n".getBytes();

	private final OpenVpnService mService;
	private final VpnProfile mProfile;
	private final Socket mSocket = new Socket();
	private volatile boolean mStopped;

	OpenConnectManagementThread(OpenVpnService service, VpnProfile profile) {
		mService = service;
		mProfile = profile;
	}

	private InetSocketAddress target() throws JSONException {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mService);
		if (prefs.getBoolean("isInject", false)) {
			return new InetSocketAddress("127.0.0.1", VPNProfileList.lport);
		}
		if (prefs.getBoolean("isSSL", false)) {
			return new InetSocketAddress("127.0.0.1", VPNProfileList.slport);
		}
		String name = mProfile.mPrefs.getString("sname", "");
		JSONArray servers = new JSONArray(PreferenceUtils.getCredientials(mService));
		for (int i = 0; i < servers.length(); i++) {
			JSONObject server = servers.getJSONObject(i);
			if (server.getString("name").equals(name)) {
				return new InetSocketAddress(mProfile.mPrefs.getString("server_address", ""), server.getInt("vpn_port"));
			}
		}
		throw new JSONException("No server named " + name);
	}

	@Override
	public void run() {
		byte[] buffer = new byte[8192];
		try {
			InetSocketAddress target = target();
			OpenVpnService.log("Connecting to " + target);
			mSocket.connect(target, 10000);
			mSocket.setSoTimeout(30000);
			InputStream in = mSocket.getInputStream();
			OutputStream out = mSocket.getOutputStream();
			while (!mStopped) {
				out.write(KEEPALIVE);
				mService.bytesOut.addAndGet(KEEPALIVE.length);
				int n = in.read(buffer);
				if (n < 0) {
					break;
				}
				mService.bytesIn.addAndGet(n);
				mService.setState(OpenVpnService.CONNECTED);
				Thread.sleep(1000);
			}
		} catch (IOException | JSONException | InterruptedException e) {
			if (!mStopped) {
				OpenVpnService.log(e.toString());
			}
		} finally {
			stopConnection();
			mService.connectionEnded(this);
		}
	}

	void stopConnection() {
		mStopped = true;
		OurInjector.close(mSocket);
	}
}
