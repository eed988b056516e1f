/*
 * Checks MissionLoader on headless libgdx. The bundled tutorial missions have to load with
 * descriptions, win conditions, robot strategies and worlds whose parties own nodes. Missing
 * folders and slots have to load as null. A robot, and worlds with parties, sources, links and
 * compression, have to come back unchanged after saving. INTERNAL mode is used with paths such as
 * missions/tutorial; LOCAL mode with paths relative to the working directory.
 */
package de.dordavio.obvoto.missions;

import com.google.gson.Gson;

import de.dordavio.obvoto.HeadlessGdx;
import de.dordavio.obvoto.ai.AiConditions;
import de.dordavio.obvoto.ai.HuntSourceStrategy;
import de.dordavio.obvoto.ai.RunAwayStrategy;
import de.dordavio.obvoto.model.ControllableNode;
import de.dordavio.obvoto.model.LocalModel;
import de.dordavio.obvoto.model.ModelContainer;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MissionLoaderTest {
    /**
     * Relative to the working directory. Slots 1 and 2 are written anew on each run.
     */
    private static final String SAVE_PATH = "../target/test-saves";

    @Before
    public void startGdx() {
        // libgdx starts headless before each test, since the loader and models are used without a
        // window.
        HeadlessGdx.start();
    }

    @Test
    public void tutorialMissionsLoadWithGoalRobotsAndWorld() {
        MissionLoader loader = new MissionLoader(MissionLoader.Mode.INTERNAL);
        Content content = loader.loadContent("missions/tutorial");

        // At least two tutorial entries. Each one needs an English description, a mission with a
        // win condition and robot strategies, and a world.
        Assert.assertTrue(content.getEntries().length >= 2);
        for (Entry entry : content.getEntries()) {
            Assert.assertFalse(entry.description.getDescriptionForLocale("en").isEmpty());
            Mission mission = loader.loadMission(entry.path, entry.missionFile);
            Assert.assertNotNull(mission.getWinCondition());
            for (MissionRobot robot : mission.getRobots())
                Assert.assertNotNull(robot.getAiCondition().getStrategy());
            LocalModel world = loader.loadModelContainer(entry.path, entry.modelFile).getModel();
            // Every party named by the mission has to own at least one node in the mission's
            // world.
            for (int party : mission.getParties())
                Assert.assertFalse(world.getNodesForParty(party).isEmpty());
        }
    }

    @Test
    public void missingMissionFolderGivesNoContent() {
        // A missing folder loads as null rather than throwing, in both modes.
        Assert.assertNull(new MissionLoader(MissionLoader.Mode.INTERNAL).loadContent("missions/none"));
        Assert.assertNull(new MissionLoader(MissionLoader.Mode.LOCAL).loadContent("../target"));
    }

    @Test
    public void robotSavedAgainAfterAStrategyChangeLoadsWithTheNewStrategy() {
        AiConditions conditions = new AiConditions(500, 1000, AiConditions.Modes.ALL_NODES);
        conditions.setStrategy(new HuntSourceStrategy());
        MissionRobot robot = new MissionRobot(2, conditions);
        Gson gson = new Gson();
        // The robot is prepared and serialized once with HuntSourceStrategy, then prepared again
        // after switching to RunAwayStrategy. The saved form has to follow the second
        // preSerialize, not keep what the first stored.
        robot.preSerialize();
        gson.toJson(robot);
        conditions.setStrategy(new RunAwayStrategy());
        robot.preSerialize();

        MissionRobot loaded = gson.fromJson(gson.toJson(robot), MissionRobot.class);
        // postDeserialize is called after fromJson before the strategy is read back.
        loaded.postDeserialize();

        Assert.assertTrue(loaded.getAiCondition().getStrategy() instanceof RunAwayStrategy);
    }

    @Test
    public void savedWorldLoadsBackWithPartiesSourcesAndLinks() {
        // A 4 by 3 world; node (1, 1) gets height, party 2, fill, source, and an active link to
        // its first linked node.
        LocalModel model = new LocalModel(4, 3);
        ControllableNode node = model.getNode(1, 1);
        node.setHeight(0.5f);
        node.setParty(2);
        node.setFill(0.5f);
        node.setSource(true);
        ControllableNode target = (ControllableNode) node.getLinkedNodes().iterator().next();
        node.activateLink(target);
        ModelContainer container = new ModelContainer();
        container.setModel(model);
        MissionLoader loader = new MissionLoader(MissionLoader.Mode.LOCAL);

        // The save reports success through its boolean result.
        Assert.assertTrue(loader.saveModelContainer(container, SAVE_PATH, "slot_1.json", false));
        LocalModel loaded = loader.loadModelContainer(SAVE_PATH, "slot_1.json").getModel();

        ControllableNode loadedNode = loaded.getNode(1, 1);
        Assert.assertEquals(2, loadedNode.getParty());
        Assert.assertEquals(0.5f, loadedNode.getFill(), 0f);
        Assert.assertEquals(node.getHeight(), loadedNode.getHeight(), 0f);
        Assert.assertTrue(loadedNode.isSource());
        // target.getIndex() / 3 and % 3 turn the target's index back into getNode coordinates,
        // with 3 the world's second dimension; index 7 gives (2, 1).
        Assert.assertTrue(loadedNode.hasActiveLink(loaded.getNode(target.getIndex() / 3, target.getIndex() % 3)));
        // Party 2 has exactly one source node after loading.
        Assert.assertEquals(1, loaded.getSourceNodesFromList(loaded.getNodesForParty(2)).size());
    }

    @Test
    public void worldSavedCompressedOverAPlainSaveLoadsBack() {
        ModelContainer container = new ModelContainer();
        container.setModel(new LocalModel(4, 3));
        MissionLoader loader = new MissionLoader(MissionLoader.Mode.LOCAL);
        // A plain save to slot 2, then a changed world saved compressed over the same file. The
        // load has to read the compressed form and see party 3 at (1, 1).
        Assert.assertTrue(loader.saveModelContainer(container, SAVE_PATH, "slot_2.json", false));
        LocalModel model = new LocalModel(4, 3);
        model.getNode(1, 1).setParty(3);
        container.setModel(model);

        Assert.assertTrue(loader.saveModelContainer(container, SAVE_PATH, "slot_2.json", true));

        Assert.assertEquals(3, loader.loadModelContainer(SAVE_PATH, "slot_2.json").getModel().getNode(1, 1).getParty());
    }

    @Test
    public void missingSlotLoadsNothing() {
        // A slot file that does not exist loads as null.
        Assert.assertNull(new MissionLoader(MissionLoader.Mode.LOCAL).loadModelContainer("../target", "slot_9.json"));
    }
}
