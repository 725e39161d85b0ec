/*
 * Carries changes of cached structure elements from the static notify methods to subclasses by
 * local broadcast. Each sender packs a path, plus one element or a list, into an Intent under its
 * own action. register subscribes the receiver to all four actions, and unregister ends delivery.
 * onReceive unpacks the extras and dispatches to the abstract hooks.
 */
package net.evvotec.sync.util.broadcasts;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import app.sync.model.SyncItem;

/**
 * Broadcasts changes of cached structure elements. Single-element events are filtered through
 * isTracked; a replaced folder listing always goes through.
 */
public abstract class StrucutreElementChangeReceiver extends BaseBroadcastReceiver {
    /**
     * The action strings link the senders, register and onReceive; a value changed in one place
     * alone stops that event from arriving.
     */
    private static final String ACTION_ELEMENT_REMOVED = "net.evvotec.sync.action.structure_element.removed";
    private static final String ACTION_ELEMENT_REPLACED = "net.evvotec.sync.action.structure_element.replaced";
    private static final String ACTION_OFFLINE_MARK_CHANGED = "net.evvotec.sync.action.structure_element.offline_mark";
    private static final String ACTION_STRUCTURE_REPLACED = "net.evvotec.sync.action.structure_element.structure_replaced";
    /**
     * Extra keys read back in onReceive; EXTRA_ELEMENT holds one SyncItem, EXTRA_ELEMENTS the
     * whole listing.
     */
    private static final String EXTRA_PATH = "extra_path";
    private static final String EXTRA_ELEMENT = "extra_element";
    private static final String EXTRA_ELEMENTS = "extra_elements";

    public static void notifyElementRemoved(String path) {
        Intent intent = new Intent(ACTION_ELEMENT_REMOVED);
        intent.putExtra(EXTRA_PATH, path);
        BaseBroadcastReceiver.sendLocalBroadcast(intent);
    }

    public static void notifyElementReplaced(String path, SyncItem element) {
        Intent intent = new Intent(ACTION_ELEMENT_REPLACED);
        intent.putExtra(EXTRA_PATH, path);
        // The element travels as a Serializable extra, which is how onReceive reads it back with
        // getSerializableExtra.
        intent.putExtra(EXTRA_ELEMENT, element);
        BaseBroadcastReceiver.sendLocalBroadcast(intent);
    }

    /**
     * Same extras as notifyElementReplaced; only the action differs, so onReceive calls
     * onElementChanged instead of onElementAdded.
     */
    public static void notifyOfflineMarkChanged(String path, SyncItem element) {
        Intent intent = new Intent(ACTION_OFFLINE_MARK_CHANGED);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_ELEMENT, element);
        BaseBroadcastReceiver.sendLocalBroadcast(intent);
    }

    public static void notifyStructureReplaced(String path, ArrayList<SyncItem> elements) {
        Intent intent = new Intent(ACTION_STRUCTURE_REPLACED);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_ELEMENTS, elements);
        BaseBroadcastReceiver.sendLocalBroadcast(intent);
    }

    /**
     * Registers for all four actions at once; events sent before this call are not received.
     */
    public final void register(Context context) {
        registerActions(context, ACTION_ELEMENT_REMOVED, ACTION_ELEMENT_REPLACED, ACTION_OFFLINE_MARK_CHANGED, ACTION_STRUCTURE_REPLACED);
    }

    public final void unregister(Context context) {
        // A null context skips unregistering, and the receiver stays registered.
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // A null intent or an intent without an action is dropped before any extra is read.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        // Listing replacements are dispatched before the isTracked check, so the subclass gets
        // them for every path; the list is null if the extra is missing.
        if (ACTION_STRUCTURE_REPLACED.equals(action)) {
            onListChanged((ArrayList) intent.getSerializableExtra(EXTRA_ELEMENTS));
            return;
        }
        // Every single-element event passes through isTracked with its path, for example a removal
        // of an untracked path never reaches onCleared.
        if (!isTracked(intent.getStringExtra(EXTRA_PATH))) {
            return;
        }
        switch (action) {
            case ACTION_ELEMENT_REMOVED:
                onCleared();
                break;
            case ACTION_ELEMENT_REPLACED:
                onElementAdded((SyncItem) intent.getSerializableExtra(EXTRA_ELEMENT));
                break;
            case ACTION_OFFLINE_MARK_CHANGED:
                onElementChanged((SyncItem) intent.getSerializableExtra(EXTRA_ELEMENT));
                break;
            default:
                break;
        }
    }

    /**
     * Whether single-element events for this path concern the receiver.
     */
    protected abstract boolean isTracked(String path);

    /**
     * A tracked element was removed.
     */
    protected abstract void onCleared();

    /**
     * A tracked element was written again.
     */
    protected abstract void onElementAdded(SyncItem element);

    /**
     * The offline mark of a tracked element changed.
     */
    protected abstract void onElementChanged(SyncItem element);

    /**
     * A folder listing was replaced by these elements.
     */
    protected abstract void onListChanged(ArrayList elements);
}
