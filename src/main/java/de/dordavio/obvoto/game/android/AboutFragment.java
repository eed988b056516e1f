/*
 * Shows an about dialog whose HTML message is a format string filled with the app's name and
 * version, with tappable links and an OK button that only closes it.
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

public class AboutFragment extends DialogFragment implements DialogInterface.OnClickListener {
	
	public static final String FRAGMENT_TAG = "aboutfragment_2ac41d87-5505-4ee6-8955-66e40c88f849";

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.ui_about_title);
		// The format must expect the name first and then the version. A third placeholder would
		// make String.format throw for a missing argument.
		String format = getResources().getString(R.string.ui_about_message);
		String message = String.format(format, getText(R.string.app_name), getText(R.string.app_version_name));
		TextView view = new TextView(getActivity());
		view.setText(Html.fromHtml("" + message));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		view.setPadding(18,18,18,18);
		// LinkMovementMethod makes the links in the HTML text respond to taps.
		view.setMovementMethod(LinkMovementMethod.getInstance());
		ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lps);
		builder.setView(view);
		// Passing this routes the OK press to onClick, which does nothing; AlertDialog closes
		// itself after a button press.
		builder.setPositiveButton(R.string.ui_ok, this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing as of now
	}

}
