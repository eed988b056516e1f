/*
 * Tests rooms on this machine, each built on its own NetworkRoomMessenger. Every room action goes
 * through onGameThread on the headless application's thread, and the test thread watches the
 * results by polling each Side's event log with await. Because one test's messages travel
 * asynchronously, several steps repeat a send until the other side reacts. One test checks only
 * the message pool of LocalHostCommunicationNetwork.
 */
package de.dordavio.obvoto.game;

import com.badlogic.gdx.Gdx;

import de.dordavio.network.LocalHostCommunicationNetwork;
import de.dordavio.obvoto.HeadlessGdx;
import de.dordavio.obvoto.application.IRoomListener;
import de.dordavio.obvoto.application.IRoomListener.ConnectionEvent;
import de.dordavio.obvoto.application.Message;
import de.dordavio.obvoto.application.NetworkRoomMessenger;
import de.dordavio.obvoto.application.VectorClock;
import de.dordavio.obvoto.missions.Mission;
import de.dordavio.obvoto.model.IControllableNode;
import de.dordavio.obvoto.model.INode;
import de.dordavio.obvoto.model.LocalModel;

import org.junit.Assert;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A host and a client room on this machine, each joined to its own NetworkRoomMessenger over
 * LocalHostCommunicationNetwork as the desktop start joins them.
 */
public class NetworkRoomTest {

    /**
     * A Side is both the room's listener and its event log; events is a copy-on-write list because
     * the callbacks run on the game thread while the test thread reads it.
     */
    private static class Side implements IRoomListener {
        final List<Object> events = new CopyOnWriteArrayList<>();
        final Player player = new Player(new PlayerAccount(new PlayerId(), new PlayerInfo()));
        final Room room;

        Side() {
            NetworkRoomMessenger<Message> messenger = new NetworkRoomMessenger<>();
            messenger.setCommunicationNetwork(new LocalHostCommunicationNetwork<Message>(Message.class));
            room = new Room(messenger, this);
        }

        public void handleConnectionEvent(ConnectionEvent connectionEvent) {
            events.add(connectionEvent);
        }

        public void conditionsReceived(MatchConditions matchConditions) {
            events.add(matchConditions);
        }

        public void matchStarted(boolean displayMatch) {
            events.add("started " + displayMatch);
        }

        public void matchStopped() {
            events.add("stopped");
        }

        <T> T await(Class<T> type, Object value) throws InterruptedException {
            // 200 polls 25 ms apart give up after about 5 seconds; events recorded before the call
            // match too, which is why the tests clear a reused Side's log first.
            for (int i = 0; i < 200; i++) {
                for (Object event : events)
                    if (type.isInstance(event) && (value == null || value.equals(event)))
                        return type.cast(event);
                Thread.sleep(25);
            }
            throw new AssertionError("no " + (value != null ? value : type.getSimpleName()) + " in " + events);
        }
    }

