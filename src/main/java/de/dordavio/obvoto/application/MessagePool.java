package de.dordavio.obvoto.application;

import com.badlogic.gdx.Gdx;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.LinkedList;

/**
 * A simple recycling mechanism for storable message objects.
 * Recycling of the message class object is done by calling:
 * {@link Message Message.recycle}
 * 
 * @param <T> type of the pooled messages
 */
public class MessagePool<T> implements InstanceCreator<T>, IRecycler {

	private static final String TAG = MessagePool.class.getSimpleName();
	private final LinkedList<T> list;
	private final Class<?> clazz;

	public MessagePool(Class<?> messageClazz) {
		this.clazz = messageClazz;
		this.list = new LinkedList<T>();
	}

	@Override
	public T createInstance(Type type) {
		T message = null;
		synchronized(list) {
			// An empty pool creates a new object through the no-argument constructor; if that
			// fails, null is returned after a debug log.
			if (list.isEmpty()) {
				try {
					message = (T) clazz.newInstance();
					if (message instanceof ISelfRecycling) {
						ISelfRecycling selfRecyclingMessage = (ISelfRecycling) message;
						selfRecyclingMessage.setRecycler(this);
					}
				} catch (InstantiationException e) {
					Gdx.app.debug(TAG, "cannot instantiate message");
				} catch (IllegalAccessException e) {
					Gdx.app.debug(TAG, "cannot instantiate message");
				}
			} else {
				// Pooled objects were already wiped and given their recycler when they were
				// returned.
				message = list.removeFirst();
			}
			return message;
		}
	}

	@Override
	public void recycle(Object message) {
		synchronized(list) {
			if (message instanceof IWipeable) {
				IWipeable wipeableMessage = (IWipeable) message;
				// cleanup state
				wipeableMessage.wipe();
			}
			// save it
			list.addFirst((T) message);
		}
	}

	public T newInstance() {
		return createInstance(clazz);
	}

	public Class<?> getPoolClass() {
		return clazz;
	}
}
