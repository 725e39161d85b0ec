/*
 * Binds share feed entries into list rows and keeps each row's child views in a FeedItemViewHolder
 * stored as the view tag. getView picks one of two layouts. Invitations get indented ignore and
 * accept buttons tied to the invitation listener. Regular entries get a selection highlight, a top
 * divider and an options button that depends on permission. setFilterText compiles a literal,
 * case-insensitive pattern, and getView uses it to highlight the first match in the file name or,
 * failing that, in the description inside the message text. setItems and setSelectionMode only
 * change state, so rows reflect them on the next bind.
 */
package app.ui.lists;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.image.glide.AppRequestBuilder;
import app.image.glide.AppRequestManager;
import app.files.FileItem;
import paths.PathUtils;
import sharing.PermissionLevel;
import app.sync.model.FolderItem;
import app.sync.model.SyncItem;
import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;
import renritro.ShareItem;
import renritro.ShareItemKey;

public final class FeedListAdapter extends SelectionArrayAdapter<ShareItem> {
    private final LayoutInflater inflater;
    /**
     * May be null, in which case getCount reports zero and getItem returns null for every
     * position.
     */
    private List<ShareItem> items;
    /**
     * When false, rows are highlighted only by isCurrent, and checked state is ignored.
     */
    private boolean selectionMode = false;
    private final InvitationListener invitationListener;
    private final FeedOptionsListener optionsListener;
    private final Context context;
    private String filterText;
    /**
     * Null while the filter text is empty, which turns highlighting off in getView.
     */
    private Pattern filterPattern;
    /**
     * Background colour of highlight spans, read once in the constructor.
     */
    private int highlightColor;

    @Override
    public boolean matches(ShareItem o1, Object o2) {
        FileItem localEntry = (FileItem) o2;
        return o1 != null && localEntry != null && PathUtils.pathsEqual(o1.getPath(), localEntry.getPath());
    }

    public FeedListAdapter(FragmentActivity context, ArrayList<ShareItem> items, InvitationListener invitationListener, FeedOptionsListener optionsListener) {
        super(context, R.layout.activity_feed_list_item, items);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.invitationListener = invitationListener;
        this.optionsListener = optionsListener;
        this.highlightColor = context.getResources().getColor(R.color.search_highlight);
    }

    /**
     * Package-level static accessors that expose the listeners and the current list to other
     * classes in this package.
     */
    static FeedOptionsListener getOptionsListener(FeedListAdapter adapter) {
        return adapter.optionsListener;
    }

    static InvitationListener getInvitationListener(FeedListAdapter adapter) {
        return adapter.invitationListener;
    }

