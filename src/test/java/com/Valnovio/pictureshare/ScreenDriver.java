package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

/** Runs the app's screens against a fresh replacement server, the way a teacher uses them. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenDriver {
	protected SchoolServer server;
	private HttpServer plain;

	@Before
	public void startServer() throws Exception {
		server = SchoolServer.start(0);
		HttpTool.Server_Ip = server.address();
	}

	@After
	public void stopServer() {
		server.stop();
		if (plain != null) {
			plain.stop(0);
		}
	}

	/** Points the app at a server that answers every request with body, chunked and with no length. */
	protected void answerEveryRequestWith(final byte[] body) throws IOException {
		plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		plain.start();
		HttpTool.Server_Ip = "http://127.0.0.1:" + plain.getAddress().getPort();
	}

	/** Runs the main looper until condition holds; the app's own threads run meanwhile. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits for from to start the next screen, checks it is expected, and brings it up. */
	protected static <T extends Activity> T follow(final Activity from, Class<T> expected) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/**
	 * Opens a screen while the server holds its answers back, lets the screen's task get its answer,
	 * and checks, before the main thread takes it, that the list listId still has the rows it was
	 * told of: a list's rows may change only on the main thread, with the list notified.
	 */
	protected <T extends Activity> T rowsChangeOnlyWhenTold(Callable<T> open, int listId) throws Exception {
		T screen;
		synchronized (server) {
			screen = open.call();
		}
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		ListView list = (ListView) screen.findViewById(listId);
		assertEquals(list.getCount(), list.getAdapter().getCount());
		return screen;
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.PRE_NAME, Context.MODE_PRIVATE);
	}

	protected static String text(Activity activity, int id) {
		android.view.View view = activity.findViewById(id);
		assertNotNull(view);
		return ((android.widget.TextView) view).getText().toString();
	}
}
