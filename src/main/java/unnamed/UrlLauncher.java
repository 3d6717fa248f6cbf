/*
 * A singleton that passes a URL to MIDlet.platformRequest, either on the calling thread or on a
 * new thread. run uses the midlet and url stored by the latest openUrlAsync call. A
 * ConnectionNotFoundException is printed, not rethrown.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public class UrlLauncher implements Runnable {
	private static UrlLauncher instance;
	private MIDlet midlet;
	private String url;
	
	public static UrlLauncher getInstance() {
		if (instance == null) {
			instance = new UrlLauncher();
		}
		return instance;
	}
	
	private UrlLauncher() {
	}
	
	public void openUrl(MIDlet midlet, String url) {
		openUrlAsync(midlet, url, false);
	}
	
	public void openUrlAsync(MIDlet midlet, String url, boolean async) {
		this.midlet = midlet;
		this.url = url;
		if (async) {
			new Thread(this).start();
		} else {
			launchUrl();
		}
	}
	
	public void run() {
		launchUrl();
	}
	
	private void launchUrl() {
		try {
			midlet.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}
	
}
