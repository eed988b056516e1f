/*
 * Connects game instances on the same machine over TCP, with one CommunicationLink per peer. One
 * instance hosts by accepting connections on a background thread, and others join with
 * connectToHost. On every new connection each side first writes its own id line and then reads the
 * peer's, which becomes that link's id. Received messages come back through messageReceived on the
 * render thread, are tagged with their link's id and, on the host, relayed to every other link, so
 * clients talk to each other through the host. The link list is shared by the accepting thread and
 * the render thread and is guarded by synchronizing on it; register must precede hosting, joining
 * or disconnecting, since these call the client.
 */
package de.dordavio.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.ServerSocket;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.utils.GdxRuntimeException;

import de.dordavio.obvoto.application.IOriginable;
import de.dordavio.obvoto.application.MessagePool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.UUID;

public class LocalHostCommunicationNetwork<T extends IOriginable> implements ICommunicationNetwork<T> {
    private static final String TAG = LocalHostCommunicationNetwork.class.getSimpleName();
    private final ArrayList<CommunicationLink<T>> communicationLinkList;
    private ServerSocket serverSocket;
    /**
     * Sent as the first line of every connection. The random UUID keeps the ids of several
     * instances on one machine apart.
     */
    private final String myId; // id for inter-process communication
    /**
     * The accepting thread's loop condition; disconnect sets it on the host.
     */
    private boolean stopHosting;
    private boolean iAmHost;
    private MessagePool<T> messagePool;
    private ICommunicationNetworkClient<T> communicationClient;
    private Class<?> messageClazz;

    private Thread lastThread; // thread of last activity. Currently used to detect cross-thread activity

    public LocalHostCommunicationNetwork(Class<?> messageClazz) {
        this.messageClazz = messageClazz;
        messagePool = new MessagePool<T>(messageClazz);
        communicationLinkList = new ArrayList<CommunicationLink<T>>();
        myId = "net-" + UUID.randomUUID().toString();
    }

    /**
     * Only warns: it dumps the stack when two consecutive calls come from different threads, then
     * records the new thread. Link callbacks arrive through postRunnable, so they share the render
     * thread with calls from the application.
     */
    private void checkThread() {
        Thread thisThread = Thread.currentThread();
        if (thisThread != lastThread && lastThread != null) {
            Gdx.app.error(TAG, "called from different thread:");
            Thread.dumpStack();
        }
        lastThread = thisThread;
    }

    @Override
    public void register(ICommunicationNetworkClient<T> communicationClient) {
        this.communicationClient = communicationClient;
    }

    /**
     * The link's reader thread is started before the link is added, and the add happens under the
     * lock, so a concurrent broadcast sees the list either before or after the addition.
     */
    private void startReceivingMessages(String id, Socket socket, BufferedReader in, BufferedWriter out) {
        synchronized (communicationLinkList) {
            CommunicationLink<T> communicationLink = new CommunicationLink<T>(this, id, messageClazz, messagePool);
            communicationLink.manageSocket(socket, in, out);
            communicationLinkList.add(communicationLink);
        }
    }

    /**
     * Send a message to all remote peers
     *
     * @param message to send
     */
    @Override
    public void broadcast(T message) {
        checkThread();
        synchronized (communicationLinkList) {
            for (CommunicationLink<T> link : communicationLinkList) {
                link.send(message);
            }
        }
    }

    /**
     * Send a message to all remote peers but one
     *
     * @param message    to send
     * @param exceptLink link not to send to, since message originates from there
     */
    private void broadcastExcept(T message, CommunicationLink<T> exceptLink) {
        checkThread();
        synchronized (communicationLinkList) {
            for (CommunicationLink<T> link : communicationLinkList) {
                // Compared by identity, so only the originating link is skipped.
                if (link != exceptLink) {
                    link.send(message);
                }
            }
        }
    }

    @Override
    public T createMessage() {
        return messagePool.newInstance();
    }

    @Override
    public void recycleMessage(T message) {
        messagePool.recycle(message);
    }

