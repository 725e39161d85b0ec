/*
 * Binds sync structure items into list rows: folders, loading placeholders and files. Each row's
 * child views are cached in a StructureViewHolder tag. getView first resets every optional view to
 * a default, then the item's kind decides what comes back. Folders get a resource icon and a
 * description, type 4 items show only a spinner, and files load a thumbnail through Glide and may
 * show download, upload or permission state. Search text from setFilterText highlights the title
 * or prefixes the search hint. Live upload progress is drawn in one row, whose position stays in
 * uploadingPosition until setItems clears it.
 */
package app.ui.lists;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import account.AccountType;
import app.files.FileUtils;
import app.image.glide.AppRequestBuilder;
import app.image.glide.AppRequestManager;
import app.files.FileItem;
import paths.PathUtils;
import sharing.PermissionLevel;
import app.sync.model.FolderItem;
import app.sync.model.ItemCacheKey;
import app.sync.model.SyncItem;

import app.sync.request.FileUploadRequest;
import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;

public final class StructureListAdapter extends SelectionArrayAdapter<SyncItem> {
    private final LayoutInflater inflater;
    private List<SyncItem> items;
    private boolean selectionMode = false;
    private final StructureClickListener clickListener;
    private final PairCallback pairListener;
    private final ItemCallback itemListener;
    /**
     * Used as a regular expression when it compiles, and as literal text otherwise.
     */
    private String filterText;
    /**
     * When false, file rows skip the upload manager lookup entirely.
     */
    private final boolean showUploads;
    /**
     * Never null, since the constructor falls back to DefaultItemFilter. Matching items get the
     * foreground overlay and lose the options button.
     */
    private final ItemFilter filter;
    private int highlightColor;
    /**
     * Prefix shown, highlighted and shrunk, on titles that do not match the search text.
     */
    private String searchHint;
    /**
     * Row that owns live upload progress, or -1 while no row has claimed it.
     */
    private int uploadingPosition = -1;

    @Override
    public boolean matches(SyncItem o1, Object o2) {
        FileItem localEntry = (FileItem) o2;
        return o1 != null && localEntry != null && PathUtils.pathsEqual(o1.getPath(), localEntry.getPath());
    }

    public StructureListAdapter(Context context, List<SyncItem> items,
                                boolean showUploads,
                                PairCallback pairCallback,
                                StructureClickListener clickListener,
                                ItemCallback itemCallback,
                                ItemFilter filter) {
        super(context, R.layout.structure_element_list_item, items);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.filter = filter != null ? filter : new DefaultItemFilter();
        this.showUploads = showUploads;
        this.pairListener = pairCallback;
        this.clickListener = clickListener;
        this.itemListener = itemCallback;
        this.highlightColor = context.getResources().getColor(R.color.search_highlight);
        this.searchHint = context.getString(R.string.search_field_content);
    }

    static StructureClickListener getClickListener(StructureListAdapter adapter) {
        return adapter.clickListener;
    }

    static PairCallback getPairListener(StructureListAdapter adapter) {
        return adapter.pairListener;
    }

    static ItemCallback getItemListener(StructureListAdapter adapter) {
        return adapter.itemListener;
    }