    /** Runs on the game thread, where the network hands its messages on. */
    private static void onGameThread(final Runnable runnable) throws InterruptedException {
        // Blocks the test thread until the runnable has run on the game thread, so test steps and
        // room calls never overlap; the test fails after 5 seconds.
        final CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            runnable.run();
            done.countDown();
        });
        Assert.assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void hostAndClientShareConditionsStartAndMovesUntilTheHostLeaves() throws Exception {
        HeadlessGdx.start();
        final Side host = new Side();
        final Side client = new Side();
        // A 5 by 4 world with node (2,2) of party 1 and node (3,1) of party 2, each at height 0.5
        // and fill 0.5.
        LocalModel world = new LocalModel(5, 4);
        world.getNode(2, 2).setHeight(0.5f);
        world.getNode(2, 2).setParty(1);
        world.getNode(2, 2).setFill(0.5f);
        world.getNode(3, 1).setHeight(0.5f);
        world.getNode(3, 1).setParty(2);
        world.getNode(3, 1).setFill(0.5f);
        host.player.setModel(world);
        host.player.setParty(1);
        Mission mission = new Mission();
        mission.setParties(new int[] {1, 2});

        onGameThread(() -> {
            host.room.startHosting("host");
            host.room.join(host.player);
        });
        // The host must be established before the client connects to it.
        host.await(ConnectionEvent.class, ConnectionEvent.CONNECTION_ESTALISHED);
        onGameThread(() -> {
            client.room.connectToHost("client");
            client.room.join(client.player);
        });
        client.await(ConnectionEvent.class, ConnectionEvent.CONNECTION_ESTALISHED);
        // Conditions are taken only from a host the client already knows; its announcement may
        // still be on the way.
        for (int i = 0; i < 40 && client.events.size() < 2; i++) {
            // The loop ends once the client's log holds a second entry after its connection event,
            // trying at most 40 times 50 ms apart.
            onGameThread(() -> host.room.shareConditions(mission));
            Thread.sleep(50);
        }
        MatchConditions conditions = client.await(MatchConditions.class, null);
        // The client's copy carries the host's party 1 at node (2,2).
        Assert.assertEquals(1, conditions.getModel().getNode(2, 2).getParty());

        client.player.setParty(2);
        client.player.setModel(conditions.getModel());
        onGameThread(() -> {
            host.room.shareInfo(host.player);
            client.room.shareInfo(client.player);
        });
        // A fixed pause for both infos to arrive, since no callback reports them.
        Thread.sleep(300);
        // The fill changes only on the host after sharing, so the client still holds 0.5 and can
        // reach 0.8 only from the running match.
        world.getNode(2, 2).setFill(0.8f);
        onGameThread(() -> host.room.startMatch());
        client.await(String.class, "started true");

        // Up to 100 client updates of 0.05 s; the loop compares floats exactly while the assertion
        // allows 0.001.
        for (int i = 0; i < 100 && client.player.getModel().getNode(2, 2).getFill() != 0.8f; i++)
            onGameThread(() -> client.room.update(0.05f));
        Assert.assertEquals(0.8f, client.player.getModel().getNode(2, 2).getFill(), 0.001f);

        // The client's move reaches the host with the client's next broadcast.
        final INode target = client.player.getModel().getNode(2, 2);
        ((IControllableNode) client.player.getModel().getNode(3, 1)).activateLink((IControllableNode) target);
        // One update of 1.1 s is made on the client after its link is activated.
        onGameThread(() -> client.room.update(1.1f));
        IControllableNode hostNode = world.getNode(3, 1);
        // Up to 100 host updates of 0.05 s until the host's node (3,1) shows the same link.
        for (int i = 0; i < 100 && !hostNode.hasActiveLink(world.getNode(2, 2)); i++)
            onGameThread(() -> host.room.update(0.05f));
        Assert.assertTrue(hostNode.hasActiveLink(world.getNode(2, 2)));

        onGameThread(() -> host.room.disconnect());
        // The client must learn that the host left.
        client.await(ConnectionEvent.class, ConnectionEvent.CONNECTION_LOST);
    }

    /** Lets the sharing side tell its party until the watching side counts it as ready. */
    private static boolean shareInfoUntilReady(Side sharing, Side watching) throws InterruptedException {
        // The ready flags are indexed by party, so the sharing player's party must lie inside the
        // returned array; the info is resent up to 40 times 50 ms apart.
        for (int i = 0; i < 40 && !watching.room.getPartiesOfReadyPlayers()[sharing.player.getParty()]; i++) {
            onGameThread(() -> sharing.room.shareInfo(sharing.player));
            Thread.sleep(50);
        }
        return watching.room.getPartiesOfReadyPlayers()[sharing.player.getParty()];
    }

    @Test
    public void clientsThatLostTheHostKnowEachOtherAgainAfterReconnecting() throws Exception {
        HeadlessGdx.start();
        final Side host = new Side();
        final Side client = new Side();
        final Side other = new Side();
        // Party 3 is the index the first client checks in shareInfoUntilReady.
        other.player.setParty(3);
        // The second round reuses the same Sides after the host left, so it shows that
        // reconnecting works again.
        for (int round = 0; round < 2; round++) {
            // Cleared so that await cannot match the previous round's events.
            host.events.clear();
            onGameThread(() -> {
                host.room.startHosting("host");
                host.room.join(host.player);
            });
            host.await(ConnectionEvent.class, ConnectionEvent.CONNECTION_ESTALISHED);
            // The clients connect one after the other, each waiting for its own connection event.
            for (Side side : new Side[] {client, other}) {
                side.events.clear();
                onGameThread(() -> {
                    side.room.connectToHost("client");
                    side.room.join(side.player);
                });
                side.await(ConnectionEvent.class, ConnectionEvent.CONNECTION_ESTALISHED);
            }
            // The other client's join and info reach the first client through the host.
            Assert.assertTrue("round " + round, shareInfoUntilReady(other, client));
            onGameThread(() -> host.room.disconnect());
            client.await(ConnectionEvent.class, ConnectionEvent.CONNECTION_LOST);
            other.await(ConnectionEvent.class, ConnectionEvent.CONNECTION_LOST);
        }
    }

    @Test
    public void aRecycledMessageGoesOutWithoutTheDestinationAndClockOfItsLastUse() {
        HeadlessGdx.start();
        LocalHostCommunicationNetwork<Message> network = new LocalHostCommunicationNetwork<>(Message.class);
        Message sent = network.createMessage();
        sent.destination = "net-peer";
        sent.vectorClock = new VectorClock();
        // The pool hands the recycled instance back out, with both fields reset to null.
        network.recycleMessage(sent);
        Message next = network.createMessage();
        Assert.assertSame(sent, next);
        Assert.assertNull(next.destination);
        Assert.assertNull(next.vectorClock);
    }

    @Test
    public void aFormerHostThatJoinsAnotherHostLearnsWhenThatHostLeaves() throws Exception {
        HeadlessGdx.start();
        final Side first = new Side();
        final Side second = new Side();
        onGameThread(() -> first.room.startHosting("first"));
        first.await(ConnectionEvent.class, ConnectionEvent.CONNECTION_ESTALISHED);
        // The first room stops hosting before joining another host; its log is cleared so its
        // earlier connection event cannot satisfy the awaits below.
        onGameThread(() -> first.room.disconnect());
        first.events.clear();

        onGameThread(() -> second.room.startHosting("second"));
        second.await(ConnectionEvent.class, ConnectionEvent.CONNECTION_ESTALISHED);
        onGameThread(() -> first.room.connectToHost("first"));
        first.await(ConnectionEvent.class, ConnectionEvent.CONNECTION_ESTALISHED);
        onGameThread(() -> second.room.disconnect());
        // The former host, now a client, must receive the loss of the second host.
        first.await(ConnectionEvent.class, ConnectionEvent.CONNECTION_LOST);
    }
}
