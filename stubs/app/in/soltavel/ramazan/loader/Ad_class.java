/*
 * Stand-in for the app's wrapper of its ad network, an ad service that is not rebuilt here. It
 * shows no ad: each call does nothing, so the screens that call it run as they would.
 */
package in.soltavel.ramazan.loader;

import android.app.Activity;

public class Ad_class {

	public Ad_class(Activity activity) {
	}

	public void adMobAddStart() {
	}

	public void startFullPageAd() {
	}

}