    @Override
    public void startHosting(String myName) {
        checkThread();
        iAmHost = true;
        stopHosting = false;
        try {
            // connectToHost dials this same fixed port 24134. If it cannot be bound, the
            // GdxRuntimeException is reported through networkConnectionFailed and no accepting
            // thread starts.
            serverSocket = Gdx.net.newServerSocket(Net.Protocol.TCP, 24134, null);

            // The host counts as connected as soon as the server socket exists, before any peer
            // joins.
            communicationClient.networkConnectionEstablished();

            final Thread acceptingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A blocked accept returns only when a peer connects or the server socket is
                    // disposed, which makes it throw. After either outcome the flag is checked
                    // again, so setting stopHosting alone does not wake the thread.
                    while (stopHosting == false) {
                        Socket socket = null;
                        try {
                            socket = serverSocket.accept(null);
                            OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                            BufferedWriter writer = new BufferedWriter(out);
                            InputStreamReader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
                            BufferedReader reader = new BufferedReader(in);
                            // exchange ids with the connecting peer
                            writer.write(myId + "\n");
                            writer.flush();
                            // Blocks until the peer sends its id line; readLine gives null if the
                            // peer closes before sending one.
                            String otherId = reader.readLine();
                            startReceivingMessages(otherId, socket, reader, writer);
                            // Unlike the link callbacks, this runs on the accepting thread, not
                            // the render thread.
                            communicationClient.peerConnectionEstablished(otherId);
                        } catch (GdxRuntimeException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // the peer failed during the id exchange; its socket is closed
                            socket.dispose();
                        }
                    }
                }
            });
            acceptingThread.start();
        } catch (GdxRuntimeException e) {
            communicationClient.networkConnectionFailed(e.getMessage());
        }

    }

    @Override
    public void connectToHost(String myName) {
        checkThread();
        // A former host joins as a client, so it no longer relays messages.
        iAmHost = false;
        Socket clientSocket = null;
        try {
            // A blocking connect to the host on the same machine. A failed connect throws
            // GdxRuntimeException, which is reported through networkConnectionFailed.
            clientSocket = Gdx.net.newClientSocket(Net.Protocol.TCP, "localhost", 24134, null);

            InputStreamReader in = new InputStreamReader(clientSocket.getInputStream(), "UTF-8");
            BufferedReader reader = new BufferedReader(in);
            OutputStreamWriter out = new OutputStreamWriter(clientSocket.getOutputStream(), "UTF-8");
            BufferedWriter writer = new BufferedWriter(out);
            // Both sides write their id before reading the other's, and the write is flushed
            // first, so neither side waits on the other.
            writer.write(myId + "\n");
            writer.flush();
            String otherId = reader.readLine();

            startReceivingMessages(otherId, clientSocket, reader, writer);

            communicationClient.networkConnectionEstablished();
            communicationClient.peerConnectionEstablished(otherId);
        } catch (GdxRuntimeException e) {
            communicationClient.networkConnectionFailed(e.getMessage());
        } catch (IOException e) {
            // An IOException during the handshake closes the socket and is reported as a failure.
            e.printStackTrace();
            clientSocket.dispose();
            communicationClient.networkConnectionFailed(e.getMessage());
        }

    }

    @Override
    public void disconnect() {
        checkThread();
        synchronized (communicationLinkList) {
            for (CommunicationLink<T> link : communicationLinkList) {
                // Each peer is reported lost before its link is shut down. The shutdown flags the
                // reader thread first, so a read exception from the closing socket is not reported
                // a second time.
                communicationClient.peerConnectionLost(link.getId());
                link.shutDown();
            }
            // The list is emptied in one step after the loop, because removing inside the for-each
            // would throw ConcurrentModificationException.
            communicationLinkList.clear();
            // Only the host owns a server socket. Disposing it makes the blocked accept fail, so
            // the accepting thread gets to read stopHosting.
            if (iAmHost) {
                stopHosting = true;
                if (serverSocket != null) {
                    serverSocket.dispose();
                    serverSocket = null;
                }
            }
            communicationClient.networkConnectionLost("intended disconnect");
        }

    }


    /**
     * Called by a link on the render thread for each parsed message. Example with host H and
     * clients A and B: a message arriving from A gets A's id as its origin, H sends it on to B
     * only, and then H's own client receives it.
     */
    public void messageReceived(T message, CommunicationLink<T> manager) {
        checkThread();
        // tag message with ID of remote peer, so that multiplayer server can forward all messages that aren't
        // for him self but for all the other clients
        message.setOrigin(manager.getId());

        if (iAmHost) {
            // forward message to all other clients
            broadcastExcept(message, manager);
        }

        communicationClient.messageReceivedFromPeer(message);
    }

    /**
     * Called by a link on the render thread when its socket read ends. A client holds only the
     * host link, so its list becomes empty and the whole network is reported lost. A host only
     * loses that one peer and keeps accepting.
     */
    public void connectionLost(CommunicationLink<T> manager) {
        checkThread();
        synchronized (communicationLinkList) {
            communicationClient.peerConnectionLost(manager.getId());
            communicationLinkList.remove(manager);
            if (!iAmHost && communicationLinkList.isEmpty()) {
                communicationClient.networkConnectionLost("socket to host was closed");
            }
        }

    }
}
