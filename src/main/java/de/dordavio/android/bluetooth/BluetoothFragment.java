package de.dordavio.android.bluetooth;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.dordavio.android.util.Trace;
import de.dordavio.obvoto.application.IWipeable;
import de.dordavio.obvoto.game.android.R;

import java.util.UUID;

/**
 * Implements the basics Bluetooth functions.
 * 
 * Your activity has to setup the arguments properly:
 * 
 * <pre>
 * <code>
 * Fragment fragment = new BluetoothFragment();
 * 		Bundle bundle = new Bundle();
 * 		bundle.putString("uuid", YOUR_PRIVATE_UUID); 
 * 		bundle.putString("messageClassName", YOUR_MESSAGE_CLASS.class.getName()); 
 * 		fragment.setArguments(bundle); 
 * 		getFragmentManager().beginTransaction().add(fragment, "any_unique_tag_for bluetooth").commit();
 * </code>
 * </pre>
 * 
 * @see #registerListener(IBluetoothHelperListener)
 * 
 * @param <T>
 *            message class
 */
public class BluetoothFragment<T extends IWipeable> extends Fragment {

	/**
	 * Message type we communicate
	 */
	private Class<?> messageClazz;

	/**
	 * Bluetooth helper we use for the MessageClazz
	 */
	private BluetoothHelper<T> bluetoothHelper;

	/**
	 * Listener for all events
	 */
	private IBluetoothHelperListener<T> bluetoothHelperListener;

	/**
	 * The UUID for this application used by the {@link BluetoothHelper}
	 */
	private UUID uuid;

	/**
	 * Did we already register a listener?
	 */
	private boolean isListenerRegistered = false;

	/**
	 * Should we show the "Bluetooth" menu?
	 */
	private boolean showBluetoothMenu;

	/**
	 * Reference to the menuItem we use for the "Bluetooth" icon in the menu
	 * (set in onCreateOptionsMenu())
	 */
	private MenuItem bluetoothMenuItem;

	/**
	 * Registers a {@link IBluetoothHelperListener} and so tells the fragment
	 * that it should initialize the {@link BluetoothHelper}. Must be set before
	 * the fragment is resumed.
	 * 
	 * @param bluetoothHelperListener
	 */
	public void registerListener(
			IBluetoothHelperListener<T> bluetoothHelperListener) {

		// Calls toString() on the argument, so a null listener throws here before the registered
		// flag is set.
		Trace.i(bluetoothHelperListener.toString());

		this.bluetoothHelperListener = bluetoothHelperListener;
		isListenerRegistered = true;
	}

	@Override
	public void onAttach(Activity activity) {
		Trace.i();

		super.onAttach(activity);

		// Always false here, so setHasOptionsMenu() is never called and the menu code below stays
		// idle.
		this.showBluetoothMenu = false;

		// The retained instance keeps the helper and listener across activity recreation, and the
		// null check in onResume() reuses that helper.
		setRetainInstance(true);

		/*
		 * Menu handling
		 */
		if (showBluetoothMenu) {
			setHasOptionsMenu(true);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Trace.i();

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Trace.i();

		super.onActivityCreated(savedInstanceState);

		/*
		 * Read Arguments only once!
		 */
		final Bundle args = getArguments();
		// getArguments() returns null if the activity never called setArguments(), so
		// args.getString() then throws a NullPointerException.
		final String messageClassName = args.getString("messageClassName");
		final String uuidString = args.getString("uuid");

		if (messageClassName == null || uuidString == null) {
			throw new RuntimeException("main activity must setArguments() for messageClassName and uuid");
		}
		
		/*
		 * Create our UUID
		 */
		uuid = UUID.fromString(uuidString);

		/*
		 * Provide the messageClazz for the bluetooth helper
		 */
		try {
			messageClazz = Class.forName(messageClassName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("cannot retrieve Message class");
		}
	}

	@Override
	public void onStart() {
		Trace.i();

		super.onStart();
	}

	@Override
	public void onResume() {
		Trace.i();

		super.onResume();

		// registerListener() has to run before the first resume, because the helper is built with
		// this listener.
		if (!isListenerRegistered) {
			throw new RuntimeException(
					"BluetoothFragment() must be configured before resuming");
		}

		if (bluetoothHelper == null) {
			// The helper is built once and reused on later resumes; onDestroy() clears it, so a
			// new one follows a new creation.
			bluetoothHelper = new BluetoothHelper<T>(this, uuid, messageClazz);
		}

		bluetoothHelper.setHelperListener(bluetoothHelperListener);
		
		// The listener gets the helper on every resume, before resume() is called on it.
		bluetoothHelperListener.bluetoothHelperConnected(bluetoothHelper);
		
		bluetoothHelper.resume();
	}

	@Override
	public void onPause() {
		Trace.i();

		super.onPause();

		if (bluetoothHelper != null) {
			bluetoothHelper.pause();
		}
	}

	@Override
	public void onStop() {
		Trace.i();

		super.onStop();
	}

	@Override
	public void onDetach() {
		Trace.i();

		super.onDetach();
	}

	@Override
	public void onDestroy() {
		Trace.i();

		super.onDestroy();

		if (bluetoothHelper != null) {
			// Bluetooth is switched off before the helper is disposed, and the field is cleared so
			// that a later onResume() builds a new helper.
			bluetoothHelper.enableBluetoothDevice(false);
			bluetoothHelper.dispose();
			bluetoothHelper = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Trace.i();

		/*
		 * Handle the bluetooth activity result if the helper is created and the
		 * result is not only for us (also bubble up such results if the helper
		 * is not created yet).
		 */
		if (bluetoothHelper == null
				|| !bluetoothHelper.handleActivityResult(requestCode,
						resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (showBluetoothMenu) {
			inflater.inflate(R.menu.bluetoothmenu, menu);
			bluetoothMenuItem = menu.findItem(R.id.menu_share);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Can be used to display an icon on the bluetooth menue item.
	 * 
	 * @param iconId
	 */
	public void setIcon(int iconId) {
		// Stays null unless the Bluetooth menu was inflated, so in that case the call does
		// nothing.
		if (bluetoothMenuItem != null) {
			bluetoothMenuItem.setIcon(iconId);
		}

	}

	public IBluetoothHelperListener<T> getListener() {
		Trace.i();

		if (!isListenerRegistered) {
			// Both checks throw NullPointerException: the first when registerListener() never ran,
			// the second when a null listener was stored.
			throw new NullPointerException("listener was not set before");
		}
		
		if ( bluetoothHelperListener == null) {
			throw new NullPointerException("listener was not set to null");			
		}
		
		return bluetoothHelperListener;
	}

}
