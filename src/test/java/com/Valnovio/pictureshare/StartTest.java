/*
 * Checks that the splash screen, started as the launcher starts it, waits about two seconds and
 * then finishes and hands over to the login screen.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ScreenDriver {

	@Test
	public void splashOpensLoginAfterTwoSeconds() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// Advancing the main looper by 1.9 s must not yet start anything; 0.2 s more (2.1 s in
		// all) must find the splash finishing and LoginActivity started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertTrue(shadowOf(splash).getNextStartedActivity() == null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		follow(splash, LoginActivity.class);
	}
}
