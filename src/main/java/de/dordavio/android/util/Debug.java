/*
 * Sends log messages to Android's Log with the calling method's name, and while the local level is
 * DEBUG also keeps timestamped copies in a memory buffer that getLocalMessages returns. The
 * one-argument static methods use MyApplication.name as the tag. All static methods go through a
 * single instance created on first use. That instance finds the caller by walking the stack past
 * every frame whose class name starts with this package's name.
 */
package de.dordavio.android.util;

import android.text.format.DateFormat;
import android.util.Log;

import de.dordavio.applicationinfo.MyApplication;

public class Debug {
	public static final boolean ON = false;
	private static String myPackageName;
	private static Level localDebugLevel;
	private static Debug instance;
	private final StringBuilder messages;

	static {
		instance = null;
		// Frames from this package, including Trace, are skipped when looking for the caller, so
		// the reported method is the application code that started the logging call.
		myPackageName = Debug.class.getPackage().getName();
		localDebugLevel = Level.NORMAL;
	}

	public static void v(String message) {
		Debug.v(MyApplication.name, message);
	}

	public static void d(String message) {
		Debug.d(MyApplication.name, message);
	}

	public static void i(String message) {
		Debug.i(MyApplication.name, message);
	}

	public static void w(String message) {
		Debug.w(MyApplication.name, message);
	}

	public static void e(String message) {
		Debug.e(MyApplication.name, message);
	}

	public static void v(String tag, String message) {
		Debug.getInstance().verbose(tag, message);
	}

	public static void d(String tag, String message) {
		Debug.getInstance().debug(tag, message);
	}

	public static void i(String tag, String message) {
		Debug.getInstance().info(tag, message);
	}

	public static void w(String tag, String message) {
		Debug.getInstance().warning(tag, message);
	}

	public static void e(String tag, String message) {
		Debug.getInstance().error(tag, message);
	}

	public static CharSequence getLocalMessages() {
		return Debug.getInstance().toString();
	}

	public static void setLevelForLocalMessages(Debug.Level level) {
		localDebugLevel = level;
	}

	private Debug() {
		this.messages = new StringBuilder();
	}

	/**
	 * The instance and its buffer are created on the first logging call and kept in the static
	 * field from then on.
	 */
	private static Debug getInstance() {
		if(Debug.instance == null) {
			Debug.instance = new Debug();
		}

		return Debug.instance;
	}

	public String toString() {
		return this.messages.toString();
	}

	private void append(String lvl, String tag, String cls, String mth, String msg) {
		// Only the DEBUG level writes to the buffer, so under the default NORMAL level
		// getLocalMessages returns an empty string. The tag is not written; each line reads:
		// timestamp, level letter, class:method() -> message.
		if(localDebugLevel == Debug.Level.DEBUG) {
			this.messages.append(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
			this.messages.append(' ');
			this.messages.append(lvl);
			this.messages.append(' ');
			this.messages.append(cls);
			this.messages.append(':');
			this.messages.append(mth);
			this.messages.append("() -> ");
			this.messages.append(msg);
			this.messages.append('\n');
		}

	}

	private StackTraceElement getCallingElement() {
		StackTraceElement stElementResult = null;
		StackTraceElement[] traceArray = Thread.currentThread().getStackTrace();

		// The first two frames are skipped. For example, with Trace.i calling Debug.i(String),
		// then Debug.i(tag, message), then info, every frame up to the one that called Trace is in
		// this package, so that caller is chosen.
		for(int i = 2; i < traceArray.length; ++i) {
			StackTraceElement element = traceArray[i];
			if(!element.getClassName().startsWith(myPackageName)) {
				stElementResult = element;
				break;
			}
		}

		// If every frame belongs to this package, the frame at index 2 is used.
		if(stElementResult == null) {
			stElementResult = traceArray[2];
		}

		return stElementResult;
	}

	/**
	 * Empty body, so v calls produce no output and nothing is buffered.
	 */
	private void verbose(String tag, String message) {
	}

	private void debug(String tag, String message) {
	}

	private void info(String tag, String message) {
		StackTraceElement element = this.getCallingElement();
		String mth = element.getMethodName();
		String cls = element.getClassName();
		Log.i(tag, mth + "() -> " + message);
		this.append("I", tag, cls, mth, message);
	}

	private void warning(String tag, String message) {
		StackTraceElement element = this.getCallingElement();
		String mth = element.getMethodName();
		String cls = element.getClassName();
		Log.w(tag, mth + "() -> " + message);
		this.append("W", tag, cls, mth, message);
	}

	private void error(String tag, String message) {
		StackTraceElement element = this.getCallingElement();
		String mth = element.getMethodName();
		String cls = element.getClassName();
		Log.e(tag, mth + "() -> " + message);
		this.append("E", tag, cls, mth, message);
	}

	public static enum Level {
		NORMAL,
		DEBUG;

		private Level() {
		}
	}
}
