package com.evvenex.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvenex.server.StubServer;
import com.evvenex.u.activity.MyApplication;
import com.evvenex.u.common.MsgDigest;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.BaseShopCart;

import org.junit.After;
import org.junit.Before;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** Runs the app under Robolectric against the stand-in server, started afresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	/**
	 * Chosen once per JVM, so every test's server must start on this same PORT.
	 */
	static final int PORT = freePort();

	static {
		// Set in a static block, so it is in place before any test runs.
		System.setProperty("rest.server", "http://127.0.0.1:" + PORT + "/");
	}

	protected StubServer server;

	@Before
	public void startServer() throws IOException {
		server = new StubServer().start(PORT);
		// The cart is a shared singleton, so its items would otherwise carry into the next test.
		BaseShopCart.getInstance().clear();
	}

	@After
	public void stopServer() throws InterruptedException {
		server.stop();
		// requests still under way now fail at once: let their answers land in this test, not the next one
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs a user in as a finished SMS login leaves it: the server knows the key, the phone has it saved. */
	protected JSONObject login(String phone) throws JSONException {
		// The same key goes into the server's user record and the phone's preferences. Signed
		// requests therefore match.
		String pk = MsgDigest.MD5("1234");
		JSONObject user;
		synchronized (server.state) {
			user = server.state.userByPhone(phone).put("pk", pk);
		}
		new BaseSharedPreferences(RuntimeEnvironment.getApplication()).setUserSharePreference(user.getInt("id"), pk,
				phone, true);
		// This static flag is set as a finished login leaves it.
		MyApplication.LoginFlag = true;
		return user;
	}

	/** Starts the screen as Android would with that intent. */
	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs posted work, so the screen is ready when returned.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The screen the activity started last, started as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		// This consumes the intent, so the next call gives the activity started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(screen.getSimpleName() + " not started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	protected static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		TextView view = (TextView) root.findViewById(id);
		assertNotNull(view);
		return view.getText().toString();
	}

	/** Runs the main looper until the condition holds, giving the app's worker threads time. */
	protected static void waitFor(Callable<Boolean> condition) {
		// Gives up after 10 s. Each round runs the main looper, checks, then sleeps 10 ms for
		// worker threads.
		long deadline = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// An exception from the condition, or an interrupt, fails the test instead of being
			// swallowed.
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	private static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
