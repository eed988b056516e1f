/*
 * Carries messages of one class over a Bluetooth socket as JSON text, one message per line,
 * through a RawCommunicationThread. Incoming lines reach handleLine, which posts decoding to the
 * libGDX render thread, and subclasses choose which listener method gets each message and the
 * closing event. manageSocket has to run before send can succeed, and shutDown dereferences the
 * thread without a check, so it requires an earlier manageSocket.
 */
package de.dordavio.android.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.badlogic.gdx.Gdx;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.dordavio.android.util.Debug;
import de.dordavio.obvoto.application.MessagePool;

public abstract class CommunicationManager<T> implements IReceiver {

    private final IBluetoothHelperListenerDelegate<T> bluetoothHelperListener;
    private final Class<?> messageClazz;
    private final Gson gson;
    private RawCommunicationThread rawCommunicationThread;

    public CommunicationManager(IBluetoothHelperListenerDelegate<T> pBluetoothConnectionListener, Class<?> pMessageClazz, MessagePool<T> messagePool) {
        bluetoothHelperListener = pBluetoothConnectionListener;
        messageClazz = pMessageClazz;
        final GsonBuilder gsonBuilder = new GsonBuilder();
        // Gson uses the message pool as its adapter for messageClazz.
        gsonBuilder.registerTypeAdapter(messageClazz, messagePool);
        gson = gsonBuilder.create();
    }

    protected abstract void messageReceived(T message);

    private void send(String line) {
        // Sending without a live reader thread is dropped and reported as NO_ACTIVE_CONNECTION.
        if (rawCommunicationThread == null || !rawCommunicationThread.isAlive()) {
            Debug.e("de.dordavio.android.bluetooth", "connection to partner is not available. Message \"" + line + "\" not send");
            bluetoothHelperListener.bluetoothNotification(IBluetoothHelperListener.Notification.NO_ACTIVE_CONNECTION);
        } else {
            rawCommunicationThread.writeLine(line);
        }
    }

    @Override
    public void handleLine(final String line) {
        /* deliver messages on the rendering thread */
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    @SuppressWarnings("unchecked")
                    T message = (T) gson.fromJson(line, messageClazz);
                    Debug.d("de.dordavio.android.bluetooth", "received message: " + message.toString());
                    messageReceived(message);
                } catch (JsonSyntaxException e) {
                    Debug.e("de.dordavio.android.bluetooth", "cannot parse Message object" + e.toString());
                }
            }
        });
    }

    @Override
    public void handleConnectionClosed() {
        /* deliver message on the rendering thread */
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                connectionClosed();
            }
        });
    }

    protected abstract void connectionClosed();

    public void send(T pMessage) {
        // Gson's default output contains no line breaks, so the added newline ends exactly one
        // message per line.
        send(gson.toJson(pMessage) + "\n");
    }

    public void manageSocket(BluetoothSocket socket) {
        rawCommunicationThread = new RawCommunicationThread(socket, this);
        rawCommunicationThread.start();
    }

    public void shutDown() {
        rawCommunicationThread.shutDown();
        rawCommunicationThread = null;
    }
}
