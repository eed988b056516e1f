/*
 * Hands telegrams from any thread to a single receiver on the thread that calls update.
 * handleMessage only appends to a thread-safe queue, and update later drains it and dispatches the
 * telegrams in arrival order. Once disposed, both entry points do nothing.
 */
package de.dordavio.obvoto.application;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ai.msg.Telegram;
import com.badlogic.gdx.ai.msg.Telegraph;
import com.badlogic.gdx.utils.Disposable;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TelegramHub implements Telegraph, Disposable {

    private static final String TAG = TelegramHub.class.getSimpleName();

    private boolean isDisposed;
    private Telegraph receiver;
    private ConcurrentLinkedQueue<Telegram> inQueue;
    private LinkedList<Telegram> outQueue;

    public TelegramHub(Telegraph receiver) {
        this.receiver = receiver;
        inQueue = new ConcurrentLinkedQueue<Telegram>();
        outQueue = new LinkedList<Telegram>();
    }

    @Override
    public boolean handleMessage(Telegram msg) {
        if (isDisposed) {
            return false;
        }
        inQueue.add(msg);
        // True means only that the telegram was queued; the receiver has not seen it yet.
        return true;
    }

    public void update(float deltaTime) {
        if (isDisposed) {
            return;
        }
        // Moving everything to outQueue first means telegrams posted while the receiver runs, even
        // by the receiver itself, wait for the next update.
        while (!inQueue.isEmpty()) {
            outQueue.add(inQueue.poll());
        }

        while (!outQueue.isEmpty()) {
            Telegram telegram = outQueue.poll();
            Gdx.app.debug(TAG, "processing message " + telegram.message);
            // A refused telegram is only logged; it is not retried.
            if (!receiver.handleMessage(telegram)) {
                Gdx.app.error(TAG, "message " + telegram.message + " not handled, by receiver " + receiver.toString());
            }
        }
    }

    @Override
    public void dispose() {
        isDisposed = true;
        inQueue.clear();
        inQueue = null;
        outQueue.clear();
        outQueue = null;
    }
}
