package app.pelvorix;

import com.rbuild.mushroom.injector.phcyber.ssl.SSLHelper;

public class OurUtility {
	/** Stops the SSL tunnel. */
	public static void stop() {
		SSLHelper.stop();
	}
}
