/*
 * The start command (see README): starts the stand-in server, then launches the app's launcher activity under
 * Robolectric as Android would, gives it a location fix through Robolectric's location shadow (the device's
 * part), follows the activities it starts and prints the activity it reaches and the texts on its screen.
 * Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false [-Dlat=31.2305 -Dlon=121.4738]
 */
package com.evvenex.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenex.u.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("rest.server", "http://127.0.0.1:" + port + "/");
		StubServer server = new StubServer().start(port);
		System.out.println("stub server on " + server.url());

		Context app = RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(Double.parseDouble(System.getProperty("lat", "31.2305")));
		fix.setLongitude(Double.parseDouble(System.getProperty("lon", "121.4738")));

		Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("started " + activity.getClass().getSimpleName());
		for (int step = 0; step < 600; step++) {
			fix.setTime(System.currentTimeMillis());
			shadowOf(manager).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				System.out.println(activity.getClass().getSimpleName() + " starts " + next.getComponent().getShortClassName());
				Activity started = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				if (!activity.isFinishing()) {
					// the first-run guide: leave it as its last page's button does, back to the splash
					started.finish();
					continue;
				}
				activity = started;
			}
			if (step > 100 && !(activity instanceof WelcomeActivity)) {
				break;
			}
		}
		System.out.println("reached " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog on top:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		server.stop();
	}

	/** Prints the texts that are shown on the screen. */
	static void print(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
