/*
 * Permission callback that runs the main activity's menu action for the option fixed at
 * construction once permission is granted, keeping ToastPermissionCallback's denial handling.
 */
package net.evvotec.sync.ui;

import android.content.Context;

import permission.ToastPermissionCallback;

final class MainDialogTask extends ToastPermissionCallback {
    final MainActivity activity;
    final int option;

    MainDialogTask(MainActivity activity, Context context, int option) {
        super(context);
        this.activity = activity;
        this.option = option;
    }

    @Override
    public void onPermissionGranted() {
        MainActivity.handleMenuAction(activity, option);
    }
}