    static List<SyncItem> getItems(StructureListAdapter adapter) {
        return adapter.items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StructureViewHolder cachedViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.structure_element_list_item, parent, false);
            cachedViewHolder = new StructureViewHolder();
            convertView.findViewById(R.id.item_layout);
            cachedViewHolder.selectableLayout = convertView.findViewById(R.id.selectable_layout);
            cachedViewHolder.icon = convertView.findViewById(R.id.structure_element_icon);
            cachedViewHolder.nameView = convertView.findViewById(R.id.structure_element_name);
            cachedViewHolder.infoView = convertView.findViewById(R.id.structure_element_info);
            cachedViewHolder.favouriteMark = convertView.findViewById(R.id.favourite_mark_icon);
            cachedViewHolder.cancelUploadButton = convertView.findViewById(R.id.cancel_file_upload_button);
            cachedViewHolder.optionsButton = convertView.findViewById(R.id.options_button);
            cachedViewHolder.foregroundLayout = convertView.findViewById(R.id.foreground_layout);
            cachedViewHolder.uploadProgress = convertView.findViewById(R.id.element_upload_progressbar);
            cachedViewHolder.loadingProgress = convertView.findViewById(R.id.loading_progressbar);
            cachedViewHolder.cancelDownloadButton = convertView.findViewById(R.id.btn_cancel_download);
            cachedViewHolder.dividerTop = convertView.findViewById(R.id.list_divider_top);
            convertView.setTag(cachedViewHolder);
        } else {
            cachedViewHolder = (StructureViewHolder) convertView.getTag();
        }

        // Every optional view is reset first, because a recycled row may carry visibility from
        // another kind of item. The branches below then override only what differs.
        cachedViewHolder.selectableLayout.setVisibility(View.VISIBLE);
        cachedViewHolder.icon.setVisibility(View.VISIBLE);
        cachedViewHolder.nameView.setVisibility(View.VISIBLE);
        cachedViewHolder.infoView.setVisibility(View.VISIBLE);
        cachedViewHolder.favouriteMark.setVisibility(View.VISIBLE);
        cachedViewHolder.cancelUploadButton.setVisibility(View.GONE);
        // Options are offered only when an item listener was supplied, and later checks can still
        // hide them.
        cachedViewHolder.optionsButton.setVisibility(itemListener != null ? View.VISIBLE : View.GONE);
        cachedViewHolder.foregroundLayout.setVisibility(View.GONE);
        cachedViewHolder.uploadProgress.setVisibility(View.GONE);
        cachedViewHolder.loadingProgress.setVisibility(View.GONE);
        cachedViewHolder.cancelDownloadButton.setVisibility(View.GONE);
        // Cancel-upload is tied to the position, while cancel-download and options are tied to the
        // item itself.
        cachedViewHolder.cancelUploadButton.setOnClickListener(new CancelUploadListener(this, position));
        final SyncItem i = getItem(position);
        // Null for the first row, because getItem returns null for position -1.
        SyncItem prev = getItem(position - 1);
        // A row is highlighted when it is current, or when it is checked in selection mode. The
        // divider above it is highlighted when this row or the previous one is.
        boolean checked = (selectionMode && isChecked(i)) || isCurrent(i);
        boolean prevChecked = (selectionMode && isChecked(prev)) || isCurrent(prev);
        cachedViewHolder.selectableLayout.setSelected(checked);
        cachedViewHolder.dividerTop.setSelected(checked || prevChecked);
        cachedViewHolder.cancelDownloadButton.setOnClickListener(new CancelDownloadListener(this, i));
        cachedViewHolder.optionsButton.setOnClickListener(new StructureOptionsListener(this, i));
        TextView textView = cachedViewHolder.nameView;
        String name = i.getTitle();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(name);
        // Highlighting runs only when both the search text and the title are non-empty.
        if (!TextUtils.isEmpty(filterText) && !TextUtils.isEmpty(name)) {
            Pattern pattern;
            try {
                // The search text is tried as a regular expression first, so "a.c" matches "abc".
                // Text that does not compile, such as "(", is quoted and matched literally.
                pattern = Pattern.compile(filterText.toLowerCase(), Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException e) {
                pattern = Pattern.compile(Pattern.quote(filterText.toLowerCase()), Pattern.CASE_INSENSITIVE);
            }
            // Offsets found in the lowercased title are applied to the original title.
            Matcher nameMatcher = pattern.matcher(name.toLowerCase());
            if (nameMatcher.find()) {
                spannableString.setSpan(new BackgroundColorSpan(highlightColor), nameMatcher.start(),
                        nameMatcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                // Without a title match, the row is prefixed with the hint and a space. With a
                // 6-character hint, the highlight and the 0.8 size span cover 0 to 6, and the
                // title starts at index 7.
                spannableString = new SpannableStringBuilder(searchHint + " " + name);
                spannableString.setSpan(new BackgroundColorSpan(highlightColor), 0, searchHint.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.8f), 0, searchHint.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        textView.setText(spannableString);
        final boolean available = i.isAvailable();
        // The favourite mark shows only for available items, overriding the default set above.
        cachedViewHolder.favouriteMark.setVisibility(available ? View.VISIBLE : View.GONE);
        if (i.isFolder()) {
            // Folder icons come from a resource id chosen for the folder, not from a loaded image.
            AppRequestManager am = (AppRequestManager) Glide.with(cachedViewHolder.icon);
            final FolderItem folder = (FolderItem) i;
            Integer id = FileUtils.getItemIconResource(folder);
            AppRequestBuilder drawable = (AppRequestBuilder) am.asDrawable().load(id);
            drawable.into(cachedViewHolder.icon);
            // Options are hidden for folders whose status has ordinal 2 and that fail the
            // write/full-control check.
            if (AccountType.ordinal(folder.getStatus()) == 2 &&
                    !SyncItem.checkPermission(i, PermissionLevel.PERMISSION_WRITE,
                            PermissionLevel.PERMISSION_FULL_CONTROL)) {
                cachedViewHolder.optionsButton.setVisibility(View.GONE);
            }
            String descr = i.getDescription();

            // The info line is hidden unless the folder is available and has a description.
            if (available && descr != null) {
                cachedViewHolder.infoView.setText(descr);
            } else {
                cachedViewHolder.infoView.setVisibility(View.GONE);
            }
            if (filter.matches(i)) {
                cachedViewHolder.foregroundLayout.setVisibility(View.VISIBLE);
                cachedViewHolder.optionsButton.setVisibility(View.GONE);
            }
        } else if (i.getType() == 4) {
            // Type 4 items show only the loading spinner, in place of the whole selectable row.
            cachedViewHolder.loadingProgress.setVisibility(View.VISIBLE);
            cachedViewHolder.selectableLayout.setVisibility(View.GONE);
            cachedViewHolder.foregroundLayout.setVisibility(View.GONE);
        } else {
            AppRequestManager am = (AppRequestManager) Glide.with(cachedViewHolder.icon);
            // File thumbnails are loaded by ItemCacheKey, with an icon chosen from the file name
            // as the placeholder and a center-cropped result.
            final ItemCacheKey rki = new ItemCacheKey(i);
            RequestBuilder builder = am.asDrawable();
            builder.load(rki);
            AppRequestBuilder drawable = (AppRequestBuilder) ((AppRequestBuilder) builder)
                    .placeholder(FileUtils.getFileIconResource(i.getTitle(), false)).centerCrop();
            drawable.into(cachedViewHolder.icon);
            cachedViewHolder.infoView.setText(i.getDescription());
            // Levels 1 and 3 offer cancelling the download instead of the options menu; other
            // levels keep what was set above.
            switch (i.getLevel()) {
                case 1:
                case 3:
                    cachedViewHolder.cancelDownloadButton.setVisibility(View.VISIBLE);
                    cachedViewHolder.optionsButton.setVisibility(View.GONE);
                    break;
            }
            if (filter.matches(i)) {
                cachedViewHolder.foregroundLayout.setVisibility(View.VISIBLE);
                cachedViewHolder.optionsButton.setVisibility(View.GONE);
            }
            // This runs after the other checks, so a file failing the write/full-control check
            // never shows options.
            if (!SyncItem.checkPermission(i, PermissionLevel.PERMISSION_WRITE, PermissionLevel.PERMISSION_FULL_CONTROL)) {
                cachedViewHolder.optionsButton.setVisibility(View.GONE);
            }
            if (showUploads) {
                // The upload manager is asked for an upload matching this file's parent path and
                // title; null means no upload was found.
                SyncItem uploading = SyncAppManager.getUploadManager().findListener(PathUtils
                        .getParentPath(i.getPath()), i.getTitle());
                if (uploading != null) {
                    cachedViewHolder.cancelUploadButton.setVisibility(View.VISIBLE);
                    cachedViewHolder.optionsButton.setVisibility(View.GONE);
                    // Only one row tracks live progress. The row of the element being uploaded
                    // claims it, and other uploading rows show the waiting label.
                    FileUploadRequest ur = SyncAppManager.getUploadManager().getSessionInfo();
                    // The row goes on to the progress check when no row has claimed progress, when
                    // it is the claiming row, or when its item is the session's current element.
                    // That last case lets the claim move to the row now uploading.
                    if (uploadingPosition == -1 || uploadingPosition == position
                            || (ur != null && uploading.equals(ur.getUploadingElement()))) {
                        // With no upload session, the row shows the waiting label in place of its
                        // description.
                        if (ur == null) {
                            cachedViewHolder.infoView.setText(R.string.waiting_for_upload_label);
                        } else {
                            app.sync.model.FileItem uploadingElement = ur.getUploadingElement();
                            if (uploading.equals(uploadingElement)) {
                                // Claims live progress for this row until setItems resets it or
                                // another row's item becomes the session's element.
                                this.uploadingPosition = position;
                                cachedViewHolder.uploadProgress.setVisibility(View.VISIBLE);
                                // Size zero is skipped to avoid dividing by zero; for 512 of 2048
                                // bytes the bar shows 25.
                                if (uploadingElement.getSize() > 0) {
                                    int progress = (int) (ur.getUploadedBytes() * 100 / uploadingElement.getSize());
                                    cachedViewHolder.uploadProgress.setProgress(progress);
                                }
                            } else {
                                cachedViewHolder.infoView.setText(R.string.waiting_for_upload_label);
                            }
                        }
                    } else {
                        // Another row owns the progress display, so this one shows the waiting
                        // label.
                        cachedViewHolder.infoView.setText(R.string.waiting_for_upload_label);
                    }
                }
            }
        }

        return convertView;
    }

    @Override
    public SyncItem getItem(int position) {
        if (items == null || position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public void setItems(List<SyncItem> items) {
        // Positions referred to the old list, so the claim is cleared and a row in the new list
        // can claim it afresh.
        uploadingPosition = -1;
        this.items = items;
    }
}
