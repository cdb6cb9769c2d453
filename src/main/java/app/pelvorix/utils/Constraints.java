package app.pelvorix.utils;

public class Constraints {
	/** The XxTea key of the config and of the servers' replies. */
	public String confpass = "pelvorix-config";
}
