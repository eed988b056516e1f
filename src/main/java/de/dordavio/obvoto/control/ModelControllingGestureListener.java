/*
 * Turns gestures on the hex field into changes to model nodes: each screen point is unprojected
 * through the viewport and mapped to the nearest comb, whose node is acted on. touchDown arms a
 * pan only on a node of the owning party, and the next pan onto a different linked node toggles
 * that single link and reports the move to the focus listener. Taps select, link, unlink or
 * recolour nodes depending on the held modifier, and long presses toggle source state on desktop.
 */
package de.dordavio.obvoto.control;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.Viewport;

import de.dordavio.obvoto.model.Coord;
import de.dordavio.obvoto.model.IControllableNode;
import de.dordavio.obvoto.model.IModel;
import de.dordavio.obvoto.ui.Comb;
import de.dordavio.obvoto.ui.Field;

import java.util.Set;

public class ModelControllingGestureListener extends GestureDetector.GestureAdapter {
    /**
     * With the <= check, a press is accepted while the count is 0 through 5, so six presses in
     * all.
     */
    private static final int MAX_LONG_PRESS_COUNT = 5;
    private int longPressCount = 0;
    private Field field;
    private IModel model;
    private IKeyboardInterface keyboardInterface;
    private IControllableNode lastSelectedNode;
    /**
     * Set by touchDown and cleared after the first pan that reaches another node, so one pan
     * changes at most one link.
     */
    private Comb panStartComb;
    private IControllableNode panStartNode;
    private final Viewport viewport;
    private IFocusChangeListener focusChangeListener;

    public ModelControllingGestureListener(Field field, IModel model, final Viewport viewport) {
        this.field = field;
        this.model = model;
        this.viewport = viewport;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        // Returning false lets later processors in the multiplexer handle right-button presses.
        if (button == Input.Buttons.RIGHT) return false; // right button does not start a pan

        panStartComb = findComb(x, y);
        panStartNode = (IControllableNode) panStartComb.getNode();

        int panStartNodeParty = panStartNode.getParty();
        int modelOwningPartyId = model.getOwningParty();

        // only a non-neutral node of the owning party can start a pan
        boolean panStartNodeControllableByPlayer = panStartNodeParty != 0 && panStartNodeParty == modelOwningPartyId;

        if (!panStartNodeControllableByPlayer) { // ignore if start not controllable
            panStartComb = null;
            panStartNode = null;
        }

        return true;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        if (panStartNode == null) return false;

        Comb currentPanComb = findComb(x, y);
        IControllableNode currentPanNode = (IControllableNode) currentPanComb.getNode();
        // Moving inside the start comb keeps the pan armed; the first different node ends it,
        // whether or not the two nodes are linked.
        if (currentPanNode != null && currentPanNode != panStartNode) {
            if (panStartNode.getLinkedNodes().contains(currentPanNode)) {
                if (panStartNode.hasActiveLink(currentPanNode)) {
                    panStartNode.deactivateLink(currentPanNode);
                } else {
                    // Activating this direction drops the opposite one, so afterwards the link
                    // between the two nodes points one way only.
                    panStartNode.activateLink(currentPanNode);
                    if (currentPanNode.hasActiveLink(panStartNode)) currentPanNode.deactivateLink(panStartNode);
                    // The focus moves by the world offset between the two combs.
                    focusChangeListener.shift(
                            currentPanComb.getPosX() - panStartComb.getPosX(),
                            currentPanComb.getPosY() - panStartComb.getPosY());
                }
            }
            panStartNode = null; // don't do more than one link on pan
        }

        return true;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        IControllableNode node = findNode(x, y);
        if (count == 1) {
            if (keyboardInterface.isShiftPressed()) { //change party
                // Cycles parties from 1 to 8: 0 becomes 1, 3 becomes 4, and 8 wraps to 1.
                node.setParty(node.getParty() % 8 + 1);
            } else if (keyboardInterface.isControlPressed()) { //select
                // Only one node stays selected; control-tapping the already selected node keeps it
                // selected.
                node.setSelected(true);
                if (lastSelectedNode != null && node != lastSelectedNode) {
                    lastSelectedNode.setSelected(false);
                }
                lastSelectedNode = node;
            } else if (lastSelectedNode != null) { //link
                // With a node selected, the distance from the tapped node to it picks the action.
                int axialDistance = Coord.axialDistance(
                        node.getX(), node.getZ(),
                        lastSelectedNode.getX(), lastSelectedNode.getZ());

                // Tapping the selected node itself clears all of its links and keeps it selected.
                if (axialDistance == 0) { // unlink all
                    lastSelectedNode.clearAllLinks();
                }

                if (axialDistance == 1 && !lastSelectedNode.isWater()) { // activate or deactivate link
                    if (lastSelectedNode.hasActiveLink(node)) lastSelectedNode.deactivateLink(node);
                    else lastSelectedNode.activateLink(node);
                }

                // Tapping farther away drops the selection, so plain taps do nothing until a
                // control-tap selects a node again.
                if (axialDistance > 1 && lastSelectedNode != null) { // deselect last node
                    lastSelectedNode.setSelected(false);
                    lastSelectedNode = null;
                }
            }
        } else if (count == 2) { //link all own neighbors towards this node and drop the reverse links
            // Only neighbours owned by the model's party are redirected; neighbours of other
            // parties keep their links.
            Set<IControllableNode> neighbors = node.getLinkedNodes();
            for (IControllableNode target : neighbors) {
                if (target.getParty() == this.model.getOwningParty()) {
                    target.activateLink(node);
                    if(node.hasActiveLink(target)) {
                        node.deactivateLink(target);
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean longPress(float x, float y) {
        IControllableNode node = findNode(x, y);
        // A neutral node, or a model whose owning party is 0, passes whatever the other party is.
        boolean partyMatches = node.getParty() == 0 ||
                model.getOwningParty() == 0 ||
                node.getParty() == model.getOwningParty();
        if (partyMatches && longPressCount <= MAX_LONG_PRESS_COUNT) {
            // The count rises on every platform but only desktop toggles, so presses elsewhere
            // still use up the limit.
            longPressCount++;
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                node.setSource(!node.isSource()); //toggle between source and non-source
            }
        }
        return true;
    }

    private IControllableNode findNode(float x, float y) {
        return (IControllableNode) findComb(x, y).getNode();
    }

    private Comb findComb(float x, float y) {
        Vector3 position = this.viewport.unproject(new Vector3(x, y, 0.0f));
        return this.field.nearestComb((int) position.x, (int) position.y);  // safe to lose precision as it is only about nearest neighbor
    }

    /**
     * Must be set before any single tap, which reads the modifier state.
     */
    public void setKeyboardInterface(IKeyboardInterface keyboardInterface) {
        this.keyboardInterface = keyboardInterface;
    }

    /**
     * Must be set before a pan activates a link, which calls shift on it.
     */
    public void setFocusChangeListener(IFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }
}