    static List<ShareItem> getItems(FeedListAdapter adapter) {
        return adapter.items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedItemViewHolder cachedViewHolder;
        if (convertView == null) {
            // Inflated without attaching, with the parent used only for layout parameters.
            convertView = inflater.inflate(R.layout.activity_feed_list_item, parent, false);
            cachedViewHolder = new FeedItemViewHolder(0);
            cachedViewHolder.selectableLayout = convertView.findViewById(R.id.selectable_layout);
            cachedViewHolder.invitationIndent = convertView.findViewById(R.id.invitation_indent);
            cachedViewHolder.actionIndent = convertView.findViewById(R.id.action_indent);
            cachedViewHolder.invitationButtons = convertView.findViewById(R.id.invitation_buttons);
            cachedViewHolder.icon = (ImageView) convertView.findViewById(R.id.feed_element_icon);
            cachedViewHolder.nameView = (TextView) convertView.findViewById(R.id.feed_element_name);
            cachedViewHolder.infoView = (TextView) convertView.findViewById(R.id.feed_action_info);
            cachedViewHolder.ignoreButton = (TextView) convertView.findViewById(R.id.btn_ignore);
            cachedViewHolder.acceptButton = (TextView) convertView.findViewById(R.id.btn_accept);
            cachedViewHolder.dividerTop = convertView.findViewById(R.id.list_divider_top);
            cachedViewHolder.optionsButton = convertView.findViewById(R.id.options_button);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(cachedViewHolder);
        } else {
            cachedViewHolder = (FeedItemViewHolder) convertView.getTag();
        }
        ShareItem current = getItem(position);
        // Null for the first row, because getItem returns null for position -1; it is used only
        // for the divider state.
        ShareItem previous = getItem(position - 1);
        CharSequence name = current.getFileName();
        CharSequence description = current.getMessage(context);
        SpannableStringBuilder ssb;

        // The file name is tested first and the description only when the name has no match, so at
        // most one of the two gets a highlight.
        if (filterPattern != null) {
            // Matching runs on the lowercased text, and highlightMatch reuses the match offsets on
            // the original text.
            Matcher filterMatcher = filterPattern.matcher(current.getFileName().toLowerCase());
            if (filterMatcher.find()) {
                ssb = highlightMatch(name, current.getFileName(), filterMatcher);
                name = ssb;
            } else {
                filterMatcher = filterPattern.matcher(current.getDescription().toLowerCase());
                if (filterMatcher.find()) {
                    ssb = highlightMatch(description, current.getDescription(), filterMatcher);
                    description = ssb;
                }
            }
        }

        cachedViewHolder.nameView.setText(name);
        cachedViewHolder.infoView.setText(description);

        // Glide loads the entry's image by ShareItemKey, shows the entry's icon resource until it
        // arrives, and center-crops the result into the icon view.
        AppRequestManager am = (AppRequestManager) Glide.with(context);
        ShareItemKey key = new ShareItemKey(current);
        RequestBuilder builder = am.asDrawable();
        builder.load(key);
        AppRequestBuilder drawable = (AppRequestBuilder) ((AppRequestBuilder) builder).placeholder(current.getIconResId()).centerCrop();
        drawable.into(cachedViewHolder.icon);

        int infoTextColor;
        float lineSpacing;
        final Resources res = SyncAppManager.getAppContext().getResources();
        if (current.getTypeCode() == 8) {
            // invitation
            cachedViewHolder.optionsButton.setVisibility(View.GONE);
            cachedViewHolder.dividerTop.setVisibility(View.GONE);
            cachedViewHolder.selectableLayout.setBackgroundResource(R.drawable.invitation_list_item_background);
            cachedViewHolder.selectableLayout.setSelected(false);

            infoTextColor = res.getColor(R.color.invitation_feed_action_text);
            lineSpacing = res.getDimensionPixelSize(R.dimen.invitation_feed_action_line_spacing_extra);
            cachedViewHolder.invitationIndent.setVisibility(View.VISIBLE);
            cachedViewHolder.invitationButtons.setVisibility(View.VISIBLE);
            cachedViewHolder.actionIndent.setVisibility(View.GONE);

            // Both handlers capture this row's position and are created only when an invitation
            // listener exists.
            if (invitationListener != null) {
                cachedViewHolder.ignoreButton.setOnClickListener(new IgnoreInvitationListener(this, position));
                cachedViewHolder.acceptButton.setOnClickListener(new AcceptInvitationListener(this, position));
            }
        } else {
            boolean gap;
            // A row is highlighted when it is the current entry, or when it is checked while
            // selection mode is on.
            boolean checked = (selectionMode && isChecked(current)) || isCurrent(current);
            boolean prevChecked = (selectionMode && isChecked(previous)) || isCurrent(previous);
            cachedViewHolder.dividerTop.setVisibility(View.VISIBLE);
            // The top divider takes the selected look when this row or the one above is
            // highlighted, so a highlighted row gets a marked border both above and below it.
            gap = checked || prevChecked;
            cachedViewHolder.dividerTop.setSelected(gap);
            cachedViewHolder.selectableLayout.setBackgroundResource(R.drawable.list_item_selector);
            cachedViewHolder.selectableLayout.setSelected(checked);

            infoTextColor = res.getColor(R.color.feed_action_text);
            lineSpacing = res.getDimensionPixelSize(R.dimen.feed_action_line_spacing_extra);
            cachedViewHolder.invitationIndent.setVisibility(View.GONE);
            cachedViewHolder.invitationButtons.setVisibility(View.GONE);
            cachedViewHolder.actionIndent.setVisibility(View.VISIBLE);
            // Clearing the invitation handlers stops a recycled invitation row from firing them
            // after it is reused for a regular entry.
            cachedViewHolder.ignoreButton.setOnClickListener(null);
            cachedViewHolder.acceptButton.setOnClickListener(null);
            // Remote entries are checked through their remote form, and local ones through their
            // local form.
            SyncItem entry = current.isRemote() ? current.toRemoteEntry() : current.toLocalEntry();
            // Options are hidden for a remote entry that fails the write/full-control check, or
            // for a local entry that fails it and whose folder status is 3. Local entries are cast
            // to FolderItem for that status. Otherwise the button opens options for this entry.
            if ((current.isRemote() && !SyncItem.checkPermission(entry, PermissionLevel.PERMISSION_WRITE, PermissionLevel.PERMISSION_FULL_CONTROL))
                    || (!current.isRemote() && !SyncItem.checkPermission(entry, PermissionLevel.PERMISSION_WRITE, PermissionLevel.PERMISSION_FULL_CONTROL) &&
                    ((FolderItem) entry).getStatus() == 3)) {
                cachedViewHolder.optionsButton.setVisibility(View.GONE);
            } else {
                cachedViewHolder.optionsButton.setVisibility(View.VISIBLE);
                cachedViewHolder.optionsButton.setOnClickListener(new FeedOptionsClickListener(this, current));
            }
        }
        // Colour and extra spacing come from whichever branch ran; the multiplier of 1 keeps the
        // normal line height and adds only the extra.
        cachedViewHolder.infoView.setTextColor(infoTextColor);
        cachedViewHolder.infoView.setLineSpacing(lineSpacing, 1);
        return convertView;
    }

