/*
 * Declares an empty public class with no fields, methods or explicit constructor.
 */
package de.dordavio.android.bluetooth;

public class ServerHandle {
}
