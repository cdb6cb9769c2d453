package app.pelvorix;

/** The app's hidden strings. Their decoding is not part of this build: each comes back as it is given. */
public class Constantse {
	public static String decrypt(String hidden) {
		return hidden;
	}
}
