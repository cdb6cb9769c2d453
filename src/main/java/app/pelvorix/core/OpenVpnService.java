/*
 * Runs at most one OpenConnectManagementThread for the started profile and keeps the connection
 * state, start time, byte counters and a shared timestamped log. State changes are posted to the
 * main thread, where every bound VPNConnector updates; a drop the user did not cause is also
 * posted to MyCustomService listeners. Starting, reconnecting and stopping all close the current
 * thread first, and connectionEnded ignores any thread that is no longer current, which is how a
 * deliberate stop differs from a drop.
 */
package app.pelvorix.core;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.pelvorix.CISCO;
import app.pelvorix.MyCustomService;
import app.pelvorix.VpnProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/** The VPN service: runs the connection of the profile it is started with, and keeps its state, bytes and log. */
public class OpenVpnService extends VpnService {
	/**
	 * These are indexes into STATE_NAMES; 0 to 3 have no constant here, and onStartCommand sets 0,
	 * CONNECTING.
	 */
	public static final int RECONNECTING = 4, CONNECTED = 5, DISCONNECTED = 6;
	private static final String[] STATE_NAMES = {"CONNECTING", "AUTHENTICATING", "CONFIGURING", "ASSIGN_IP",
			"RECONNECTING", "CONNECTED", "DISCONNECTED"};
	private static final List<String> LOG = new CopyOnWriteArrayList<>();

	public Date startTime = new Date(System.currentTimeMillis());
	final AtomicLong bytesIn = new AtomicLong(), bytesOut = new AtomicLong();
	private volatile int mState = DISCONNECTED;
	private VpnProfile mProfile;
	private OpenConnectManagementThread mThread;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	final List<VPNConnector> mConnectors = new CopyOnWriteArrayList<>();
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		OpenVpnService getService() {
			return OpenVpnService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The system binds with SERVICE_INTERFACE to run the VPN; any other bind gets the local
		// binder that VPNConnector casts.
		return SERVICE_INTERFACE.equals(intent.getAction()) ? super.onBind(intent) : mBinder;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// The profile is looked up afresh from the UUID extra; a missing intent, a missing extra
		// or an unknown UUID leaves the running connection alone.
		VpnProfile profile = intent == null ? null : ProfileManager.get(intent.getStringExtra(CISCO.pkg + ".UUID"));
		if (profile == null) {
			log("No profile to start");
			return START_NOT_STICKY;
		}
		stopThread();
		mProfile = profile;
		startTime = new Date(System.currentTimeMillis());
		setState(0);
		mThread = new OpenConnectManagementThread(this, profile);
		mThread.start();
		return START_NOT_STICKY;
	}

	public int getConnectionState() {
		return mState;
	}

	public String getConnectionStateName() {
		return STATE_NAMES[mState];
	}

	public String getReconnectName() {
		return mProfile == null ? "" : mProfile.mPrefs.getString("sname", "");
	}

	/** A new connection is on its way: the running one ends without counting as a drop. */
	public synchronized void startReconnectActivity(Activity activity) {
		stopThread();
		setState(RECONNECTING);
	}

	/** The user's stop. */
	public synchronized void stopVPN() {
		stopThread();
		setState(DISCONNECTED);
	}

	private void stopThread() {
		if (mThread != null) {
			mThread.stopConnection();
			mThread = null;
		}
	}

	/** The connection ended: unless the user stopped it, it dropped, and the listeners are told. */
	synchronized void connectionEnded(OpenConnectManagementThread thread) {
		// A thread ended by stopThread has already been cleared or replaced, so its end is not a
		// drop.
		if (thread != mThread) {
			return;
		}
		mThread = null;
		setState(DISCONNECTED);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				MyCustomService.getInstance().restartView();
			}
		});
	}

	void setState(int state) {
		// Repeated states are neither logged nor broadcast, so the CONNECTED that the connection
		// thread sets each second is logged once.
		if (state == mState) {
			return;
		}
		mState = state;
		log(STATE_NAMES[state]);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (VPNConnector connector : mConnectors) {
					connector.update();
				}
			}
		});
	}

	static void log(String line) {
		// A new SimpleDateFormat is made per call because that class is not thread-safe and log
		// runs on several threads.
		LOG.add(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis())) + " " + line);
	}

	public static List<String> getLogLines() {
		return new ArrayList<>(LOG);
	}

	/** The time since that moment, as mm:ss, or h:mm:ss from an hour on. */
	public static String formatElapsedTime(long since) {
		// For example, 3725 s gives 1:02:05 and 125 s gives 02:05; a since in the future clamps to
		// 00:00.
		long s = Math.max(0, (System.currentTimeMillis() - since) / 1000);
		return s < 3600 ? String.format(Locale.US, "%02d:%02d", s / 60, s % 60)
				: String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}
}
