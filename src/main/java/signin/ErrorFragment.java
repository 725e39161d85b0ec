/*
 * Shows a sign-in error screen and lets the user go back or retry. The layout comes from the
 * "layout" argument, and the optional back and refresh buttons are wired to listeners that call
 * the activity's back handling or the RetryCallback the host activity may implement.
 */
package signin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.serverdata.sharesync.ui.R;

public class ErrorFragment extends Fragment {
  public static final int NONE = 0;

  private RetryCallback listener;

  RetryCallback getListener() {
    return listener;
  }

  @Override()
  public final void onAttach(Context context) {
    super.onAttach(context);

    // A host that does not implement RetryCallback leaves the listener null, and retry clicks then
    // do nothing.
    if (context instanceof RetryCallback)
      listener = (RetryCallback)context;
  }

  @Override()
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    Bundle arguments = getArguments();

    // With no arguments the generic unknown-error layout is used; otherwise the caller picks the
    // layout resource.
    int layout =
        arguments == null ? R.layout.login_error_unknown : arguments.getInt("layout");

    return inflater.inflate(layout, container, false);
  }

  @Override()
  public final void onDetach() {
    super.onDetach();

    // Dropping the host here keeps retry clicks from reaching an activity that has gone.
    listener = null;
  }

  @Override()
  public final void onViewCreated(View view, Bundle state) {
    super.onViewCreated(view, state);

    View back = view.findViewById(R.id.button_back);
    View retry = view.findViewById(R.id.button_refresh);

    // Each button is optional, so a layout may omit either one.
    if (back != null)
      back.setOnClickListener(new BackClickListener(this));

    if (retry != null)
      retry.setOnClickListener(new RetryClickListener(this));
  }
}
