/*
 * Runs a four-digit passcode screen whose behaviour depends on the integer "passcode" intent
 * extra, stored in passcodeAction. Values 0 and 4 set a new code and confirm it, 1 checks and
 * clears the stored code, 2 checks the old code and then sets and confirms a new one, and 3
 * unlocks the app and counts failures. onCreate restores the multi-step state and wires the
 * on-screen digit buttons and backspace to listener objects, which reach the private fields
 * through the static package-level helpers. processPasscodeAction advances or resets the steps,
 * using tempPasscode, newPasscodeEntered and passcodeReentered to remember which entry is in
 * progress across configuration changes. Successful flows end in finishWithResult, which returns
 * the action's code in "passcode_result".
 */
package net.evvotec.sync.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.z;
import androidx.core.app.ActivityCompat;
import androidx.core.util.SyncPrefs;
import androidx.emoji2.text.b0_2;
import androidx.fragment.app.FragmentActivity;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.upload.DefaultUploadFilter;
import net.evvotec.sync.services.upload.UploadQueueManager;

public class PasscodeLockActivity extends FragmentActivity {
  // Number of input digits
  private static final int DIGITS = 4;

  /**
   * Bundle keys under which onSaveInstanceState stores the entry state, so that after recreation
   * the flow resumes at the same step instead of restarting.
   */
  private static final String STATE_TEMP_PASSCODE = "tmp_passcode";
  private static final String STATE_NEW_PASSCODE_ENTERED = "new_password_enter";
  private static final String STATE_PASSCODE_REENTERED = "password_reenter";
  private static final String STATE_PASSCODE_ACTION = "passcode_action";
  private static final String STATE_PASSCODE_INPUT = "passcode_input";

  /**
   * Holds the first entry of a new code while it waits for confirmation, or for actions 1, 2 and 3
   * the stored passcode being compared; null means no step is in progress.
   */
  private String tempPasscode;
  /**
   * Set only by action 2 once the new code has been typed, so the next complete entry is treated
   * as its confirmation.
   */
  private boolean newPasscodeEntered;
  private boolean passcodeReentered;

  /**
   * Stays 0, the set-and-confirm flow, when neither saved state nor an intent extra supplies a
   * value.
   */
  private int passcodeAction = 0;
  /**
   * Entered characters, compared as new String(passcodeInput) against tempPasscode; its length
   * matches DIGITS.
   */
  private char[] passcodeInput = new char[4];
  private final EditText digitInputs[] = new EditText[4];
  private final Button digitButtons[] = new Button[10];
  private ImageButton backspaceButton;
  private TextView passcodeLabel;
  /**
   * Written as a side effect of findFocusedDigitInput, and 0 when no field has focus.
   */
  private int focusedIndex;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set default result.
    setResult(RESULT_CANCELED);

    // The lock-screen flag set here is cleared only by a correct unlock in action 3.
    SyncAppManager.getInstance().setLockScreenShown(true);

    if (savedInstanceState != null) {
      tempPasscode = savedInstanceState.getString(STATE_TEMP_PASSCODE);
      newPasscodeEntered = savedInstanceState.getBoolean(STATE_NEW_PASSCODE_ENTERED);
      passcodeReentered = savedInstanceState.getBoolean(STATE_PASSCODE_REENTERED);
      passcodeAction = savedInstanceState.getInt(STATE_PASSCODE_ACTION);
      passcodeInput = savedInstanceState.getCharArray(STATE_PASSCODE_INPUT);
    }

    setContentView(R.layout.activity_passcode_lock);

