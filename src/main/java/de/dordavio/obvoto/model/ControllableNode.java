/*
 * Models one hex-map cell owned by a party, with an integer troop count (intFill), a height and
 * directed links to its neighbours. A step runs in two phases: pushTroops sends shares of the
 * garrison along active links into each target's per-party deltaFill buffer and debits its own,
 * then receiveTroops folds the garrison into that buffer, fights out every party with pending
 * troops and writes back the winner as owner and fill. Because receiveTroops zeroes the buffer,
 * shares pushed into a node after its receiveTroops wait for its next call. The Link array also
 * serves gdx-ai pathfinding as its connections.
 */
package de.dordavio.obvoto.model;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.ai.pfa.indexed.IndexedNode;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ControllableNode extends Node implements IControllableNode, IndexedNode<ControllableNode> {

	/**
	 * Only set and returned here; nothing in this class reads it.
	 */
	private transient int island;

	/**
	 * Both lazy caches are built together from links by initializeLinkStructure on first use,
	 * mapping each neighbour to its Link, and are not rebuilt afterwards.
	 */
	private transient Set<IControllableNode> linkedNodes;
	private transient HashMap<IControllableNode, Link> nodeLinks;

	/**
	 * Per-party pending troops for the current step, indexed by party number with slot 0 for
	 * neutral, hence PARTIES_MAX_NUMBER + 1 entries. Incoming shares are added and this node's
	 * outgoing shares subtracted until receiveTroops settles and clears parties 1..N.
	 */
	private transient int deltaFill[] = new int[PARTIES_MAX_NUMBER + 1];
	/**
	 * Time spent owned but empty, summed from the deltaTime given to receiveTroops; once it passes
	 * DECAY_TIME the node reverts to neutral.
	 */
	private transient float decayTime = 0f;
	private static final float DECAY_TIME = 60f;
	/**
	 * Set whenever activateLink really changes a link, cleared at the end of merge and copy; while
	 * set, merge keeps this node's own links instead of taking the other node's.
	 */
	private transient boolean isLinksJustModified = false;

	private transient int li = 0;

	private ControllableNode() {
	}

	public ControllableNode(int x, int z, int index) {
		super(x, z, index);
	}

	/**
	 * Link activity is transient, so it is rebuilt from activeLinkTargets: every link is switched
	 * off, then the link to each listed target index is switched on. A neutral node ends with none
	 * active, because activateLink refuses activation while party is 0.
	 */
	@Override
	public void postDeserialize() {
		super.postDeserialize();
		clearAllLinks();

		if (activeLinkTargets != null) {
			for (int linkTarget : activeLinkTargets) {
				for (Link link : links) {
					if (link.getTargetIndex() == linkTarget) {
						activateLink(link, true);
						break;
					}
				}
			}
		}
	}

	@Override
	public boolean hasActiveLink(IControllableNode node) {
		for (Link link : links) {
			if (link.getToNode() == node && link.isActive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear search by target identity; returns null when node is not a neighbour.
	 */
	public Link getNodeLink(IControllableNode node) {
		for (Link link : links) {
			if (link.getToNode() == node) {
				return link;
			}
		}
		return null;
	}

	/**
	 * Does nothing when node is not a neighbour.
	 */
	@Override
	public void deactivateLink(IControllableNode node) {
		for (Link link : links) {
			if (link.getToNode() == node) {
				activateLink(link, false);
				break;
			}
		}
	}

	/**
	 * Only real state changes count. Deactivation always applies, but activation is refused while
	 * this node is neutral, so neutral nodes never gain active links. Activation refreshes the
	 * weight so pushTroops uses current heights.
	 */
	private void activateLink(Link link, boolean active) {
		if (link.isActive() != active) {
			if (!active || party != 0) {
				link.setActive(active);
				isLinksJustModified = true;
				if (active) {
					link.updateWeight();
				}
			}
		}
	}

	/**
	 * Builds both caches in one pass over links; callers check for null before relying on them.
	 */
	private void initializeLinkStructure() {
		linkedNodes = new HashSet<>();
		nodeLinks = new HashMap<>();
		for (Link link : links) {
			linkedNodes.add(link.getToNode());
			nodeLinks.put(link.getToNode(), link);
		}
	}

	/**
	 * Returns null for a node that is not a neighbour.
	 */
	@Override
	public IHandle getLinkHandle(IControllableNode node) {
		// assert we have the structure
		if (nodeLinks == null) {
			initializeLinkStructure();
		}
		return nodeLinks.get(node);
	}

	/**
	 * Returns the link even when activation was refused because this node is neutral, so a
	 * non-null result does not prove the link is active; null means there is no link to node.
	 */
	@Override
	public IHandle activateLink(IControllableNode node) {
		// assert we have the structure
		if (nodeLinks == null) {
			initializeLinkStructure();
		}
		Link link = nodeLinks.get(node);
		if (link == null) {
			return null;
		}
		activateLink(link, true);
		return link;
	}

	/**
	 * Only an owned node with troops pushes. Each active link's share is computed from the full
	 * intFill, not from what earlier links left, but every share is capped by the balance intFill
	 * + deltaFill[party] still held, so the garrison is not overdrawn.
	 */
	public void pushTroops() {
		if (intFill > 0 && party != 0) {
			// update state for active links
			for (Link link : links) {
				if (link.isActive()) {
					// Example: intFill 100 and weight 1 give 0.05 * 150 * 1 = 7.5, truncated to 7;
					// a downhill weight of 2 gives 15.
					float share = 0.05F * (intFill + 50) * link.getWeight();
                    // A weak link would otherwise truncate to 0 every step, so it moves at least
                    // one troop while the balance is positive.
                    if (share < 1.0F && intFill + deltaFill[party] > 0) {
                        share = 1.0F;
                    }
					int intShare = (int) share;
					if (intShare > intFill + deltaFill[party]) {
						intShare = intFill + deltaFill[party];
					}

					// prevent overcharging target
					int freeTargetCapacity = link.getToNode().getFreeCapacity(party);
					// Water targets report zero capacity, so even the minimum-one rule moves
					// nothing onto water.
					if (freeTargetCapacity < intShare) {
						intShare = freeTargetCapacity;
					}

					link.getToNode().addShare(intShare, party);
					// Debited here and credited at the target; receiveTroops later adds intFill to
					// this entry, so the net garrison is intFill minus everything sent.
					deltaFill[party] -= intShare;
				}
			}
		}
	}

	// returns free capacity for attacking party in enemy warfield
	private int getFreeCapacity(int enemyParty) {
		// For the owner, capacity counts the garrison plus pending change; for another party it
		// counts only that party's pending troops, so attackers are capped independently of the
		// defenders. Example: own intFill 30 with deltaFill -10 leaves FILL_MAX_VALUE - 20.
		if (intHeight < HEIGHT_GROUND_LEVEL || enemyParty == 0) {
			// No water or free nodes are conquerable
			return 0;
		}

		if (enemyParty == party) {
			return FILL_MAX_VALUE - (intFill + deltaFill[enemyParty]);
		}

		return FILL_MAX_VALUE - deltaFill[enemyParty];
	}

	/**
	 * Settles one step for this node: an owned source first gains 20 troops, the garrison joins
	 * the owner's pending troops capped at FILL_MAX_VALUE, and battle rounds repeat until no other
	 * party holds pending troops. battles counts those rounds for user feedback.
	 */
	public void receiveTroops(float deltaTime) {
		stepTime = System.nanoTime();
		if (isSource && party != 0) {
			intFill = intFill + 20;
		}
		deltaFill[party] += intFill;
		if (deltaFill[party] > FILL_MAX_VALUE) {
			deltaFill[party] = FILL_MAX_VALUE;
		}
		intFill = 0;

		// Set a user feedback flag
		boolean wasFree = party == 0 ? true : false;

		// reset battle count
		battles = 0;

		boolean battled;
		do {
			battled = false;

			int enemySize = 0;
			// Only parties 1..N can attack; slot 0 is never an enemy.
			for (int otherParty = 1; otherParty <= PARTIES_MAX_NUMBER; otherParty++) {
				if (otherParty != party && deltaFill[otherParty] > 0) {
					enemySize += 1;
				}
			}

			if (enemySize > 0) {
				battled = true;
				// Example: owner 90 against enemies of 20 and 50 gives defence 45 each; the 20 are
				// wiped (owner 70), then 45 are traded with the 50 (owner 25, enemy 5). The next
				// round has one enemy and defence 25, leaving the owner 20 and ending the loop.
				int defence = deltaFill[party] / enemySize;

				// battle for this round
				for (int enemy = 1; enemy <= PARTIES_MAX_NUMBER; enemy++) {
					if (enemy != party && deltaFill[enemy] > 0) {
						if (defence >= deltaFill[enemy]) {
							deltaFill[party] -= deltaFill[enemy];
							deltaFill[enemy] = 0;
						} else {
							deltaFill[party] -= defence;
							deltaFill[enemy] -= defence;
						}

						// make sure fights can end with one side wiping the other
						if (defence == 0 && deltaFill[party] > 0 && deltaFill[enemy] > 0) {
							// When the owner has fewer troops than there are enemies, integer
							// division makes defence 0 and nobody would lose anything, so the loop
							// would never end; trading one troop each guarantees progress.
							deltaFill[party] -= 1;
							deltaFill[enemy] -= 1;
						}
					}
				}

				// Defender is wiped out: the strongest remaining party takes over
				if (deltaFill[party] <= 0) {
					// The highest pending count takes over, ties going to the lower party number
					// because the comparison is strict. Links are dropped whenever ownership
					// changes, so the new owner starts with none.
					deltaFill[party] = 0;
					int newFill = 0;
					for (int candidate = 1; candidate <= PARTIES_MAX_NUMBER; candidate++) {
						if (deltaFill[candidate] > newFill) {
							newFill = deltaFill[candidate];

							if (party != candidate) {
								clearAllLinks();
							}
							setParty(candidate);

						}
					}
				}
			}

			if (battled) {
				battles += 1;
			}

		} while (battled);

		// Reset user feedback flag to only notify user of actual captures and losses,
		// not of internal battles.
		if (wasFree && battles > 0) {
			// A free node captured without resistance still ran one round; that round is not
			// reported.
			battles -= 1;
		}

		// After the battle ==================================

		int newFill = 0;
		// Repeats the strongest-party pick for the settled result and clears parties 1..N for the
		// next step; if every entry is zero, party stays as it was and fill becomes 0.
		for (int candidate = 1; candidate <= PARTIES_MAX_NUMBER; candidate++) {
			if (deltaFill[candidate] > newFill) {
				newFill = deltaFill[candidate];
				setParty(candidate);
			}
			deltaFill[candidate] = 0;
		}
		intFill = newFill;
		// Any remaining troops reset the decay timer.
		if (intFill > 0) {
			// only count decay, if node is empty
			decayTime = 0;
		} else if (party != 0) {
			decayTime += deltaTime;
			// Example: an owned empty node turns neutral on the first call where the summed
			// deltaTime exceeds 60.
			if (decayTime > DECAY_TIME) {
				// empty node decays to neutral
				clearAllLinks();
				setParty(0);
			}
		}
	}

	/**
	 * Shares for party 0 are dropped.
	 */
	private void addShare(int share, int shareParty) {
		if (shareParty != 0) {
			deltaFill[shareParty] += share;
		}
	}

	@Override
	public void setSource(boolean source) {
		isSource = source;
	}

	@Override
	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	@Override
	public void clearAllLinks() {
		for (Link link : links) {
			activateLink(link, false);
		}
	}

	/**
	 * Reads the four bytes as one big-endian int, then cuts fill, height, party, source flag and
	 * six link bits out with the C_* masks and shifts. Party is set before links are applied, so a
	 * neutral state activates no links; a height change also refreshes link weights in both
	 * directions.
	 */
	@Override
	public void applyCompactState(byte[] compactState) {
		int data = 0;
		data = (data | (compactState[0] & BYTE_MASK)) << Byte.SIZE;
		data = (data | (compactState[1] & BYTE_MASK)) << Byte.SIZE;
		data = (data | (compactState[2] & BYTE_MASK)) << Byte.SIZE;
		data = (data | (compactState[3] & BYTE_MASK));

		intFill = (data & C_FILL_MASK) >> C_FILL_SHIFT;

		int oldHeight = intHeight;
		intHeight = (data & C_HEIGHT_MASK) >> C_HEIGHT_SHIFT;

		setParty((data & C_PARTY_MASK) >> C_PARTY_SHIFT);
		isSource = (data & C_SOURCE_MASK) != 0;

		int linksData = (data & C_LINKS_MASK) >> C_LINKS_SHIFT;
		// Link bits are read lowest first, so bit 0 belongs to direction 5 and bit 5 to direction
		// 0.
		for (int i = 5; i >= 0; i--) {
			boolean active = (linksData & 0b00000001) != 0;
			int dx = Coord.directionIndexToAxialX(i);
			int dz = Coord.directionIndexToAxialZ(i);
			for (Link link : links) {
				if (link.getDx() == dx && link.getDz() == dz) {
					activateLink(link, active);
					break;
				}
			}
			linksData = linksData >> 1;
		}

		if (oldHeight != intHeight) {
			updateLinkWeights();
		}
	}

	/**
	 * Records stepTime as the last time the party held this node; party 0 records nothing.
	 */
	@Override
	public void setParty(int party) {
		if (party > 0) {
			lastTimeWithParty[party - 1] = stepTime;
		}
		this.party = party;
	}

	@Override
	public void setHeight(float height) {
		if (height < -1) {
			height = -1.0f;
		}
		if (height > 1) {
			height = 1.0f;
		}
		// Clamps to [-1, 1] and maps linearly, so 0 lands on HEIGHT_GROUND_LEVEL and each end lies
		// HEIGHT_MAX_VALUE / 2 away from it.
		intHeight = (int) (((HEIGHT_MAX_VALUE * height) / 2) + HEIGHT_GROUND_LEVEL);
		updateLinkWeights();
	}

	/**
	 * Refuses and leaves height unchanged when the result would pass HEIGHT_MAX_VALUE; lower
	 * refuses below 0 the same way.
	 */
	@Override
	public boolean raise(int n) {
		if (intHeight + n > HEIGHT_MAX_VALUE) {
			return false;
		}
		intHeight += n;
		updateLinkWeights();
		return true;
	}

	@Override
	public boolean lower(int n) {
		if (intHeight - n < 0) {
			return false;
		}
		intHeight -= n;
		updateLinkWeights();
		return true;
	}

	/**
	 * A weight depends on the heights at both ends, so the neighbours' links pointing back here
	 * are refreshed too.
	 */
	private void updateLinkWeights() {
		// Update all weights related to node
		for (Link link : links) {
			link.updateWeight();

			// also update links from targets to this node
			Array<ILink> linksFromTarget = link.getTarget().getLinks();
			for (ILink linkFromTarget : linksFromTarget) {
				if (linkFromTarget.getTarget() == this) {
					((Link) linkFromTarget).updateWeight();
				}
			}
		}
	}

	@Override
	public void setFill(float fill) {
		// Truncates toward zero without clamping.
		intFill = (int) (FILL_MAX_VALUE * fill);
	}

	/**
	 * Combines another node's state into this one. Water here is left alone; a flooded source
	 * brings its height, and if that turns this node to water it is emptied, neutralised and loses
	 * its source flag. Same owners average their fills; different owners subtract, the larger side
	 * keeps or takes ownership, and a taker also adopts the other's links. Example: own 0.6
	 * against a foreign 0.2 keeps this party at 0.4; reversed, the other party gets 0.4.
	 */
	public void merge(INode otherNode, int forParty, int fromParty, boolean[] perPartyIsForSmallerFrom) {
		float sourceHeight = otherNode.getHeight();
		float targetHeight = getHeight();
		if (targetHeight < 0) {
			// don't update for water nodes
			return;
		}

		if (sourceHeight < 0) {
			// source node was flooded
			setHeight(sourceHeight);
			if (isWater()) {
				setFill(0);
				clearAllLinks();
				setParty(0);

				// unset source node
				setSource(false);

				// end here for mixing, as there nothing will change
				return;
			}
		}

		if (otherNode.isSource()) {
			// source tags can't be reverted
			setSource(true);
		}

		float sourceFill = otherNode.getFill();
		float targetFill = getFill();

		boolean linksApplied = false;
		if (party == otherNode.getParty()) {
			setFill((sourceFill + targetFill) / 2);
		} else {
			if (targetFill >= sourceFill) {
				setFill(targetFill - sourceFill);
			} else {
				setParty(otherNode.getParty());
				setFill(sourceFill - targetFill);
				applyLinksFromOtherNode(otherNode);
				linksApplied = true;
			}
		}
		// Links are merged only when owners match and no link changed here since the last merge or
		// copy. When this node's owner is forParty its links are kept; when it is fromParty the
		// other's links are taken; for any other owner, or when both parties are equal, the
		// per-party flag decides.
		if (!linksApplied && party == otherNode.getParty() && !isLinksJustModified) {
            // Set/merge links from other node
            if (forParty == fromParty) {
                if (perPartyIsForSmallerFrom[party]) {
                    applyLinksFromOtherNode(otherNode);
                }
            } else {
                if (forParty == party) {
                    // NOP here to not clear own links set for this particular party
                }
                if (fromParty == party) {
                    applyLinksFromOtherNode(otherNode);
                }
                if (forParty != party && fromParty != party) {
                    // Only pick up links if enabled
                    if (perPartyIsForSmallerFrom[party]) {
                        applyLinksFromOtherNode(otherNode);
                    }
                }
            }
		}
		// Closes the window that isLinksJustModified tracks.
		isLinksJustModified = false;
	}

	/**
	 * Order matters: setHeight refreshes weights first, and party is set before links so
	 * activation is not refused for a formerly neutral node.
	 */
	public void copy(INode otherNode) {
		setHeight(otherNode.getHeight());
		setSource(otherNode.isSource());
		setParty(otherNode.getParty());
		setFill(otherNode.getFill());
		applyLinksFromOtherNode(otherNode);
		isLinksJustModified = false;
	}

	/**
	 * Matches links by axial direction, not by target identity, so the other node may belong to a
	 * different model; directions missing on either side are skipped. otherNode must be a Node.
	 */
	private void applyLinksFromOtherNode(INode otherNode) {
		// take over the active state of the links from other node
		Node node = (Node) otherNode;

		for (Link otherNodeLink : node.links) {
			int dx = otherNodeLink.getDx();
			int dz = otherNodeLink.getDz();
			for (Link myLink :  links) {
				if (myLink.getDx() == dx && myLink.getDz() == dz) {
					activateLink(myLink, otherNodeLink.isActive());
					break;
				}
			}
		}
	}

	@Override
	public void setIsland(int island) {
		this.island = island;
	}

	@Override
	public int getIsland() {
		return island;
	}

	@Override
	public Set<IControllableNode> getLinkedNodes() {
		// Builds the caches on first use and returns the cached set itself.
		if (linkedNodes == null) {
			initializeLinkStructure();
		}
		return linkedNodes;
	}

	@Override
	public int getIndex() {
		return index;
	}

	/**
	 * Reinterprets the Link array as connections without copying; valid because every Link is a
	 * Connection<ControllableNode>.
	 */
	@Override
	public Array<Connection<ControllableNode>> getConnections() {
		@SuppressWarnings("unchecked")
		Array<Connection<ControllableNode>> connections =
		(Array<Connection<ControllableNode>>) (Array<?>) links;
		return connections;
	}

	@Override
	public String toString() {
		return "{" + x + ", " + z + ": party " + party + ", fill " + intFill + ", height " + intHeight + ", source "
				+ isSource + "}";
	}

}
