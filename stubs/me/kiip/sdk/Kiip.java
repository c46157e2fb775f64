/*
 * Stand-in for the Kiip rewards SDK, which can't be had here: every moment
 * finishes with no reward, as when none is on offer.
 */
package me.kiip.sdk;

public class Kiip {

	private static final Kiip instance = new Kiip();

	public static Kiip getInstance() {
		return instance;
	}

	public void saveMoment(String momentId, Callback callback) {
		callback.onFinished(this, null);
	}

	public interface Callback {
		void onFinished(Kiip kiip, Poptart reward);

		void onFailed(Kiip kiip, Exception exception);
	}
}
