/*
 * Holds one picker row's icon, name, info text and checkbox views for reuse.
 */
package net.evvotec.sync.ui.filepicker;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class FileRowHolder {
    ImageView icon;
    TextView nameView;
    TextView infoView;
    CheckBox checkBox;
}
