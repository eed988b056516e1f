/*
 * Logs the class and method of whoever calls it, with optional text, through Debug's default tag.
 * Only i and e write anything. Each reads the stack frame at the fixed index 3, so wrapping these
 * calls in another helper method would change which frame gets reported.
 */
package de.dordavio.android.util;

public class Trace {
	public Trace() {
	}

	public static void v() {
	}

	public static void d() {
	}

	public static void i() {
		StackTraceElement element = Thread.currentThread().getStackTrace()[3];
		Debug.i(element.getClassName() + ":" + element.getMethodName() + "() ");
	}

	public static void e() {
		StackTraceElement element = Thread.currentThread().getStackTrace()[3];
		Debug.e(element.getClassName() + ":" + element.getMethodName() + "() ");
	}

	public static void v(String msg) {
	}

	public static void d(String msg) {
	}

	public static void i(String msg) {
		StackTraceElement element = Thread.currentThread().getStackTrace()[3];
		Debug.i(element.getClassName() + ":" + element.getMethodName() + "() " + msg);
	}

	public static void e(String msg) {
		StackTraceElement element = Thread.currentThread().getStackTrace()[3];
		Debug.e(element.getClassName() + ":" + element.getMethodName() + "() " + msg);
	}
}