    /**
     * Highlights a match found in original inside message, which may contain original as a
     * substring. The position of the last occurrence of original in message is added to the match
     * bounds. For example, with message "Shared: notes.txt", original "notes.txt" and filter
     * "txt", the match runs 6 to 9, the offset is 8, and the span covers 14 to 17. If original is
     * absent from message, nothing is highlighted. A message that is already a
     * SpannableStringBuilder is modified in place.
     */
    private SpannableStringBuilder highlightMatch(CharSequence message, String original, Matcher matcher) {
        SpannableStringBuilder ssb;
        if (message instanceof SpannableStringBuilder) {
            ssb = (SpannableStringBuilder) message;
        } else {
            ssb = new SpannableStringBuilder(message);
        }
        String origname = message.toString();
        int origIndex = origname.lastIndexOf(original);
        if (origIndex >= 0) {
            ssb.setSpan(new BackgroundColorSpan(highlightColor), origIndex + matcher.start(), origIndex + matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ssb;
    }

    @Override
    public ShareItem getItem(int position) {
        // Out-of-range positions, including the -1 used for the row above the first, give null
        // instead of throwing.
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

    /**
     * Quoting makes every character literal, so "a.b" matches only that text. Null or empty text
     * clears the pattern.
     */
    public void setFilterText(String filterText) {
        this.filterText = filterText;
        if (!TextUtils.isEmpty(this.filterText)) {
            filterPattern = Pattern.compile(Pattern.quote(this.filterText.toLowerCase()), Pattern.CASE_INSENSITIVE);
        } else {
            filterPattern = null;
        }
    }

    /**
     * Replaces the list that getCount and getItem read; it does not notify the list view itself.
     */
    public void setItems(List<ShareItem> items) {
        this.items = items;
    }
}
