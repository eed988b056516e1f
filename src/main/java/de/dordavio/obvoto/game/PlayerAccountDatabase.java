/*
 * Keeps known player accounts in memory and persists them as a JSON array in a local file. The
 * single instance loads the file on first access. Lookups for the local player or a remote id
 * return a stored account, or else create, add and save a new one. Robot accounts are built fresh
 * each time and never stored. Saving writes a temporary file first, then rotates it into place and
 * keeps the previous file as a backup.
 */
package de.dordavio.obvoto.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import de.dordavio.obvoto.ui.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class PlayerAccountDatabase {
    public static final String DB_FILE_NAME = "de.dordavio.obvoto.game.accountDatabase.txt";
    public static final String DB_FILE_NAME_BAK = DB_FILE_NAME + ".bak";
    public static final String DB_FILE_NAME_TMP = DB_FILE_NAME + ".tmp";
    /**
     * Resolved once when the class initializes, using the message text in effect at that moment.
     */
    public static final String DEFAULT_LOCAL_PLAYER_NAME = Messages.getInstance().getString("player.default.local");
    private final static String TAG = PlayerAccount.class.getSimpleName();
    private static PlayerAccountDatabase instance = null;
    /**
     * Holds the loaded accounts followed by any created since. Lookups scan it linearly.
     */
    private Collection<PlayerAccount> playerAccounts = new ArrayList<PlayerAccount>();
    private PlayerAccount localPlayerAccount;
    // loaded successfully and it now reflects the disk
    private boolean isLoaded;

    private PlayerAccountDatabase() {
        load();
    }

    public static PlayerAccountDatabase getInstance() {
        // Created lazily on the first call, which also reads the file through the constructor.
        if (instance == null) {
            instance = new PlayerAccountDatabase();
        }
        return instance;
    }

    private void load() {
        Gson gson = new Gson();
        FileHandle dbFileHandle = Gdx.files.local(DB_FILE_NAME);
        if (dbFileHandle.exists()) {
            // Streams the array one account at a time instead of parsing the whole file at once.
            JsonReader reader = new JsonReader(dbFileHandle.reader("UTF-8"));
            try {
                reader.beginArray();
                while (reader.hasNext()) {
                    PlayerAccount oneAccount = gson.fromJson(reader, PlayerAccount.class);
                    playerAccounts.add(oneAccount);
                }
                reader.endArray();
                // Set only after the closing bracket is read. A read error leaves it false, which
                // makes later unforced saves refuse to write, though accounts read before the
                // error stay in the list.
                isLoaded = true;
            } catch (IOException e) {
                Gdx.app.error(TAG, "error loading account database:");
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(reader);
            }
        } else {
            Gdx.app.log(TAG, "account database does not yet exist");
            // A missing file counts as loaded, so the first save can create it.
            isLoaded = true;
        }
    }

    private void save(final boolean force) {
        // The force flag lets account creation write even after a failed load. Synch does not
        // force.
        if (isLoaded || force) {
            Gson gson = new Gson();
            FileHandle dbFileHandleTmp = Gdx.files.local(DB_FILE_NAME_TMP);
            if (dbFileHandleTmp.exists()) {
                // Removes a leftover temp file from an earlier save.
                dbFileHandleTmp.delete();
            }
            JsonWriter writer = new JsonWriter(dbFileHandleTmp.writer(false, "UTF-8"));
            writer.setIndent("  ");
            try {
                writer.beginArray();
                for (PlayerAccount oneAccount : playerAccounts) {
                    gson.toJson(oneAccount, PlayerAccount.class, writer);
                }
                writer.endArray();
                // Closed before the renames, so the temp file is complete on disk when it becomes
                // the database.
                writer.close();

                FileHandle dbFileHandle = Gdx.files.local(DB_FILE_NAME);
                FileHandle dbFileHandleBak = Gdx.files.local(DB_FILE_NAME_BAK);
                // Rotation order: the old backup is deleted, the current file becomes the backup,
                // and the temp file becomes the current file. An exception before this point
                // leaves the existing database file untouched.
                if (dbFileHandleBak.exists()) {
                    dbFileHandleBak.delete();
                }
                if (dbFileHandle.exists()) {
                    dbFileHandle.moveTo(dbFileHandleBak);
                }
                dbFileHandleTmp.moveTo(dbFileHandle);
            } catch (IOException e) {
                // Only the writer is closed here. The partial temp file stays until the next save
                // deletes it.
                StreamUtils.closeQuietly(writer);
                Gdx.app.error(TAG, "error saving account database, original database not modified:");
                e.printStackTrace();
            }
        }else{
            Gdx.app.error(TAG, "database was not loaded, so will not overwrite it");
        }
    }

    public PlayerAccount getLocalPlayerAccount() {
        // The result is cached after the first lookup, so later calls skip the scan.
        if (localPlayerAccount == null) {
            for (PlayerAccount account : playerAccounts) {
                if (account.isLocalPlayer()) {
                    localPlayerAccount = account;
                    break;
                }
            }
        }
        // When no flagged account exists, a new one with a random id is created and saved with
        // force, so it is written even if loading failed.
        if (localPlayerAccount == null) {
            localPlayerAccount = createLocalPlayerAccount();
        }
        return localPlayerAccount;
    }

    public PlayerAccount getRemotePlayerAccount(PlayerId id) {
        PlayerAccount remotePlayerAccount = null;
        for (PlayerAccount account : playerAccounts) {
            // Matches by UUID through PlayerId.equals.
            if (account.getPlayerId().equals(id)) {
                remotePlayerAccount = account;
                break;
            }
        }
        if (remotePlayerAccount == null) {
            // An unknown id gets a new account under that id, stored and saved at once.
            remotePlayerAccount = createRemotePlayerAccount(id);
        }
        return remotePlayerAccount;
    }

    public PlayerAccount getLocalRobotAccount() {
        // Each call returns a new account with a new random id. Robots are never added to the list
        // or saved.
        return createLocalRobotAccount();
    }

    public PlayerAccount getRemoteRobotAccount(PlayerId id) {
        return createRemoteRobotAccount(id);
    }

    private PlayerAccount createLocalPlayerAccount() {
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.setName(DEFAULT_LOCAL_PLAYER_NAME);
        PlayerAccount account = new PlayerAccount(new PlayerId(), playerInfo);
        account.setLocalPlayer();
        playerAccounts.add(account);
        save(true);
        return account;
    }

    private PlayerAccount createRemotePlayerAccount(PlayerId id) {
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.setName(Messages.getInstance().getString("player.default.remote"));
        PlayerAccount account = new PlayerAccount(id, playerInfo);
        playerAccounts.add(account);
        save(true);
        return account;
    }

    private PlayerAccount createLocalRobotAccount() {
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.setRobot(true);
        playerInfo.setName(Messages.getInstance().getString("player.default.robot"));
        return new PlayerAccount(new PlayerId(), playerInfo);
    }

    private PlayerAccount createRemoteRobotAccount(PlayerId id) {
        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.setRobot(true);
        playerInfo.setName(Messages.getInstance().getString("player.default.remoterobot"));
        return new PlayerAccount(id, playerInfo);
    }

    public void synch() {
        // The save is unforced, so nothing is written if loading failed.
        save(false);
    }
}
