/*
 * Binds OpenVpnService on creation. Once bound, it registers for state changes and starts a
 * one-second tick that turns the service's byte counters into per-second rates before calling
 * onUpdate. All of this runs on the main thread, and unbind must be called to stop the tick and
 * deregister.
 */
package app.pelvorix.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Locale;

/** Binds the VPN service and calls onUpdate on each change of its state and each second. */
public abstract class VPNConnector {
	public OpenVpnService service;
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private long mLastIn, mLastOut, mRateIn, mRateOut;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// The rate is the difference since the last tick: totals of 10240 then 12288 give
			// 2048, shown as 2.0 kb/s.
			mRateIn = service.bytesIn.get() - mLastIn;
			mRateOut = service.bytesOut.get() - mLastOut;
			mLastIn += mRateIn;
			mLastOut += mRateOut;
			update();
			mHandler.postDelayed(this, 1000);
		}
	};

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ((OpenVpnService.LocalBinder) binder).getService();
			// Starts from the current totals so that the first rate counts only the following
			// second.
			mLastIn = service.bytesIn.get();
			mLastOut = service.bytesOut.get();
			service.mConnectors.add(VPNConnector.this);
			update();
			mHandler.postDelayed(mTick, 1000);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mHandler.removeCallbacks(mTick);
		}
	};

	public VPNConnector(Context context, boolean activityVisible) {
		mContext = context;
		context.bindService(new Intent(context, OpenVpnService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	public abstract void onUpdate(OpenVpnService service);

	void update() {
		onUpdate(service);
	}

	private static String rate(long bytesPerSecond) {
		return String.format(Locale.US, "%.1f kb/s", bytesPerSecond / 1024.0);
	}

	public String getByteCountSummary() {
		return "↓" + rate(mRateIn);
	}

	public String getByteCountSummary2() {
		return "↑" + rate(mRateOut);
	}

	public void unbind() {
		mHandler.removeCallbacks(mTick);
		if (service != null) {
			// service stays null if the bind never completed.
			service.mConnectors.remove(this);
		}
		mContext.unbindService(mConnection);
	}
}
