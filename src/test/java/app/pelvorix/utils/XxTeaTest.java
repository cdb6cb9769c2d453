/*
 * Checks XxTea.decryptBase64StringToString: the app's config key turns a known Base64 ciphertext
 * into a config JSON, and a wrong key, non-Base64 text or null all give null.
 */
package app.pelvorix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XxTeaTest {
	@Test
	public void decodesTheConfigFormatAndGivesNullForOtherData() {
		String key = new Constraints().confpass;
		assertEquals("{\"release_version\":\"7\"}", XxTea.decryptBase64StringToString("KqVc0HE88CgfZDjotTvTx+GUcEmSFoU0YByFMg==", key));
		assertNull(XxTea.decryptBase64StringToString("KqVc0HE88CgfZDjotTvTx+GUcEmSFoU0YByFMg==", "another key"));
		// Text that is not Base64 at all must come back as null, not as an exception, since
		// assertNull only passes if the call returns.
		assertNull(XxTea.decryptBase64StringToString("<html>not found</html>", key));
		assertNull(XxTea.decryptBase64StringToString(null, key));
	}
}
