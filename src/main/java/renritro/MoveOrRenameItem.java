/*
 * Describes one event that either renamed an item or moved it to another folder, and renders it
 * with the changed names highlighted. The base class receives the old parent path as its path, so
 * getFileName and getParentName describe that side. The constructor derives the last segment and
 * the parent-folder name of the second path, and decides rename versus move by comparing last
 * segments. getMessage then picks the rename or move template and passes the resulting text
 * through buildHighlighted.
 */
package renritro;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import paths.PathUtils;
import spans.HighlightSpan;
import utils.ResponseUtils;
import net.serverdata.sharesync.ui.R;

public class MoveOrRenameItem extends ShareItem {

    private final String newName;
    private final String parentName2;
    private final boolean renamed;

    public MoveOrRenameItem(long itemId, String ownerId, String ownerDisplayName, String name,
                            String oldParentPath, String parentPath, boolean remote) {
        // oldParentPath is stored as the item's path; ShareItem derives fileName and parentName
        // from it.
        super(itemId, ownerId, ownerDisplayName, name, oldParentPath, remote);
        String newParentPath = PathUtils.getParentPath(parentPath);
        newName = PathUtils.getName(parentPath);
        parentName2 = PathUtils.getName(newParentPath);
        // Rename when the last segments differ, for example x.txt and y.txt; a change only of
        // folder, with the same last segment, counts as a move.
        renamed = !newName.equals(getFileName());
    }
    /**
     * Searches for each non-empty part in order, starting after the previous match, so repeated
     * text marks the right occurrence. A part that is missing gets indexOf -1 and no span, and the
     * next search then starts at its length minus one.
     */
    private static SpannableStringBuilder buildHighlighted(String description, String... toHighlight) {
        final SpannableStringBuilder span;
        if ((Object) description instanceof SpannableStringBuilder) {
            span =  (SpannableStringBuilder) (Object) description;
        } else {
            span =  new SpannableStringBuilder(description);
        }
        int prevPos = 0;
        for (String part : toHighlight) {
            if (!TextUtils.isEmpty(part)) {
                final String textToHighlight = description.toString();
                final int pos = textToHighlight.indexOf(part, prevPos);
                prevPos = pos + part.length();
                if (pos >= 0 && prevPos > pos) {
                    span.setSpan(new HighlightSpan(),
                            pos, pos + part.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return span;
    }
    @Override
    public int getTypeCode() {
        return 11;
    }

    @Override
    public CharSequence getMessage(Context context) {
        String description;
        long itemId = this.itemId;
        CharSequence message;
        if(renamed) {
            description = context.getString(R.string.rename_element_text, getOwnerLabel(context),
                    this.newName, getFileName(), ResponseUtils.formatTime(itemId));
            // Highlights the new name first and the file name after it, matching the order they
            // appear in the template.
            message = buildHighlighted(description,  this.newName, getFileName());
        } else {
            String newParentName = this.parentName2;
            // Same mapping of the root folder name to its display label that getParentName
            // applies.
            if ("filesync".equals(newParentName)) {
                newParentName = "ShareSync";
            }
            // One path joins the second path's parent name and last segment; the other joins the
            // base class's parent name and file name.
            String oldPath = PathUtils.join(null, new String[]{newParentName, this.newName});
            String newPath = PathUtils.join(null, new String[]{getParentName(), getFileName()});
            String text = context.getString(R.string.move_element_text,
                    getOwnerLabel(context), oldPath, newPath, ResponseUtils.formatTime(itemId));
            message = buildHighlighted(text, oldPath, newPath);
        }
        return message;
    }

    /**
     * Overrides the empty base description with the last segment of the second path.
     */
    @Override
    public String getDescription() {
        return newName;
    }
}