    final Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // The intent extra is read after the restore, so it overrides the saved action whenever
      // extras are present.
      passcodeAction = extras.getInt("passcode", 0);
    }

    passcodeLabel = findViewById(R.id.enter_passcode_text_label);

    // The prompt is chosen from the restored state, so that after recreation the label matches the
    // step in progress.
    if (passcodeAction == 2 && tempPasscode == null) {
      passcodeLabel.setText(R.string.enter_old_passcode_label);
    } else if (passcodeAction == 2 && !newPasscodeEntered) {
      passcodeLabel.setText(R.string.enter_new_passcode_label);
    } else if (passcodeAction == 2 || passcodeReentered) {
      passcodeLabel.setText(R.string.reenter_passcode_label);
    } else if (passcodeAction == 4 && tempPasscode == null) {
      passcodeLabel.setText(R.string.set_required_passcode_label);
    }

    digitInputs[0] = findViewById(R.id.digit_input_1);
    digitInputs[1] = findViewById(R.id.digit_input_2);
    digitInputs[2] = findViewById(R.id.digit_input_3);
    digitInputs[3] = findViewById(R.id.digit_input_4);

    // TYPE_NULL together with a null key listener keeps the system keyboard from editing these
    // fields, so digits only arrive through the on-screen buttons.
    digitInputs[0].setInputType(InputType.TYPE_NULL);
    digitInputs[1].setInputType(InputType.TYPE_NULL);
    digitInputs[2].setInputType(InputType.TYPE_NULL);
    digitInputs[3].setInputType(InputType.TYPE_NULL);
    digitInputs[0].setKeyListener(null);
    digitInputs[1].setKeyListener(null);
    digitInputs[2].setKeyListener(null);
    digitInputs[3].setKeyListener(null);

    digitButtons[0] = findViewById(R.id.button_0);
    digitButtons[1] = findViewById(R.id.button_1);
    digitButtons[2] = findViewById(R.id.button_2);
    digitButtons[3] = findViewById(R.id.button_3);
    digitButtons[4] = findViewById(R.id.button_4);
    digitButtons[5] = findViewById(R.id.button_5);
    digitButtons[6] = findViewById(R.id.button_6);
    digitButtons[7] = findViewById(R.id.button_7);
    digitButtons[8] = findViewById(R.id.button_8);
    digitButtons[9] = findViewById(R.id.button_9);

    backspaceButton = findViewById(R.id.button_backspace);

    // On first creation nothing has focus yet, so this falls back to the first field and sets
    // focusedIndex to 0.
    findFocusedDigitInput().requestFocus();

    for (int index = 0; index < digitButtons.length; index++) {
      // Each listener receives the digit it stands for, which equals its array index.
      digitButtons[index].setOnClickListener(new PasscodeDigitClickListener(this, index));
    }

    backspaceButton.setOnClickListener(new PasscodeClearClickListener(this));
  }

  @Override
  protected final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putString(STATE_TEMP_PASSCODE, tempPasscode);
    outState.putBoolean(STATE_NEW_PASSCODE_ENTERED, newPasscodeEntered);
    outState.putBoolean(STATE_PASSCODE_REENTERED, passcodeReentered);
    outState.putInt(STATE_PASSCODE_ACTION, passcodeAction);
    outState.putCharArray(STATE_PASSCODE_INPUT, passcodeInput);
  }

  @Override
  public final void onBackPressed() {
    // Actions 3 and 4 cannot be backed out of into the app: back leaves for the login screen and
    // finishes the whole task affinity.
    if (passcodeAction == 3 ||
        passcodeAction == 4) {
      exitToLogin();
    } else {
      finish();
    }
  }

  private void clearDigitInputs() {
    for (EditText input : digitInputs) {
      input.setText("");
    }

    // Refocusing the first field makes the next digit start a fresh entry.
    digitInputs[0].requestFocus();
  }

  @Override
  protected final void onStart() {
    super.onStart();

    // Warns on arrival once seven failures are on record. With 10 as the limit, 8 stored failures
    // give a remaining count of 2, which picks the plural form and fills it in.
    final int attempts = SyncPrefs.getFailedAttempts();
    if (attempts >= 7) {
      final int remainingAttempts = 10 - attempts;

      b0_2.u(
          this,
          getResources().getQuantityString(
              R.plurals.invalid_passcode_message_warning_attempts,
              remainingAttempts,
              remainingAttempts));
    }
  }

  @Override
  protected final void onStop() {
    super.onStop();

    // The leave time is recorded only while the app is unlocked, so a locked session does not
    // refresh it.
    if (!SyncAppManager.getInstance().isLocked()) {
      SyncAppManager.getInstance().setLastActiveTime(System.currentTimeMillis());
    }
  }

  private void exitToLogin() {
    final Intent intent = new Intent(this, LoginActivity.class);
    // CLEAR_TOP with CLEAR_TASK starts login in a fresh task, and finishAffinity plus finish drop
    // this activity and every activity below it in the same affinity.
    intent.setFlags(
        Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    // extra_exit is true here, while the attempt-limit path that does not come from sharing passes
    // false.
    intent.putExtra("extra_exit", true);

    startActivity(intent);

    ActivityCompat.finishAffinity(this);

    finish();
  }

  /**
   * Walks the fields in order, counting focusedIndex up to the focused one; with focus on the
   * third field it returns that field and leaves focusedIndex at 2.
   */
  private EditText findFocusedDigitInput() {
    focusedIndex = 0;
    for (EditText input : digitInputs) {
      if (input.isFocused()) {
        return input;
      }

      focusedIndex++;
    }

    focusedIndex = 0;

    return digitInputs[0];
  }

  /**
   * These static package-level accessors let helper listener classes read and change this
   * activity's private state on the instance passed in.
   */
  static char[] getPasscodeInput(PasscodeLockActivity activity) {
    return activity.passcodeInput;
  }

  static int getFocusedIndex(PasscodeLockActivity activity) {
    return activity.focusedIndex;
  }

  static boolean isPasscodeComplete(PasscodeLockActivity activity) {
    for (EditText input : activity.digitInputs) {
      if ("".equals(input.getText().toString())) {
        return false;
      }
    }

    return true;
  }

  static EditText getFocusedInput(PasscodeLockActivity activity) {
    return activity.findFocusedDigitInput();
  }

  /**
   * Wraps from the last field to the first, so with DIGITS at 4, focus on index 3 moves to index
   * 0. The break is needed because the loop variable is reused as the target index.
   */
  static void moveFocusForward(PasscodeLockActivity activity) {
    for (int index = 0; index < DIGITS; index++) {
      if (activity.digitInputs[index].isFocused()) {
        index = (index + 1) == DIGITS ? 0 : index + 1;
        activity.digitInputs[index].requestFocus();

        break;
      }
    }
  }

  /**
   * Clamps at the first field: focus on index 0 stays there, and focus on index 2 moves to index
   * 1.
   */
  static void moveFocusBackward(PasscodeLockActivity activity) {
    for (int index = 0; index < DIGITS; index++) {
      if (activity.digitInputs[index].isFocused()) {
        index--;
        activity.digitInputs[Math.max(index, 0)].requestFocus();

        break;
      }
    }
  }

  private void finishWithResult(int result) {
    if (result == 0 || result == 1) {
      z.b(this);
    }

    Bundle bundle = new Bundle();
    bundle.putInt("passcode_result", result);

    // The outcome travels in the extras rather than in the result code, which is RESULT_OK for
    // every action.
    setResult(RESULT_OK, new Intent()
        .setAction("inline-data").putExtras(bundle));
    finish();
  }

  static void processPasscodeAction(PasscodeLockActivity activity) {
    switch (activity.passcodeAction) {
      case 4:
      case 0:
        // An empty tempPasscode counts the same as null, so the first full entry is kept and the
        // user is asked to type it again.
        if (activity.tempPasscode == null
            || "".equals(activity.tempPasscode)) {
          activity.tempPasscode = new String(activity.passcodeInput);
          activity.passcodeLabel.setText(R.string.reenter_passcode_label);
          activity.passcodeReentered = true;
          activity.clearDigitInputs();
        } else {
          if (activity.tempPasscode.equals(new String(activity.passcodeInput))) {
            // A matching confirmation stores the code and marks the app unlocked before reporting
            // result 0.
            SyncPrefs.setPasscode(activity.tempPasscode);
            SyncAppManager.getInstance().setUnlocked(true);
            activity.tempPasscode = null;

            activity.finishWithResult(0);
          } else {
            b0_2.t(activity, R.string.passcodes_dont_match_message);
            // On a mismatch the first entry is dropped, so the flow restarts from the first entry.
            activity.tempPasscode = null;
            activity.passcodeLabel.setText(R.string.enter_passcode_label);
            activity.clearDigitInputs();
          }
        }
        break;
      case 1:
        // Compares the entry with the stored passcode; a match clears the stored code and reports
        // result 1.
        activity.tempPasscode = SyncPrefs.getPasscode();
        if (activity.tempPasscode.equals(new String(activity.passcodeInput))) {
          SyncPrefs.clearPasscode();
          activity.finishWithResult(1);
        } else {
          b0_2.t(activity, R.string.invalid_passcode_message);
          activity.tempPasscode = null;

          activity.clearDigitInputs();
        }
        break;
      case 2:
        // Action 2 has three stages: a null tempPasscode means the old code is awaited, a false
        // newPasscodeEntered means the new code is awaited, and otherwise the entry is the
        // confirmation.
        if (activity.tempPasscode == null) {
          activity.tempPasscode = SyncPrefs.getPasscode();

          if (activity.tempPasscode.equals(new String(activity.passcodeInput))) {
            // On a match tempPasscode keeps the stored code, which is not null, so the next entry
            // moves to the new-code stage.
            activity.passcodeLabel.setText(R.string.enter_new_passcode_label);
            activity.clearDigitInputs();
          } else {
            b0_2.t(activity, R.string.invalid_passcode_message);
            activity.tempPasscode = null;

            activity.clearDigitInputs();
          }
        } else if (!activity.newPasscodeEntered) {
          activity.tempPasscode = new String(activity.passcodeInput);
          activity.passcodeLabel.setText(R.string.reenter_passcode_label);
          activity.clearDigitInputs();
          activity.newPasscodeEntered = true;
        } else {
          if (activity.tempPasscode.equals(new String(activity.passcodeInput))) {
            SyncPrefs.setPasscode(activity.tempPasscode);
            SyncAppManager.getInstance().setUnlocked(true);
            activity.tempPasscode = null;
            activity.finishWithResult(2);
          } else {
            // A failed confirmation resets to the first stage, so the old code must be entered
            // again as well.
            activity.passcodeLabel.setText(R.string.enter_old_passcode_label);
            activity.clearDigitInputs();
            activity.tempPasscode = null;
            activity.newPasscodeEntered = false;

            b0_2.t(activity, R.string.passcodes_dont_match_message);
          }
        }
        break;
      case 3:
        activity.tempPasscode = SyncPrefs.getPasscode();
        // With no stored code there is nothing to check against, so the screen closes without
        // setting a result.
        if (TextUtils.isEmpty(activity.tempPasscode)) {
          b0_2.t(activity, R.string.invalid_empty_passcode_message);

          activity.finish();
          return;
        }

        if (activity.tempPasscode.equals(new String(activity.passcodeInput))) {
          // A correct code resets the failure counter and clears the lock-screen flag set in
          // onCreate before unlocking.
          SyncPrefs.setFailedAttempts(0);
          SyncAppManager.getInstance().setLockScreenShown(false);
          SyncAppManager.getInstance().setUnlocked(true);
          SyncAppManager.getInstance().onUnlocked();

          // A pending redirect is consumed here; unless the picker extra is set, login is started
          // again with the saved redirect action and this intent's extras.
          if (SyncAppManager.getInstance().isRedirectPending()) {
            final Intent intent = activity.getIntent();
            SyncAppManager.getInstance().setRedirectPending(false);
            if (!intent.getBooleanExtra("passcode from_picker", false)) {
              final String token = SyncAppManager.getInstance().getRedirectAction();
              final Intent nextActivity = intent;
              final Intent filterActivity = new Intent(activity, LoginActivity.class);
              filterActivity.setAction(token);
              filterActivity.putExtras(nextActivity);
              activity.startActivity(filterActivity);
            }
          }
          activity.finishWithResult(3);
        } else {
          // The counter is kept in SyncPrefs; the negative test also catches an int that has
          // wrapped past its maximum.
          final int failedAttempts = SyncPrefs.getFailedAttempts() + 1;
          SyncPrefs.setFailedAttempts(failedAttempts);

          // Attempt limit reached
          if (failedAttempts >= 10 || failedAttempts < 0) {
            // On the tenth failure the account and local data are wiped, all downloads are
            // cancelled and DefaultUploadFilter.INSTANCE is emitted to the upload queue before
            // leaving for login.
            SyncAppManager.getInstance().setAccount(null);
            SyncAppManager.getInstance().clearData();

            activity.startService(RestClient.cancelAllDownloadsIntent(true));
            UploadQueueManager.getEventFlow().tryEmit(DefaultUploadFilter.INSTANCE);

            // Coming from sharing leaves with extra_exit true; otherwise login starts in the same
            // way but with extra_exit false.
            if (activity.getIntent().getBooleanExtra("passcode_from_sharing", false)) {
              activity.exitToLogin();
            } else {
              final Intent intent =
                  new Intent(activity, LoginActivity.class).setFlags(
                      Intent.FLAG_ACTIVITY_CLEAR_TOP
                          | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                  .putExtra("extra_exit", false);
              activity.startActivity(intent);

              ActivityCompat.finishAffinity(activity);

              activity.finish();
            }
          } else if (failedAttempts >= 7) {
            // Failures 7 to 9 show the remaining count, so 9 failures leave 1; lower counts show
            // the plain invalid-passcode message.
            final int remainingAttempts = 10 - failedAttempts;

            b0_2.u(
                activity,
                activity.getResources().getQuantityString(
                    R.plurals.invalid_passcode_message_warning_attempts,
                    remainingAttempts,
                    remainingAttempts));

            activity.tempPasscode = null;
            activity.passcodeReentered = false;

            activity.clearDigitInputs();
          } else {
            b0_2.t(activity, R.string.invalid_passcode_message);
            activity.tempPasscode = null;
            activity.passcodeReentered = false;

            activity.clearDigitInputs();
          }
        }
        break;
    }
  }
}
