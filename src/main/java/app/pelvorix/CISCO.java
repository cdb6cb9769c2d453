package app.pelvorix;

public class CISCO {
	/** The app's package name, the prefix of its intent extras. */
	public static final String pkg = "app.pelvorix";
}
