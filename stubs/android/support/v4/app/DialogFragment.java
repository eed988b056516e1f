/* Stand-in for the Android support library (not available from a package registry). */
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that shows a dialog while it is started and leaves when the dialog is dismissed.
 */
public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
    private Dialog dialog;
    private boolean dismissed;

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commit();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (!dismissed) {
            dismissed = true;
            // Removes the fragment at once, without a transaction, unlike the library, which
            // commits a removal.
            getActivity().getSupportFragmentManager().remove(this, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialog = onCreateDialog(savedInstanceState);
        dialog.setOnDismissListener(this);
        return null;
    }

    @Override
    public void onStart() {
        dialog.show();
    }

    @Override
    public void onStop() {
        dialog.hide();
    }

    @Override
    public void onDestroyView() {
        dismissed = true;
        dialog.dismiss();
        dialog = null;
    }
}
