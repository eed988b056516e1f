package de.dordavio.android.playservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * A dialog listing named entries, each with a value; tapping entry i reports which = i to the
 * listener. show() may be called again and then shows the current list.
 */
public class MyListDialog {
    private final Activity activity;
    private final AlertDialog.Builder builder;
    private final DialogInterface.OnClickListener listener;
    private final ArrayList<String> keys = new ArrayList<>();
    private final ArrayList<String> values = new ArrayList<>();
    private AlertDialog dialog;

    public MyListDialog(Activity activity, AlertDialog.Builder builder, DialogInterface.OnClickListener listener) {
        this.activity = activity;
        this.builder = builder;
        this.listener = listener;
    }

    /**
     * An entry whose value is listed already is not added again.
     */
    public void addItem(String key, String value) {
        // Duplicates are found by value with equals; the same key may still appear twice.
        if (!values.contains(value)) {
            keys.add(key);
            values.add(value);
        }
    }

    /**
     * The index is the position shown by the last show(), so it stays valid only while the list is
     * unchanged.
     */
    public String getItemKey(int index) {
        return keys.get(index);
    }

    public String getItemValue(int index) {
        return values.get(index);
    }

    /**
     * Nothing happens when the value is absent; values are unique, so at most one entry goes.
     */
    public void removeItemByValue(String value) {
        int index = values.indexOf(value);
        if (index >= 0) {
            keys.remove(index);
            values.remove(index);
        }
    }

    /**
     * Any open dialog is dismissed first, so only one is ever shown; the builder is reused and the
     * new items replace the old ones.
     */
    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Only the keys are shown; values stay for lookup through getItemValue.
                dialog = builder.setItems(keys.toArray(new String[0]), listener).create();
                dialog.show();
            }
        });
    }

    /**
     * Does nothing when no dialog is open.
     */
    public void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}
