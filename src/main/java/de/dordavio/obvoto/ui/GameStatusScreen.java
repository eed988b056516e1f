/*
 * Rebuilds a text overlay on every update call from the player's model statistics and the room's
 * player lists, unless the show-overlay preference is off. The screen registers for changes to
 * that preference in the constructor and unregisters in dispose, so toggling the setting takes
 * effect on the next update. The goal line and the winners are set from outside through setGoal
 * and setWinners.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.Gdx;

import de.dordavio.obvoto.game.Player;
import de.dordavio.obvoto.game.Room;
import de.dordavio.obvoto.game.Settings;
import de.dordavio.obvoto.model.INode;
import de.dordavio.obvoto.model.IUpdatingModel;
import de.dordavio.obvoto.model.PartyInfo;

// gets all information over the game and shows it on the screen
public class GameStatusScreen extends OverlayTextScreen implements Settings.ISettingsChangeListener {

	private Room room;
	private Player player;

	private boolean showMe;
	private Player[] winners;
	private String goal = "";

	public GameStatusScreen( Room room, Player player ) {
		this.room = room;
		this.player = player;

		applySettings();
		Settings.getInstance().registerListenerForKey( this, Settings.PREF_SHOW_OVERLAY );
	}

	@Override
	public void	dispose() {
		Settings.getInstance().unregisterListener( this );
		super.dispose();
	}

	/**
	 * Rows are cleared first, so with the overlay off nothing stays on screen. Layout: goal at row
	 * 0, row 1 blank, one row per used party from row 2, a blank row, then the active-players
	 * heading and its entries.
	 */
	public void update( float deltaTime ) {
		clear();
		if ( !showMe )
		    return;
		int row = 0;
		setRow( row, goal);
		row += 2;
		IUpdatingModel model = player.getModel();
		if( model != null ) {
			PartyInfo [] partyInfoArray = model.getStatistics();
			// Party indices run from 1 to PARTIES_MAX_NUMBER inclusive, so index 0 is skipped and
			// the statistics array needs PARTIES_MAX_NUMBER + 1 entries.
			for ( int i = 1; i <= INode.PARTIES_MAX_NUMBER; i++ ) {
				if ( !partyInfoArray[ i ].isUsed() )
					continue;
				setRow( row, partyInfoArray[ i ].description() );
				row++;
			}
			row++;
		}


		setRow( row, Messages.getInstance().getString( "statusActivePlayers" ) );
		row++;
		Player[] remotePlayer = room.getActivePlayers();
		if ( remotePlayer != null && remotePlayer.length > 0 ) {
			for ( Player aRemotePlayer : remotePlayer ) {
				setRow( row, aRemotePlayer.description() );
				++row;
			}
		}

		// The waiting section, with its blank separator row and heading, appears only when at
		// least one player is waiting.
		remotePlayer = room.getWaitingRemotePlayers();
		if ( remotePlayer != null && remotePlayer.length > 0 ) {
			setRow( row, "" );
			row++;
			setRow( row, Messages.getInstance().getString( "statusWaitingPlayers" ) );
			row++;
			for ( Player aRemotePlayer : remotePlayer ) {
				setRow( row, aRemotePlayer.description() );
				++row;
			}
		}
		if ( winners != null ) {
			// Each winner is preceded by an empty row.
			for ( Player winner : winners ) {
				row++;
				setRow( row, winner.description() + " " + Messages.getInstance().getString("statusHasWon"));
			}
		}

		// The frame rate always goes last, after one empty row.
		row++;
		setRow( row, Gdx.graphics.getFramesPerSecond() + " FPS" );
	}

	public void setWinners( Player[] winners ) { this.winners = winners; }

	public void setGoal( String string ) {
		// The localized goal prefix is looked up once here, not on every update.
		this.goal = Messages.getInstance().getString( "statusGoal" ) + " " + string;
	}

	@Override public void settingsChanged() {
		applySettings();
	}

	private void applySettings() {

		this.showMe = Settings.getInstance().getStatePreference( Settings.PREF_SHOW_OVERLAY );
	}
}
