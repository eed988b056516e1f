package de.dordavio.android.playservices;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.badlogic.gdx.backends.android.AndroidEventListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;

/**
 * Owns the GoogleApiClient for the Nearby Connections API and drives the standard connect /
 * resolve / error dialog flow.
 */
public class GamePlay
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, AndroidEventListener
{
    /**
     * Key under which the error code travels in the error dialog's arguments bundle.
     */
    private final static String DIALOG_ERROR = "dialog_error";
    /**
     * Shared by the resolution activity and the error dialog; onActivityResult acts only on this
     * code.
     */
    private final static int REQUEST_RESOLVE_ERROR = 1001;

    private FragmentActivity activity;
    private GoogleApiClient googleApiClient;
    private boolean isConnected = false;
    private boolean mResolvingError = false;
    /**
     * Set from onSaveInstanceState so that no resolution or dialog is started once the activity is
     * being torn down; cleared again in onStart.
     */
    private boolean goingDown;

    /**
     * Must run before every other method here, since they use googleApiClient without a null
     * check.
     */
    public void onCreate(final FragmentActivity activity)
    {
        this.activity = activity;

        goingDown = false;

        // This object is registered as both the connection and the failure callback.
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Nearby.CONNECTIONS_API)
                .build();

        // Connecting right away means onConnectionFailed may run before the activity is fully
        // shown.
        if(!googleApiClient.isConnected()) googleApiClient.connect();
    }

    /**
     * Pairs with onStop, which disconnects, so the client connects again whenever the activity
     * comes back.
     */
    public void onStart()
    {
        // back from the background without being recreated: dialogs may be shown again
        goingDown = false;
        if(!googleApiClient.isConnected()) googleApiClient.connect();
    }

    public void onStop()
    {
        // Leaves mResolvingError as it is, so a resolution still open while stopped keeps blocking
        // new ones.
        googleApiClient.disconnect();
    }

    // from AndroidEventListener: the answer of a resolution started in onConnectionFailed
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for other request codes are left alone.
        if(requestCode == REQUEST_RESOLVE_ERROR)
        {
            mResolvingError = false;
            // A cancelled or failed resolution does not reconnect; the next try comes with
            // onStart.
            if(resultCode == Activity.RESULT_OK) googleApiClient.connect();
        }
    }

    public void onSaveInstanceState()
    {
        goingDown = true;
    }

    public void onDestroy()
    {
        // also while still connecting, so the client lets go of its callbacks and the activity
        googleApiClient.disconnect();
    }

    // from GoogleApiClient.ConnectionCallbacks
    // --------------------------------------------------------------------------------------------
    @Override
    public void onConnected(@Nullable Bundle connectionHint)
    {
        isConnected = true;
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // Only this callback and onConnected change isConnected; disconnect() does not touch it.
        isConnected = false;
    }

    // from GoogleApiClient.OnConnectionFailedListener
    // --------------------------------------------------------------------------------------------
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result)
    {
        // mResolvingError stops a second resolution or dialog from opening while one is already
        // shown.
        if(!goingDown && !mResolvingError)
        {
            // With a resolution the system flow runs and answers through onActivityResult; without
            // one only a dialog is shown.
            if(result.hasResolution())
            {
                try
                {
                    // Set before the resolution starts, so a callback during the launch does not
                    // start another.
                    mResolvingError = true;
                    result.startResolutionForResult(activity, REQUEST_RESOLVE_ERROR);
                }
                catch(IntentSender.SendIntentException e)
                {
                    // The resolution intent could not be sent, so a plain reconnect is tried;
                    // mResolvingError stays true here.
                    googleApiClient.connect();
                }
            }
            else
            {
                showErrorDialog(result.getErrorCode());
                // Cleared again only through onDialogDismissed when the error dialog closes.
                mResolvingError = true;
            }
        }
    }

    /**
     * Passes this GamePlay so that closing the dialog clears mResolvingError again.
     */
    private void showErrorDialog(int errorCode)
    {
        ErrorDialogFragment dialogFragment = new GamePlay.ErrorDialogFragment(this);
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(activity.getSupportFragmentManager(), "errordialog");
    }

    /**
     * The non-default constructor is why the fragment lint check is suppressed; if the system
     * recreates the fragment it uses the no-arg constructor, and playServices stays null: the
     * GamePlay of the recreated activity is a new one that never saw this dialog.
     */
    @SuppressLint("ValidFragment")
    public static class ErrorDialogFragment extends DialogFragment
    {
        /**
         * Null when the system recreated the fragment, so a dismissal then reaches no GamePlay.
         */
        private GamePlay playServices;

        public ErrorDialogFragment()
        {
            super();
        }

        public ErrorDialogFragment(GamePlay playServices)
        {
            super();
            this.playServices = playServices;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // The error code goes through the arguments bundle, not a field, so the dialog can
            // read it in onCreateDialog.
            int errorCode = getArguments().getInt(DIALOG_ERROR);
            // Uses the same request code as the resolution, so an answer from this dialog also
            // ends up in onActivityResult.
            return GoogleApiAvailability.getInstance().getErrorDialog(this.getActivity(),
                    errorCode, REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            super.onDismiss(dialog);
            // The null check covers the fragment the system recreated with the no-arg constructor.
            if(playServices != null) playServices.onDialogDismissed();
        }
    }

    /**
     * Lets the next connection failure start a resolution or dialog again.
     */
    public void onDialogDismissed()
    {
        mResolvingError = false;
    }

    /**
     * Returns the client whether it is connected or not, and null before onCreate.
     */
    public GoogleApiClient getApiClient()
    {
        return googleApiClient;
    }
}
