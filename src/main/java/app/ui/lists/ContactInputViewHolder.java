/*
 * Holds the recipient entry row: an email token field with autocomplete, its error state, and a
 * header and buttons that ShareRecipientsAdapter reaches through static getters. The holder
 * listens to its own field. It sets the owner's invalid-email flag when the token field reports a
 * bad address, and clears both the error and the flag on any later text change.
 */
package app.ui.lists;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.ui.widgets.EmailsCompletionView;
import listeners.TokenListener;

final class ContactInputViewHolder extends RecyclerView.ViewHolder implements TokenListener, TextWatcher {
    final ShareRecipientsAdapter owner;

    private final View header;
    private final TextInputLayout inputLayout;
    private final EmailsCompletionView emailsView;
    private final View addContactsButton;
    private final TextView permissionButton;

    ContactInputViewHolder(ShareRecipientsAdapter owner, View view) {
        super(view);
        this.owner = owner;
        addContactsButton = view.findViewById(R.id.button_add_contacts);
        permissionButton = (TextView) view.findViewById(R.id.button_choose_permission);
        header = view.findViewById(R.id.contacts_header);
        inputLayout = (TextInputLayout) view.findViewById(R.id.emails_input_layout);
        emailsView = (EmailsCompletionView) view.findViewById(R.id.emails_edit_text);
        emailsView.setTokenListener(this);
        emailsView.addTextChangedListener(this);
        // The suggestion adapter is created once and kept on the owner, so every holder built for
        // that owner binds the same adapter and its item list.
        if (ShareRecipientsAdapter.getSuggestionAdapter(owner) == null) {
            ShareRecipientsAdapter.setSuggestionAdapter(owner, new ContactSuggestionAdapter(view.getContext()));
        }
        emailsView.setAdapter(ShareRecipientsAdapter.getSuggestionAdapter(owner));
    }

    static View getAddContactsButton(ContactInputViewHolder holder) {
        return holder.addContactsButton;
    }

    static View getHeader(ContactInputViewHolder holder) {
        return holder.header;
    }

    static EmailsCompletionView getEmailsView(ContactInputViewHolder holder) {
        return holder.emailsView;
    }

    static TextView getPermissionButton(ContactInputViewHolder holder) {
        return holder.permissionButton;
    }

    @Override
    public final void showInvalidEmailError() {
        // Sets the visible error and the owner's flag together. afterTextChanged undoes both, so
        // the flag stays true only until the next edit.
        inputLayout.setError(inputLayout.getContext().getString(R.string.email_validation_error));
        ShareRecipientsAdapter.setEmailInvalid(owner, true);
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        inputLayout.setError(null);
        // Turning error mode off, as well as clearing the message, hides the error area entirely.
        inputLayout.setErrorEnabled(false);
        ShareRecipientsAdapter.setEmailInvalid(owner, false);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
