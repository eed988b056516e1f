/*
 * Lets the player pick one of a grid of save slots to save the current model to or load a model
 * from. Column 0 holds a back button at the top and a delete toggle at the bottom. Each slot shows
 * a free or filled checkbox depending on whether its file exists. Saving and loading run on a new
 * thread, and the result is posted back to the libGDX render thread before the UI is updated and
 * the listener is told. Back reports a cancelled save as a failure and a cancelled load as a null
 * model.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import de.dordavio.obvoto.missions.MissionLoader;
import de.dordavio.obvoto.model.LocalModel;
import de.dordavio.obvoto.model.ModelContainer;

public class SaveLoadModelScreen extends OverlayActorScreen {
	private static final String SAVE_PATH = "savedgames";

	private final static String TAG = SaveLoadModelScreen.class.getSimpleName();

	private LocalModel modelToSave;
	private final MissionLoader missionLoader;
	private final ISaveLoadListener myListener;
	private final Mode operationMode;
	private boolean deleteIsActive;
	private final ClickListener[][] slots;
	public enum Mode {
		SAVE, LOAD
	};

	public String toString() {
		return TAG + ": [" + operationMode + "]";
	}
	
	public SaveLoadModelScreen(LocalModel model, MissionLoader loader, ISaveLoadListener listener, Mode mode) {
		// An 8 by 4 grid with spacing 5; column 0 is reserved for the two controls, leaving 7 by 4
		// = 28 slots.
		super(8, 4, 5);
		this.modelToSave = model;
		this.missionLoader = loader;
		this.myListener = listener;
		this.operationMode = mode;
		this.slots = new ClickListener[this.hTiles][this.vTiles];
		for (int x = 1; x < this.hTiles; x++) {
			for (int y = 0; y < this.vTiles; y++) {
				slots[x][y] = new Slot(x, y);
			}
		}
		this.slots[0][this.vTiles - 1] = new Return(0, this.vTiles - 1);
		this.slots[0][0] = new Delete(0, 0);
		// slot[0][0]: switch for delete/overwrite mode
		// slot[0][this.vTiles-1]: back
	}

	private class Slot extends ClickListener implements ISaveLoadListener {
		private final String name;

		private final Actor freeControl;
		private final Actor filledControl;

		public Slot(int x, int y) {
			// File names number slots row by row: x 3, y 2 gives slot_19.json. Numbers 0, 8, 16
			// and 24 never occur, since column 0 holds no slots.
			this.name = "slot_" + (hTiles * y + x) + ".json";
			// background for transparent icons
			addControl(x, y, 1, 1, 0, false, Constants.WHITE_TRANSPARENT_BACKGROUND, null);
			this.freeControl = addControl(x, y, "icons/Unchecked-Checkbox-96.png", this);
			this.filledControl = addControl(x, y, "icons/Checked-Checkbox-96.png", this);
			this.setState();
		}

		private void setState() {
			// check if file for this slot exists, adapt view
			boolean exists = missionLoader.modelPathExists(SAVE_PATH, this.name);
			if (exists) {
				this.freeControl.setVisible(false);
				this.filledControl.setVisible(true);
			} else {
				this.freeControl.setVisible(true);
				this.filledControl.setVisible(false);
			}
		}

		@Override
		public void clicked(InputEvent event, float x, float y) {
			/*
			 * Saves into a free slot or loads from a filled slot, depending on
			 * the operation mode; deletes a filled slot while delete is active
			 */
			event.stop();
			// Saving needs a free slot, save mode and delete switched off. The progress report is
			// switched on before the thread starts and off again in saveWasCompleted.
			if (event.getTarget() == this.freeControl && operationMode == Mode.SAVE && !deleteIsActive) {
				myListener.reportProgress(true);
				final ModelContainer modelContainer = new ModelContainer();
				modelContainer.setModel(modelToSave);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						final boolean result = missionLoader.saveModelContainer(modelContainer, SAVE_PATH, Slot.this.name, false);
						// The result is handed back via postRunnable, so actors and the listener
						// are only touched on the render thread.
						Gdx.app.postRunnable(new Runnable() {
							public void run() {
								// send Success report to Screen
								Slot.this.saveWasCompleted(result);
							}
						});

					}
				});
				thread.start();
			}
			if (event.getTarget() == this.filledControl && operationMode == Mode.LOAD && !deleteIsActive) {
				myListener.reportProgress(true);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						final ModelContainer modelContainer = missionLoader.loadModelContainer(SAVE_PATH, Slot.this.name);
						Gdx.app.postRunnable(new Runnable() {
							public void run() {
								if (modelContainer != null) {
									LocalModel model = modelContainer.getModel();
									// send loaded model to the listener
									Slot.this.loadWasCompleted(model);
								} else {
									// send failed report to Screen
									Slot.this.loadWasCompleted(null);
								}
							}
						});
					}
				});
				thread.start();
			}
			// Delete works in either mode, runs synchronously, and refreshes the icons from the
			// file system afterwards.
			if (event.getTarget() == this.filledControl && deleteIsActive) {
				missionLoader.deleteModelContainer(SAVE_PATH, this.name);
				this.setState();
			}
		}

		@Override
		public void saveWasCompleted(boolean result) {
			// Only a successful save flips the icon to filled; the listener gets the result either
			// way.
			if (result) {
				this.freeControl.setVisible(false);
				this.filledControl.setVisible(true);
			}
			myListener.reportProgress(false);
			myListener.saveWasCompleted(result);
		}

		@Override
		public void loadWasCompleted(LocalModel model) {
			myListener.reportProgress(false);
			myListener.loadWasCompleted(model);
		}

		@Override
		public void reportProgress(boolean active) {
			// nothing to do
		}

	}

	private class Return extends ClickListener {

		public Return(int x, int y) {
			// background for transparent icon
			addControl(x, y, 1, 1, 0, false, Constants.WHITE_TRANSPARENT_BACKGROUND, null);
			addControl(x, y, 1, 1, 1, false, Constants.WHITE_TRANSPARENT_BACKGROUND, null);
			addControl(x, y, 1, 1, 10, false, "icons/Back-96.png", this);
		}

		@Override
		public void clicked(InputEvent event, float x, float y) {
			event.stop();
			// Cancelling is reported through the same callbacks as a failed save or a failed load.
			switch (operationMode) {
			case SAVE:
				myListener.saveWasCompleted(false);
				break;
			case LOAD:
				myListener.loadWasCompleted(null);
				break;
			}
		}

	}

	private class Delete extends ClickListener {
		private final Actor white;

		public Delete(int x, int y) {
			// background for transparent icon
			addControl(x, 0, 1, 1, 0, false, Constants.WHITE_TRANSPARENT_BACKGROUND, null);
			// The white background doubles as the delete state: it is visible exactly while delete
			// is active, and clicking it or the icon toggles it.
			this.white = addControl(x, y, 1, 1, 5, false, Constants.WHITE_BACKGROUND, this);
			this.white.setVisible(false);
			addControl(x, y, 1, 1, 10, false, "icons/Delete-96.png", this);
		}

		@Override
		public void clicked(InputEvent event, float x, float y) {
			event.stop();
			this.white.setVisible(!this.white.isVisible());
			deleteIsActive = this.white.isVisible();
		}
	}

}
