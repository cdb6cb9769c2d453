/*
 * A single process-wide broadcaster: OpenVpnService calls restartView on the main thread after a
 * connection drops, and each registered listener's onRestartView runs in the order the listeners
 * were added.
 */
package app.pelvorix;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners when the VPN dropped without the user stopping it. */
public class MyCustomService {
	public interface MyCustomServiceListener {
		void onRestartView();
	}

	private static final MyCustomService INSTANCE = new MyCustomService();
	/**
	 * Copy-on-write, so a listener may remove itself during restartView without breaking the loop.
	 */
	private final List<MyCustomServiceListener> listeners = new CopyOnWriteArrayList<>();

	public static MyCustomService getInstance() {
		return INSTANCE;
	}

	public void AddListener(MyCustomServiceListener listener) {
		listeners.add(listener);
	}

	public void RemoveListener(MyCustomServiceListener listener) {
		listeners.remove(listener);
	}

	public void restartView() {
		for (MyCustomServiceListener listener : listeners) {
			listener.onRestartView();
		}
	}
}
