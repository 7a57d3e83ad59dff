package com.zennefen.login.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The server stand-in of stubs/ for the tests: one per test JVM, started outside Robolectric's sandbox
 * (system class loader) on a free port, with the app's server property pointed at it before the app's
 * classes read it. start() reloads the default seed, so each test begins on the same data.
 */
public final class Stub {
	public static final String SEED = "stubs/seed.sql";
	private static Object server;

	private Stub() {
	}

	public static synchronized void start() {
		try {
			if (server == null) {
				Class<?> c = ClassLoader.getSystemClassLoader().loadClass("crhup.CrhupServer");
				// registers H2's JDBC driver where the stand-in can see it (DriverManager's own look-up uses the sandbox's loader)
				Class.forName("org.h2.Driver", true, ClassLoader.getSystemClassLoader());
				server = c.getMethod("start", int.class, String.class).invoke(null, 0, SEED);
				System.setProperty("crhup.server", (String) c.getMethod("base").invoke(server));
			} else {
				server.getClass().getMethod("reset", String.class).invoke(server, SEED);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs SQL with parameters on the stand-in's data; a query gives its rows. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> rows(String sql, Object... params) {
		try {
			Method m = server.getClass().getMethod("rows", String.class, Object[].class);
			return (List<Map<String, Object>>) m.invoke(server, sql, params);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds (the app's threads post their results to it). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
