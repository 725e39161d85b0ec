/*
 * Plain holder for the child views of one structure row, looked up once at inflation and stored as
 * the row's tag so StructureListAdapter can reuse them.
 */
package app.ui.lists;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class StructureViewHolder {
    View selectableLayout;
    LinearLayout foregroundLayout;
    ImageView icon;
    TextView nameView;
    TextView infoView;
    View optionsButton;
    TextView cancelDownloadButton;
    ImageButton cancelUploadButton;
    ImageView favouriteMark;
    View dividerTop;
    ProgressBar uploadProgress;
    ProgressBar loadingProgress;
}
