/*
 * Shows a one-button dialog with an HTML news message, formatted with the app name and version and
 * with tappable links. Pressing OK only dismisses it.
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

public class NewsFragment extends DialogFragment implements DialogInterface.OnClickListener{

    public static final String FRAGMENT_TAG = "newsfragment_c172ae27-de92-4da6-b02a-1d7a1f1f16f1";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.ui_news_title);

        // The news resource is a format string filled with the app name and the version name, then
        // rendered as HTML.
        String message = String.format(getResources().getString(R.string.ui_news_message), getText(R.string.app_name), getText(R.string.app_version_name));
        TextView messageView = new TextView(getActivity());
        messageView.setText(Html.fromHtml(""+message));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        messageView.setPadding(18, 18, 18, 18);
        // Lets taps on links in the rendered HTML open them.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        builder.setView(messageView);
        builder.setPositiveButton(R.string.ui_ok, this);

        return builder.create();
    }

    /**
     * AlertDialog dismisses itself after a button press, so nothing else has to happen here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
