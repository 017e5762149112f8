/*
 * A single JUnit test that starts a local SchoolServer with one teacher account, points HttpTool
 * at it and then walks from splash to login to the screen that login starts. next polls for the
 * intent each screen starts and builds that activity. show lays each one out at 480x800, draws it
 * to a bitmap and writes it as a PNG numbered by shown. The server is stopped in finally even when
 * a step throws.
 */
package com.Valnovio.pictureshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import schoolserver.SchoolServer;

/**
 * Starts the app the way the launcher does, against the replacement server, with the demo
 * teacher teacher@school.cn / 123456: Splash, Login after 2 s, then the teacher logs in. Prints
 * each screen that shows and saves it as target/screens/NN-Name.png. Run it with
 * mvn test -Dtest=AppLauncher (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	private int shown = 0;

	@Test
	public void run() throws Exception {
		// The port comes from the pictureshare.port system property, and 0 is passed when the
		// property is not set.
		SchoolServer server = SchoolServer.start(Integer.getInteger("pictureshare.port", 0));
		server.addTeacher("teacher@school.cn", "123456", "王老师", "小王", 1, "阳光幼儿园", 0, "大一班");
		HttpTool.Server_Ip = server.address();
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity splash = show(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
			// Moves the main looper's clock on by 2 seconds, so the splash's delayed start of the
			// login screen runs without a real wait.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			LoginActivity login = (LoginActivity) next(splash);
			((EditText) login.findViewById(R.id.account_id)).setText("teacher@school.cn");
			((EditText) login.findViewById(R.id.password_id)).setText("123456");
			login.findViewById(R.id.login_id).performClick();
			next(login);
		} finally {
			server.stop();
		}
	}

	/** Waits for the screen that from starts, brings it up and shows it. */
	private Activity next(Activity from) throws Exception {
		Intent intent = null;
		// Makes up to 500 tries 20 ms apart, about 10 s in all. The main looper is idled on each
		// try so callbacks posted from other threads can run and start the screen.
		for (int i = 0; i < 500 && intent == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(from).getNextStartedActivity();
			Thread.sleep(20);
		}
		if (intent == null) {
			throw new IllegalStateException(from.getClass().getSimpleName() + " started no screen");
		}
		// The activity class is taken from the intent's component and built with that same intent,
		// so its extras reach the new screen.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return show(Robolectric.buildActivity(screen, intent).setup().get());
	}

	private Activity show(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("showing: " + activity.getClass().getSimpleName());
		View decor = activity.getWindow().getDecorView();
		// An exact 480x800 measure and layout give the window a size before it is drawn into the
		// bitmap of the same size.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// ++shown numbers the files from 01 in the order shown, for example 01-SplashActivity.png.
		FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shown, activity.getClass().getSimpleName())));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return activity;
	}
}
