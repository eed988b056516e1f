package de.dordavio.android.bluetooth;

import com.google.gson.InstanceCreator;

import de.dordavio.android.util.Debug;

import java.lang.reflect.Type;
import java.util.LinkedList;

/**
 * Message pool to use for serialization (JSON) via GSON
 *
 * @param <T>
 */
public class MessagePool<T extends IWipeable> implements InstanceCreator<T> {

	/**
	 * Reference to the message class, used for pool creation using reflection
	 */
	private Class<?> clazz;
	/**
	 * Used to store already deserialized message objects for recycling
	 */
	private final LinkedList<T> list;

	/**
	 * Create a new message pool
	 *
	 * @param messageClazz Class of the message objects, used for reflection to make this a generic message pool
	 */
	public MessagePool(Class<?> messageClazz) {
		// Kept as a raw class so that newInstance can create objects by reflection; the class
		// needs an accessible no-argument constructor.
		this.clazz = messageClazz;
		list = new LinkedList<T>();
	}

	/**
	 * Either create a new message (using reflection at the class that is provided above in messageClazz and call the constructor. Or return a (reset) message from the list of unused messages than can be reused instead)
	 *
	 * @see com.google.gson.InstanceCreator#createInstance(Type)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public T createInstance(final Type type) {
		// The pool list is shared between the deserializing thread and callers of recycle, so
		// every access locks on it.
		synchronized (list) {
			T message = null;
			if (list.isEmpty()) {
				try {
					// If reflection fails, only a log entry is written and null is returned to the
					// caller.
					message = (T) clazz.newInstance();
				} catch (InstantiationException e) {
					Debug.e("de.dordavio.android.bluetooth", "cannot instantiate message");
				} catch (IllegalAccessException e) {
					Debug.e("de.dordavio.android.bluetooth", "cannot instantiate message");
				}
			} else {
				// recycle adds at the front and this takes from the front, so the most recently
				// returned message is reused first.
				message = list.removeFirst();
			}
			return message;
		}
	}

	/**
	 * Put a message back into the "recycling pool"
	 *
	 * @param message
	 */
	public void recycle(T message) {
		synchronized (list) {
			// The message is wiped before it goes back into the pool, so a later createInstance
			// always hands out a reset object.
			message.wipe();
			list.addFirst(message);
		}
	}

	/**
	 * Get an instance of that class (recycled from the pool or newly created)
	 * @return
	 */
	public T newInstance() {
		// The type argument is ignored by createInstance; it is passed only to satisfy the
		// signature.
		return createInstance(this.clazz);
	}
}
