/*
 * Turns taps, long presses and pans on the map into edits of the model's nodes, and handles the
 * edit control's buttons. Every screen point is unprojected through the viewport and snapped to
 * the field's nearest comb, whose node is the one edited. The toggled tool decides what a single
 * tap does. The selected nodes are what the control's tap buttons change together. A pan from one
 * node onto a linked neighbour toggles the link between them, and raise, lower, source, party and
 * link edits mark the model dirty through the edit control.
 */
package de.dordavio.obvoto.control;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.Viewport;

import de.dordavio.obvoto.model.IControllableNode;
import de.dordavio.obvoto.model.IModel;
import de.dordavio.obvoto.ui.Comb;
import de.dordavio.obvoto.ui.Field;
import de.dordavio.obvoto.ui.IEditControl;

import java.util.HashSet;

public class ModelEditingGestureListener extends GestureDetector.GestureAdapter implements
		IEditControlListener {
	private final Viewport viewport;
	private final IEditControl editControl;
	/**
	 * Kept in step with each node's own selected flag, so every add or remove here is paired with
	 * setSelected.
	 */
	private final HashSet<IControllableNode> selectedNodes;
	private IControllableNode lastTappedNode;
	private IEditControl.Controls activeControl;
	/**
	 * True from a long press until the next long press or deselectAll; while true, taps add or
	 * remove single nodes instead of replacing the selection.
	 */
	private boolean inSelectionMode;
	private IKeyboardInterface keyboardInterface;
	/**
	 * Remembered because longPress receives no button and acts only for the left one.
	 */
	private int lastTouchDownButton;
	private Comb panStartComb;
	private IControllableNode panStartNode;
	private Field field;
	/**
	 * Patterns alternate wait and vibrate times in milliseconds: the start pattern buzzes once for
	 * 100 ms, the end pattern twice with a 100 ms gap.
	 */
	private long endSelectionVibratePattern[] = { 0, 100, 100, 100 };
	private long startSelectionVibratePattern[] = { 0, 100 };

	public ModelEditingGestureListener(IEditControl editControl, Field field, IModel model, Viewport viewport) {
		this.field = field;
		this.viewport = viewport;
		this.editControl = editControl;
		this.selectedNodes = new HashSet<IControllableNode>();
		// Routes the edit control's button taps and toggles to controlTapped and controlToggled.
		editControl.register(this);
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		lastTouchDownButton = button;
		if (button == Buttons.RIGHT) {
			// Right-button touches are left unclaimed so other listeners can handle them.
			return false;
		}
		panStartComb = findComb(x, y);
		panStartNode = (IControllableNode)panStartComb.getNode();
		return true;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		// No start node, or this pan already used its link change: leave the pan to other
		// listeners.
		if (panStartNode == null)
			return false;
		Comb currentPanComb = findComb(x, y);
		IControllableNode currentPanNode = (IControllableNode)currentPanComb.getNode();
		if (currentPanNode != null && currentPanNode != panStartNode) {
			// Reaching a node that isn't linked to the start node changes nothing but still ends
			// this pan's link step.
			if (panStartNode.getLinkedNodes().contains(currentPanNode)) {
				if (panStartNode.hasActiveLink(currentPanNode)) {
					panStartNode.deactivateLink(currentPanNode);
					setDirty();
				} else {
					// Turning a link on flags the model dirty when the link came on (a neutral
					// node's stays off) or the reverse link had to be switched off.
					panStartNode.activateLink(currentPanNode);
					// if reverse link was active, turn it off
					if (currentPanNode.hasActiveLink(panStartNode)) {
						currentPanNode.deactivateLink(panStartNode);
						setDirty();
					} else if (panStartNode.hasActiveLink(currentPanNode)) {
						setDirty();
					}
				}
			}
			panStartNode = null; // only one link change per pan
		}
		return true;
	}

	private void setDirty() {
		editControl.setDirty();
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		IControllableNode node = findNode(x, y);
		// Only single taps edit; other counts just refresh the last tapped node and button states.
		if (count == 1) {
			if (activeControl == null)
				return true;
			if (activeControl == IEditControl.Controls.SELECT) {
				// In multi-selection a tap flips membership: with {A,B}, tapping B gives {A} and
				// tapping C gives {A,B,C}.
				if (inSelectionMode) {
					if (selectedNodes.contains(node)) {
						node.setSelected(false);
						selectedNodes.remove(node);
					} else {
						node.setSelected(true);
						selectedNodes.add(node);
					}
				} else {
					// Read before deselectAll clears the flag: with {A,B}, tapping B leaves
					// nothing selected, tapping C leaves {C}.
					boolean nodeWasSelected = node.isSelected();
					deselectAll();
					if (!nodeWasSelected) {
						node.setSelected(true);
						selectedNodes.add(node);
					}
				}
			} else {
				switch (activeControl) {
				case RAISE:
					node.raise(1);
					setDirty();
					break;
				case LOWER:
					node.lower(1);
					setDirty();
					break;
				case SOURCE:
					node.setSource(!node.isSource());
					setDirty();
					break;
				case PARTY:
					toggleParty(node);
					setDirty();
				default:
				}
			}
		}
		lastTappedNode = node;
		enableSelectionBasedTaps();
		return true;
	}

	private void deselectAll() {
		for (IControllableNode selectedNode : selectedNodes) {
			selectedNode.setSelected(false);
		}
		selectedNodes.clear();
		inSelectionMode = false;
	}

	@Override
	public boolean longPress(float x, float y) {
		if (lastTouchDownButton == Buttons.LEFT) {
			IControllableNode node = findNode(x, y);
			// A second left long press ends multi-selection but keeps the nodes chosen so far.
			if (inSelectionMode) {
				Gdx.input.vibrate(endSelectionVibratePattern, -1);
				inSelectionMode = false;
			} else {
				// The first one adds the pressed node and starts multi-selection, whatever tool is
				// active.
				node.setSelected(true);
				selectedNodes.add(node);
				inSelectionMode = true;
				Gdx.input.vibrate(startSelectionVibratePattern, -1);
			}
			enableSelectionBasedTaps();
			return true;
		} else {
			return false;
		}
	}

	private IControllableNode findNode(float x, float y) {
		return (IControllableNode)findComb(x, y).getNode();
	}

	private Comb findComb(float x, float y) {
		// Screen coordinates become world coordinates, truncated to ints for nearestComb.
		Vector3 position = viewport.unproject(new Vector3(x, y, 0));
		return field.nearestComb((int)position.x, (int)position.y);
	}

    public void setKeyboardInterface(IKeyboardInterface keyboardInterface) {
        this.keyboardInterface = keyboardInterface;
    }

	@Override
	public void controlTapped(IEditControl.Controls control) {
		// Tap buttons act on every selected node and mark the model dirty only when at least one
		// node was changed; SAVE and HOME go straight to the edit control.
		switch (control) {
		case RAISE:
			if (!selectedNodes.isEmpty()) {
				for (IControllableNode selectedNode : selectedNodes) {
					selectedNode.raise(1);
				}
				setDirty();
			}
			break;
		case LOWER:
			if (!selectedNodes.isEmpty()) {
				for (IControllableNode selectedNode : selectedNodes) {
					selectedNode.lower(1);
				}
				setDirty();
			}
			break;
		case SOURCE:
			if (!selectedNodes.isEmpty()) {
				for (IControllableNode selectedNode : selectedNodes) {
					selectedNode.setSource(!selectedNode.isSource());
				}
				setDirty();
			}
			break;
		case PARTY:
			if (!selectedNodes.isEmpty()) {
				for (IControllableNode selectedNode : selectedNodes) {
					toggleParty(selectedNode);
				}
				setDirty();
			}
			break;
		case SAVE:
			editControl.save();
			break;
		case HOME:
			editControl.home();
			break;
		}
		enableSelectionBasedTaps();
	}

	private void toggleParty(IControllableNode node) {
		// Cycles party 0 to 8 and back: 8 becomes (8+1)%9 = 0 and gets zero fill, any other value
		// gets full fill.
		node.setParty((node.getParty() + 1) % 9);
		if (node.getParty() > 0)
			node.setFill(1.0f);
		else
			node.setFill(0.0f);
	}

	@Override
	public void controlToggled(IEditControl.Controls control, boolean state) {
		if (state) {
			// Keeps one tool on: turning a new one on switches the previous toggle off in the edit
			// control.
			if (activeControl != null && activeControl != control) {
				editControl.setToggle(activeControl, false);
			}
			activeControl = control;
		} else {
			activeControl = null;
		}
		// Any toggle change drops the selection and multi-selection mode.
		deselectAll();
		enableSelectionBasedTaps();
	}

	private void enableSelectionBasedTaps() {
		// SOURCE and PARTY taps are enabled only while SELECT is on and at least one node is
		// selected.
		if (activeControl == IEditControl.Controls.SELECT
				&& !selectedNodes.isEmpty()) {
			editControl.enableTap(IEditControl.Controls.SOURCE, true);
			editControl.enableTap(IEditControl.Controls.PARTY, true);
		} else {
			editControl.enableTap(IEditControl.Controls.SOURCE, false);
			editControl.enableTap(IEditControl.Controls.PARTY, false);
		}
	}
}
