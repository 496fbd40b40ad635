/*
 * Runs a background thread that passes a URL to the MIDlet's platformRequest whenever another
 * thread sets launchPending, checking twice a second.
 */
import javax.microedition.midlet.MIDlet;

public final class PlatformRequestLauncher implements Runnable
{

	public PlatformRequestLauncher(MIDlet midlet) {
		PlatformRequestLauncher.midlet = midlet;

		new Thread(this).start();
	}

	// Polls every 500 ms and hands a pending URL to the platform.
	public final void run() {
		while(true) {
			try {
				while(true) {
					if(launchPending) {
						try {
							// The flag is cleared before the request, so a request that throws is
							// dropped rather than retried on every poll.
							launchPending = false;
							midlet.platformRequest(platformUrl);
						} catch (Exception e) { }
					}

					Thread.sleep(500);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Callers should set platformUrl before this flag, so the poller reads the new URL once it
	 * sees the flag.
	 */
	public static volatile boolean launchPending = false;
	public static volatile String platformUrl;
	public static MIDlet midlet;
}
