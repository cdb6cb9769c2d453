/*
 * Drives the whole app under Robolectric against local test servers on ports 18080 to 18084. The
 * servers read their config from a temporary file that is reset to the default before each test,
 * and they record what they receive in seen. Each test builds a Host, acts on the main screen's
 * views and menu, then asserts on views, toasts, preferences and the VPN service's state; tearDown
 * closes the host. Waits go through host.run and host.runUntil with limits in milliseconds.
 */
package app.pelvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import app.pelvorix.core.OpenVpnService;
import app.pelvorix.fragments.VPNProfileList;
import app.pelvorix.utils.Constraints;

import com.android.volley.NetworkDispatcher;

import initux.soft.dev.smartpin.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.xxtea.XXTEA;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.List;

import standin.Host;
import standin.StandInServers;

/** What the app does, from its start, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private static final Path DEFAULT_CONFIG = Path.of("stubs/host/standin/default_config.json");
	private static Path config;
	private static StandInServers servers;
	private final Context app = RuntimeEnvironment.getApplication();
	private Host host;

	@BeforeClass
	public static void startServers() throws Exception {
		// One temporary config file serves the whole class, so servers restarted inside a test
		// read the same file.
		config = File.createTempFile("config", ".json").toPath();
		servers = startServers(config);
	}

	private static StandInServers startServers(Path config) throws Exception {
		return StandInServers.start(config, 18080, 18081, 18082, 18083, 18084);
	}

	@AfterClass
	public static void stopServers() {
		servers.close();
	}

	@Before
	public void setUp() throws Exception {
		// Resets the servers' config, because the update test rewrites it.
		Files.copy(DEFAULT_CONFIG, config, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		servers.seen.clear();
		// Every test runs as PIN 4321, which the main screen must show and the licence request
		// must carry.
		PreferenceUtils.setscanuname(app, "4321");
	}

	@After
	public void tearDown() {
		if (host != null) {
			host.close();
		}
	}

	private <T extends View> T view(int id) {
		return host.main().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private OpenVpnService vpn() {
		return host.vpn.get();
	}

	private boolean pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false);
	}

	/** Stores the default config with one text replaced, as an update would. */
	private void storeConfig(String from, String to) throws Exception {
		String json = Files.readString(DEFAULT_CONFIG).replace(from, to);
		// Encrypted with the same key and format that the app reads all_data with.
		PreferenceUtils.setAllData(app, XXTEA.encryptToBase64String(json, new Constraints().confpass));
	}

	private void menu(int item) {
		view(R.id.moreButton).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Triggers the item through the popup's listener, as a tap on it would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	/** Runs the click with System.exit refused; tells whether it was called. */
	private static boolean exits(Runnable click) {
		boolean[] exited = {false};
		// checkPermission is overridden to allow everything, so only exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exited[0] = true;
				// Throwing keeps exit from ending the test JVM; the catch in exits swallows it.
				throw new SecurityException("exit");
			}
		});
		try {
			click.run();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(null);
		}
		return exited[0];
	}

	private static long volleyDispatchers() {
		// Counts Volley dispatcher threads, so a test can check that revisiting the screen starts
		// no new request queue.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	private void pick(int payload) throws Exception {
		((Spinner) view(R.id.payloads_spin)).setSelection(payload);
		host.run(300);
	}

	private void connect(int payload) throws Exception {
		pick(payload);
		view(R.id.reconnect_button).performClick();
		assertTrue(host.runUntil(() -> vpn().getConnectionState() == OpenVpnService.CONNECTED, 8000));
	}

	@Test
	public void startShowsTheStoredConfig() throws Exception {
		host = new Host();
		Spinner servers = view(R.id.serversSpin), payloads = view(R.id.payloads_spin);
		assertEquals("Local", servers.getItemAtPosition(1));
		assertEquals(3, payloads.getCount());
		assertTrue(text(R.id.update_version1).contains("Build: 1"));
		assertEquals("Your Pin: 4321", text(R.id.pin));
		assertEquals(View.VISIBLE, view(R.id.serverspinLayout).getVisibility());
		host.close();

		// Every quoted "true" in the config becomes "no", after which both spinner rows must be
		// gone.
		storeConfig("\"true\"", "\"no\"");
		host = new Host();
		assertEquals(View.GONE, view(R.id.serverspinLayout).getVisibility());
		assertEquals(View.GONE, view(R.id.payloadspinLayout).getVisibility());
	}

	@Test
	public void pickingSetsTheModeAndPicksSurviveARestart() throws Exception {
		host = new Host();
		pick(1);
		// Payload 1 is the SSL mode, 2 is direct and 0 is the injector, and each pick must clear
		// the previous mode's flag.
		assertTrue(pref("isSSL") && !pref("isInject") && !pref("isDirect"));
		assertEquals("tunnel.example.com", VPNProfileList.sni);
		pick(2);
		assertTrue(pref("isDirect") && !pref("isSSL"));
		pick(0);
		assertTrue(pref("isInject") && !pref("isDirect"));
		assertTrue(VPNProfileList.payload.startsWith("CONNECT 127.0.0.1:18082"));
		// These picks, made before close, must be restored by the new Host.
		pick(2);
		((Spinner) view(R.id.serversSpin)).setSelection(1);
		host.close();
		host = new Host();
		host.run(300);
		assertEquals(2, ((Spinner) view(R.id.payloads_spin)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) view(R.id.serversSpin)).getSelectedItemPosition());
	}

	@Test
	public void connectsInEachModeUntilTheLicenceIsRefused() throws Exception {
		host = new Host();
		for (int payload = 0; payload < 3; payload++) {
			connect(payload);
			// 2.5 s lets the per-second tick show an elapsed time and a rate before the checks.
			host.run(2500);
			assertEquals("CONNECTED", text(R.id.status_state));
			assertEquals("DISCONNECT", text(R.id.reconnect_button));
			assertNotEquals("00:00", text(R.id.time_state));
			assertTrue(text(R.id.speedtextd).matches("↓\\d+\\.\\d kb/s"));
			// The licence server refuses PIN 4321, so each connection must drop to DISCONNECTED
			// and show that toast.
			assertTrue(host.runUntil(() -> vpn().getConnectionState() == OpenVpnService.DISCONNECTED, 8000));
			assertEquals("CONNECT", text(R.id.reconnect_button));
			assertEquals("This PIN has no licence", ShadowToast.getTextOfLatestToast());
		}
		String seen = String.join("\n", servers.seen);
		// seen confirms that all three modes reached the servers: the injector's CONNECT payload,
		// the SSL SNI and the licence request.
		assertTrue(seen, seen.contains("proxy CONNECT 127.0.0.1:18082 HTTP/1.1 | Host: 127.0.0.1"));
		assertTrue(seen, seen.contains("tls sni=[type=host_name (0), value=tunnel.example.com]"));
		assertTrue(seen, seen.contains("licence user_name=4321&"));
		host.leaveAndReturn();
		host.run(1500);
		// After leaving and returning, no wake lock may remain held.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// An empty server list must stop the connect before the service leaves DISCONNECTED.
		PreferenceUtils.setCredientials(app, "[]");
		view(R.id.reconnect_button).performClick();
		host.run(500);
		assertEquals("No Server Available", ShadowToast.getTextOfLatestToast());
		assertEquals(OpenVpnService.DISCONNECTED, vpn().getConnectionState());
	}

	@Test
	public void connectWhileConnectedStopsAndReconnectTakesNewPorts() throws Exception {
		host = new Host();
		connect(0);
		view(R.id.mReconnectButtonReconnect).performClick();
		// RECONNECTING is expected right after the click, before the new connection comes up.
		assertEquals(OpenVpnService.RECONNECTING, vpn().getConnectionState());
		assertTrue(host.runUntil(() -> vpn().getConnectionState() == OpenVpnService.CONNECTED, 8000));
		List<String> log = OpenVpnService.getLogLines();
		// The second-to-last log line is the new "Connecting to" entry, just before CONNECTED, and
		// it must use the injector port that is current after the reconnect.
		assertTrue(log.get(log.size() - 2).endsWith(":" + VPNProfileList.lport));
		// Two proxy lines must appear, one from each connection through the injector.
		assertEquals(2, servers.seen.stream().filter(line -> line.startsWith("proxy")).count());
		view(R.id.reconnect_button).performClick();
		assertEquals(OpenVpnService.DISCONNECTED, vpn().getConnectionState());
	}

	@Test
	public void withoutNetworkConnectOnlyTellsSo() throws Exception {
		host = new Host();
		// Marks the default network inactive so that connect finds no network.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
		view(R.id.reconnect_button).performClick();
		host.run(1000);
		assertEquals("No Internet Connection----", ShadowToast.getTextOfLatestToast());
		assertEquals(OpenVpnService.DISCONNECTED, vpn().getConnectionState());
	}

	@Test
	public void updateTakesOnlyAHigherReleaseVersion() throws Exception {
		host = new Host();
		long dispatchers = volleyDispatchers();
		host.leaveAndReturn();
		host.leaveAndReturn();
		// Two leave-and-return cycles must not add Volley dispatcher threads.
		assertEquals(dispatchers, volleyDispatchers());
		view(R.id.update).performClick();
		assertTrue(host.runUntil(() -> "Already Updated".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Raising the quoted version from 1 to 2 and renaming Local turns the next check into a
		// real update, visible in the server list and the build text.
		Files.writeString(config, Files.readString(DEFAULT_CONFIG).replace("\"1\"", "\"2\"").replace("Local", "Updated"));
		MainActivity first = host.main();
		menu(R.id.check_update);
		// A successful update must recreate MainActivity, so the wait is for a different instance.
		assertTrue(host.runUntil(() -> host.main() != first, 5000));
		assertEquals("Update Success", ShadowToast.getTextOfLatestToast());
		assertEquals("Updated", ((Spinner) view(R.id.serversSpin)).getItemAtPosition(1));
		assertTrue(text(R.id.update_version1).contains("Build: 2"));
	}

	@Test
	public void menuAndTilesOpenLogsAboutAndExit() throws Exception {
		host = new Host();
		menu(R.id.log_btn);
		host.run(200);
		assertTrue(host.top() instanceof MainLogs);
		view(R.id.about).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Each of the three exit paths must call System.exit.
		assertTrue(exits(() -> menu(R.id.exit_app)));
		assertTrue(exits(() -> view(R.id.exit).performClick()));
		assertTrue(exits(() -> view(R.id.disconnect).performClick()));
		// An alarm must have been scheduled whose PendingIntent reopens MainActivity.
		PendingIntent restart = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
		assertEquals(MainActivity.class.getName(), shadowOf(restart).getSavedIntent().getComponent().getClassName());
		MainActivity main = host.main();
		view(R.id.logout).performClick();
		assertTrue(main.isFinishing());
		// Logout must finish the screen and store firsttimescan as yes.
		assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(app).getString("firsttimescan", ""));
		host.run(200);
		assertTrue(host.top() instanceof MainLogs);
	}

	@Test
	public void autoconnectConnectsOnceFiveSecondsAfterStart() throws Exception {
		PreferenceUtils.setautoconnect(app, "yes");
		host = new Host();
		// At 4.5 s autoconnect must not have fired; by about 10.5 s it must have, and the flag
		// then reads no so that it happens only once.
		host.run(4500);
		assertEquals(OpenVpnService.DISCONNECTED, vpn().getConnectionState());
		assertTrue(host.runUntil(() -> vpn().getConnectionState() == OpenVpnService.CONNECTED, 6000));
		assertEquals("no", PreferenceUtils.getautoconnect(app));
	}

	@Test
	public void aDroppedInjectorTunnelConnectsAgain() throws Exception {
		storeConfig("18081/auth", "1/auth"); // no licence answer that could stop it meanwhile
		host = new Host();
		connect(0);
		// Restarting the servers drops the live tunnel while keeping the same ports and config.
		servers.close();
		servers = startServers(config);
		assertTrue(host.runUntil(() -> ShadowToast.showedToast("Here 55555555"), 3000));
		// The drop must show as DISCONNECTED before the automatic reconnect brings CONNECTED back.
		assertEquals(OpenVpnService.DISCONNECTED, vpn().getConnectionState());
		assertTrue(host.runUntil(() -> vpn().getConnectionState() == OpenVpnService.CONNECTED, 8000));
	}
}
