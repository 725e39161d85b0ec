/*
 * A token field for e-mail addresses. Typed text is split on commas or semicolons, each valid
 * address becomes a SharedUser token drawn as an inflated chip, and invalid input is reported
 * through an optional listener. Runnables posted while the view is detached are queued and handed
 * to the base post once the view attaches. The queue is guarded by its own monitor.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tokenautocomplete.CharacterTokenizer;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayDeque;
import java.util.Arrays;

import net.serverdata.sharesync.ui.R;
import listeners.TokenListener;
import storage.model.SharedUser;
import validation.EmailValidator;

/* ### Referenced Android methods ###
1. Context - getSystemService
2. LayoutInflater - inflate
3. View - findViewById
4. TextView - setText
5. ImageView - setImageResource
6. TextUtils - isEmpty
7. ArrayDeque - add, clear, poll
*/

public class EmailsCompletionView extends TokenCompleteTextView
{
    private static final Character[] delimiters = {',', ';'};
    /**
     * Set by the attach and detach callbacks. post() reads it to decide between queueing an action
     * and posting it at once.
     */
    private boolean attached;
    private listeners.TokenListener tokenListener;
    /**
     * Holds actions posted while detached, in arrival order, until the next attach drains them.
     */
    private final ArrayDeque pendingPosts = new ArrayDeque();

    public EmailsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public EmailsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    /**
     * Suggestions start after two typed characters and the field never collapses. Best-guess
     * completion is on, and tapping a token selects it. The tokenizer splits on both delimiters
     * and is given a comma as its terminator string.
     */
    private void setup(Context context) {
        allowCollapse(false);
        setThreshold(2);
        performBestGuess(true);
        setTokenClickStyle(TokenClickStyle.Select);
        setTokenizer(new CharacterTokenizer(Arrays.asList(delimiters), ","));
        setDropDownVerticalOffset(context.getResources().getDimensionPixelSize(R.dimen.drop_down_offset));
    }

    @Override
    protected final View getViewForObject(Object object) {
        SharedUser u = (SharedUser) object;
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the chip comes back unattached and the parent only supplies
        // layout parameters.
        View view = l.inflate(R.layout.contact_token, (ViewGroup) getParent(), false);
        TextView name = view.findViewById(R.id.name);
        // An empty or null display name falls back to the e-mail address.
        name.setText(TextUtils.isEmpty(u.getDisplayName()) ? u.getEmail() : u.getDisplayName());
        ImageView icon = view.findViewById(R.id.icon);
        icon.setImageResource(u.isEditor() ? R.drawable.ic_avatar_orange : R.drawable.ic_avatar_green);
        return view;
    }

    /**
     * Turns free text into a token. A valid address gives a SharedUser with only the e-mail set.
     * Anything else returns null and, if a listener is set, triggers its invalid-address error.
     */
    @Override
    protected final SharedUser defaultObject(String userEmail) {
        boolean success = EmailValidator.isValid(userEmail);
        SharedUser sharedUser = null;
        if (success) {
            sharedUser = new SharedUser(null, null);
            sharedUser.setEmail(userEmail);
        } else if (tokenListener != null) {
            tokenListener.showInvalidEmailError();
        }
        return sharedUser;
    }

    /**
     * contains uses SharedUser equality, so what counts as a duplicate depends on that class's
     * equals.
     */
    @Override
    public final boolean shouldIgnoreToken(Object token) {
        // An address already in the field is not added twice.
        return getObjects().contains(token);
    }

    /**
     * While detached, the action is queued and true is returned, although nothing has been
     * scheduled yet. Once attached, actions go straight to the base view.
     */
    @Override
    public final boolean post(Runnable action) {
        if (attached) {
            return super.post(action);
        }
        synchronized(pendingPosts) {
            pendingPosts.add(action);
        }
        return true;
    }

    /**
     * Drops queued actions so that a later attach never runs them. Actions already handed to the
     * base view are not affected.
     */
    public final void clearPendingPosts() {
        synchronized(pendingPosts) {
            pendingPosts.clear();
        }
    }

    public final void setTokenListener(listeners.TokenListener listener) {
        tokenListener = listener;
    }

    /**
     * The flag is set before draining, so posts made from now on go direct. The drain runs under
     * the queue lock in FIFO order and calls super.post, bypassing the queueing override.
     */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        synchronized(pendingPosts) {
            Runnable action;
            while((action = (Runnable) pendingPosts.poll()) != null) {
                super.post(action);
            }
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        // After this, posts are queued again until the next attach.
        super.onDetachedFromWindow();
        attached = false;
    }
}
