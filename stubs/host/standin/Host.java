package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.pelvorix.MainActivity;
import app.pelvorix.core.OpenVpnService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the Android host, under Robolectric: it launches MainActivity, hands the app's bind of the VPN service
 * the real service, delivers the services and activities that the app starts, destroys those that finish, and runs
 * the main looper in real time.
 */
public class Host {
	public final ServiceController<OpenVpnService> vpn;
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

	/** Starts the app on a device whose Wi-Fi is connected, its mobile data off. */
	public Host() {
		ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", true);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		network.setActiveNetworkInfo(wifi);
		vpn = Robolectric.buildService(OpenVpnService.class).create();
		Intent bind = new Intent(app, OpenVpnService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), vpn.get().onBind(bind));
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	private static NetworkInfo network(int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	private void launch(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activities.add(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The newest activity that is still open. */
	public Activity top() {
		return activities.get(activities.size() - 1).get();
	}

	/** The screen that the newest MainActivity shows. */
	public MainActivity main() {
		return (MainActivity) mainController().get();
	}

	private ActivityController<? extends Activity> mainController() {
		for (int i = activities.size() - 1; ; i--) {
			if (activities.get(i).get() instanceof MainActivity) {
				return activities.get(i);
			}
		}
	}

	/** Takes the newest MainActivity off the screen and brings it back, as the user leaving and coming back would. */
	public void leaveAndReturn() {
		mainController().pause().stop().restart().resume();
	}

	/** Runs the app for that many milliseconds, in steps of 100 ms of its clock and of real time. */
	public void run(long millis) throws InterruptedException {
		runUntil(() -> false, millis);
	}

	/** Runs the app until done holds, for that many milliseconds at most; tells whether it came to hold. */
	public boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
		for (long t = 0; t < millis && !done.getAsBoolean(); t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
				if (i.getExtras() != null) { // Robolectric lists the bind too, which has none and starts nothing
					vpn.withIntent(i).startCommand(0, 0);
				}
			}
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
				if (i.getComponent() == null) { // the system's VPN consent: the user agrees
					shadowOf(top()).receiveResult(i, Activity.RESULT_OK, null);
				} else {
					launch(i);
				}
			}
			for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
				if (c.get().isFinishing()) {
					c.pause().stop().destroy();
					activities.remove(c);
				}
			}
		}
		return done.getAsBoolean();
	}

	/** Closes every activity and stops the VPN, as the end of the app's process would. */
	public void close() {
		for (ActivityController<? extends Activity> c : activities) {
			c.pause().stop().destroy();
		}
		vpn.get().stopVPN();
	}
}
