/*
 * Shows a help dialog whose HTML text is filled with the app name and version and whose links can
 * be tapped; its single OK button just closes it.
 */
package de.dordavio.obvoto.game.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

public class HelpFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Tag used by e.g. {@link android.app.FragmentManager} when transactions
     * are created with this fragment.
     */
    public static final String FRAGMENT_TAG = "helpfragment_8005c205-b393-4fcf-8836-1bfca116fa8d";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(R.string.ui_help_title);


        // The help resource string is a format pattern taking the app name first and the version
        // second.
        String helpText = String.format(getResources().getString(R.string.ui_help_message),
                getText(R.string.app_name), getText(R.string.app_version_name));

        TextView message = new TextView(getActivity());
        message.setText(Html.fromHtml("" + helpText));
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Padding is given in pixels, unlike the text size above, which is in scale-independent
        // pixels.
        message.setPadding(18, 18, 18, 18);
        // Without LinkMovementMethod, links in the HTML would be shown but would not respond to
        // taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        ViewGroup.LayoutParams paramsMessage = new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        message.setLayoutParams(paramsMessage);

        alertDialogBuilder.setView(message);

        // Passing this fragment as listener routes the button press to onClick below.
        alertDialogBuilder.setPositiveButton(R.string.ui_ok, this);

        return alertDialogBuilder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Nothing to do, the dialog simply closes
    }
}
