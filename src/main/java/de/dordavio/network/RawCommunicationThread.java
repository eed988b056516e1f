/*
 * One reader thread per socket. run loops on readLine and hands each line, or the end of the
 * connection, to its IReceiver on this thread. writeLine is called from other threads and writes
 * synchronously through the writer. shutDown sets a volatile flag before disposing the socket, so
 * a read exception caused by the disposal ends the loop without a closed-connection report.
 */
package de.dordavio.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.net.Socket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * This handles the raw network communication of a game client or host, unspecific to the
 * application logic. Methods of this thread are all called from the <b>render</b> thread, receiving
 * happens asynchrously and is passed back to the render thread.
 */
public class RawCommunicationThread extends Thread {
    private static final String TAG = RawCommunicationThread.class.getSimpleName();
    private final BufferedReader reader;
    private final BufferedWriter writer;
    private volatile boolean isShutDown = false;
    private final Socket socket;
    private final IReceiver receiver;

    public RawCommunicationThread(Socket socket, BufferedReader in, BufferedWriter out, IReceiver receiver) {
        this.socket = socket;
        this.receiver = receiver;
        this.reader = in;
        this.writer = out;
        Gdx.app.debug(TAG, "created: " + socket);
    }

    @Override
    public void run() {
        // With no reader, the thread ends at once and the object is only used for writing.
        if (reader != null) {
            while (!isShutDown) {
                String line = null;
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    if (!isShutDown) {
                        Gdx.app.debug(TAG, "cannot read line from socket, ending thread: " + e.toString());
                        receiver.handleConnectionClosed();
                    }
                    return;
                }

                // readLine returns null at end of stream when the remote side closes normally.
                // Setting the flag ends the loop and also stops further writes.
                if (line == null) {
                    // socket is closed
                    receiver.handleConnectionClosed();
                    isShutDown = true;
                }
                else {
                    receiver.handleLine(line);
                }
            }
        }
    }


    public void writeLine(String line) {
        // Once shut down, lines are dropped without a log entry, and a write error is only logged.
        if (writer != null && !isShutDown) {
            try {
                writer.write(line);
                writer.flush();
            } catch (IOException e) {
                Gdx.app.error(TAG, "cannot write bytes to stream: " + e.toString());
            }
        }
    }

    public void shutDown() {
        isShutDown = true;
        Gdx.app.debug(TAG, "shutting down communication thread (stop listening on active communication socket, no longer send messages)");
        socket.dispose();
    }
}
