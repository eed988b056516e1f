/*
 * Lets the user edit the local player's name through the PlayerAccountDatabase singleton. The
 * field starts with the current name, or empty when that name is the default. On OK an empty field
 * falls back to the default, the name is set and the database is synced.
 */
package de.dordavio.obvoto.game.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import de.dordavio.obvoto.game.PlayerAccount;
import de.dordavio.obvoto.game.PlayerAccountDatabase;

public class PlayerProfileFragment extends DialogFragment implements DialogInterface.OnClickListener{

    public static final String FRAGMENT_TAG = "playerprofilefragment_9ec01958-e3be-481d-a581-c0c84dc44f1a";
    /**
     * Created anew in each onCreateDialog and read in onClick, so onClick depends on the dialog
     * having been built first.
     */
    private EditText editText;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        editText = new EditText(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.ui_profile_title);
        builder.setMessage(R.string.ui_profile_message);

        String name;
        PlayerAccount playerAccount = PlayerAccountDatabase.getInstance().getLocalPlayerAccount();
        name = playerAccount.getPlayerInfo().getName();
        editText.setText(name);
        // The default name is shown as an empty field, and onClick turns an empty field back into
        // the default, so leaving the field empty keeps the default name.
        if (PlayerAccountDatabase.DEFAULT_LOCAL_PLAYER_NAME.equals(name)) {
            editText.setText("");
        }

        builder.setView(editText);

        builder.setPositiveButton(R.string.ui_ok, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlayerAccount playerAccount = PlayerAccountDatabase.getInstance().getLocalPlayerAccount();
        String name = editText.getText().toString();
        // Only an exactly empty entry counts as empty; a name made only of spaces is stored as
        // typed.
        if ("".equals(name)) {
            name = PlayerAccountDatabase.DEFAULT_LOCAL_PLAYER_NAME;
        }
        playerAccount.getPlayerInfo().setName(name);
        // Both migrate and synch run after the new name is set, so they work with the updated
        // player info.
        playerAccount.getPlayerInfo().migrate();
        PlayerAccountDatabase.getInstance().synch();
    }

}
