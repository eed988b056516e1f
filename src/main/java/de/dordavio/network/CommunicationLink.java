/*
 * Wraps one peer connection. Outgoing messages are serialized to single JSON lines by a Gson
 * instance that has the shared message pool registered as the type adapter for the message class,
 * and are written through a RawCommunicationThread. Incoming lines arrive on that reader thread
 * and are moved to the libgdx render thread with postRunnable. There they are parsed and passed to
 * the owning network, and a closed connection is reported the same way. Sending has no effect
 * until manageSocket has started the reader thread, and the id is the peer's id from the
 * handshake.
 */
package de.dordavio.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.net.Socket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.dordavio.applicationinfo.MyApplication;
import de.dordavio.obvoto.application.IOriginable;
import de.dordavio.obvoto.application.MessagePool;

import java.io.BufferedReader;
import java.io.BufferedWriter;

public class CommunicationLink<T extends IOriginable> implements IReceiver {
    private static final String TAG = CommunicationLink.class.getSimpleName();
    private final Class<?> messageClazz;

    private final Gson gson;
    private final String id;
    private final LocalHostCommunicationNetwork<T> communicationNetwork; // used for callbacks only
    private RawCommunicationThread rawCommunicationThread;

    public CommunicationLink(LocalHostCommunicationNetwork<T> communicationNetwork, String id, Class<?> clazz, MessagePool<T> messagePool) {
        this.communicationNetwork = communicationNetwork;
        this.id = id;
        messageClazz = clazz;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(messageClazz, messagePool);
        gson = gsonBuilder.create();
    }


    /**
     * With no running reader thread, for example before manageSocket or after the thread ended on
     * a closed socket, the line is only logged as an error and dropped.
     */
    private void send(String line) {
        if (rawCommunicationThread != null && rawCommunicationThread.isAlive()) {
            rawCommunicationThread.writeLine(line);
        }
        else {
            Gdx.app.error(TAG, "connection to partner is not available. Message \"" + line + "\" not send");
        }
    }

    /**
     * Receives a line from the {@link RawCommunicationThread}
     */
    @Override
    public void handleLine(final String line) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                T message;
                try {
                    // This runs on the render thread. A line that is not valid JSON is logged and
                    // dropped, so one bad line does not end the connection.
                    message = (T) gson.fromJson(line, messageClazz);
                    if (MyApplication.logVerbose()) {
                        Gdx.app.debug(TAG, "received message: " + message.toString());
                    }

                    // pass message to communicationNetwork
                    communicationNetwork.messageReceived(message, CommunicationLink.this);
                } catch (JsonSyntaxException e) {
                    Gdx.app.error(TAG, "cannot parse Message object: " + e.toString());
                }
            }
        });
    }


    @Override
    public void handleConnectionClosed() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // tell the communicationNetwork that our connection is lost
                communicationNetwork.connectionLost(CommunicationLink.this);
            }
        });

    }

    public void send(T message) {
        if (MyApplication.logVerbose()) {
            Gdx.app.debug(TAG, "sending message: " + message.toString());
        }

        // The trailing newline is the frame delimiter, because the remote reader splits messages
        // with readLine. Gson's default output contains no line breaks, so one message stays one
        // line.
        send(gson.toJson(message) + "\n");
    }


    public void manageSocket(Socket socket, BufferedReader in, BufferedWriter out) {
        rawCommunicationThread = new RawCommunicationThread(socket, in, out, this);
        rawCommunicationThread.start();
    }


    /**
     * The thread is flagged as shut down before its socket is disposed, so a read exception caused
     * by the disposal ends the reader quietly instead of being reported as a lost connection.
     */
    public void shutDown() {
        rawCommunicationThread.shutDown();
        rawCommunicationThread = null;
    }

    public String getId() {
        return id;
    }
}
