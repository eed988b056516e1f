/*
 * Stand-in for libGDX's Android fragment application: libGDX's Android renderer cannot run
 * without GL, so this fragment renders nothing (the desktop start renders the game). It gives the
 * game Gdx.app, Gdx.files (the apk's assets and the app's files folder) and preferences (the
 * activity's SharedPreferences), handing on to gdx-backend-android's AndroidFiles and
 * AndroidPreferences; runnables run on the main looper.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Clipboard;

import java.util.ArrayList;

/**
 * A fragment that is the libGDX application of the game it hosts.
 */
public class AndroidFragmentApplication extends Fragment implements Application {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<AndroidEventListener> androidEventListeners = new ArrayList<>();
    private ApplicationListener listener;
    private ApplicationLogger applicationLogger = new AndroidApplicationLogger();
    private int logLevel = LOG_INFO;
    private Files files;
    private View view;
    private boolean useImmersiveMode;

    /**
     * The activity holding this fragment; exit() ends it.
     */
    public interface Callbacks {
        void exit();
    }

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        // The listener is only stored: nothing here calls its create, resize or render, unlike
        // libGDX, where the GL view drives those calls.
        this.listener = listener;
        useImmersiveMode = config.useImmersiveMode;
        files = new AndroidFiles(getResources().getAssets(), getActivity().getFilesDir().getAbsolutePath());
        Gdx.app = this;
        Gdx.files = files;
        // A plain black View stands in for libGDX's GL surface view, and only Gdx.app and
        // Gdx.files are set; Gdx.graphics, Gdx.input and the others are not set here.
        view = new View(getActivity());
        view.setBackgroundColor(0xFF000000);
        return view;
    }

    public void useImmersiveMode(boolean use) {
        if (use && useImmersiveMode && view != null) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void runOnUiThread(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    public void addAndroidEventListener(AndroidEventListener listener) {
        androidEventListeners.add(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (AndroidEventListener androidEventListener : androidEventListeners) {
            androidEventListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public ApplicationListener getApplicationListener() {
        return listener;
    }

    @Override
    public Graphics getGraphics() {
        // Graphics, audio, input, net and clipboard are all null in this stub, unlike libGDX,
        // which returns its Android implementations of each.
        return null;
    }

    @Override
    public Audio getAudio() {
        return null;
    }

    @Override
    public Input getInput() {
        return null;
    }

    @Override
    public Files getFiles() {
        return files;
    }

    @Override
    public Net getNet() {
        return null;
    }

    @Override
    public void log(String tag, String message) {
        if (logLevel >= LOG_INFO) applicationLogger.log(tag, message);
    }

    @Override
    public void log(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_INFO) applicationLogger.log(tag, message, exception);
    }

    @Override
    public void error(String tag, String message) {
        if (logLevel >= LOG_ERROR) applicationLogger.error(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_ERROR) applicationLogger.error(tag, message, exception);
    }

    @Override
    public void debug(String tag, String message) {
        if (logLevel >= LOG_DEBUG) applicationLogger.debug(tag, message);
    }

    @Override
    public void debug(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_DEBUG) applicationLogger.debug(tag, message, exception);
    }

    @Override
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public void setApplicationLogger(ApplicationLogger applicationLogger) {
        this.applicationLogger = applicationLogger;
    }

    @Override
    public ApplicationLogger getApplicationLogger() {
        return applicationLogger;
    }

    @Override
    public ApplicationType getType() {
        return ApplicationType.Android;
    }

    @Override
    public int getVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public long getJavaHeap() {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    @Override
    public long getNativeHeap() {
        return android.os.Debug.getNativeHeapAllocatedSize();
    }

    @Override
    public Preferences getPreferences(String name) {
        return new AndroidPreferences(getActivity().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    @Override
    public Clipboard getClipboard() {
        return null;
    }

    @Override
    public void postRunnable(Runnable runnable) {
        // The runnable goes to the main looper here, unlike libGDX, which queues it to run on the
        // render thread before the next frame.
        handler.post(runnable);
    }

    @Override
    public void exit() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((Callbacks) getActivity()).exit();
            }
        });
    }

    /**
     * Nothing is rendered here, so there are no render lifecycle events to pass on.
     */
    @Override
    public void addLifecycleListener(LifecycleListener listener) {
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener) {
    }
}
