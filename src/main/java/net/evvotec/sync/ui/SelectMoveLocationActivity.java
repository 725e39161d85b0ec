/*
 * Lets the user pick a destination folder for the SyncItem passed in the extra_element extra, then
 * moves it there with a MoveObjectRequest. A SelectLocationFragment, kept under the tag "y",
 * handles browsing and calls back into this activity through FolderActionCallback as the folder
 * changes. REST tasks run through restClientFragment and report back in onRequestFinished, keyed
 * by request code. Result codes there are mapped to dialogs from createDialog, whose answers
 * return through onPositiveResult, onNegativeClick and onTextEntered; onTextEntered validates a
 * name and creates a new folder. The move control is a bottom button on tablets and a menu item on
 * phones, and both are enabled from isMoveAllowed.
 */
package net.evvotec.sync.ui;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.core.util.SyncPrefs;
import androidx.core.util.ActionBarUtils;
import androidx.core.view.NetworkState;
import androidx.emoji2.text.b0_2;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.u0_2;

import sync.cache.SyncCache;

import com.google.android.material.snackbar.Snackbar;

import app.dialogs.EditTextResultListener;
import app.dialogs.TwoButtonsResultListener;

import app.feed.FolderActionCallback;
import app.feed.SelectLocationFragment;

import java.util.ArrayList;

import app.sync.model.SyncItem;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.upload.ChildUploadPaths;
import net.evvotec.sync.services.upload.UploadQueueManager;
import net.evvotec.sync.services.upload.UploadingFilesWorker;

import app.sync.request.ClearSessionRequest;
import app.sync.request.DeviceRegisterTask;
import app.sync.request.FolderCreateTask;
import app.sync.request.MoveObjectRequest;
import app.sync.request.SyncFolderTask;

import results.NavigationEvent;
import results.TaskResult;

import paths.PathUtils;

import validation.NameValidator;

public class SelectMoveLocationActivity extends BaseActivity implements FolderActionCallback,
    TwoButtonsResultListener, EditTextResultListener {

  private SelectLocationFragment listFragment;
  private SyncItem currentElement;
  private View moveButton;
  private MenuItem addFolderMenuItem;
  private MenuItem moveMenuItem;

  /**
   * Static entry point so a separate click listener can start the move on the given instance.
   */
  static void performMove(SelectMoveLocationActivity activity) {
    activity.moveElement();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      // When the activity is recreated, the app-wide state is restored from the saved bundle
      // before anything else reads it.
      SyncAppManager.getInstance().restoreState(savedInstanceState);
    }

    // The item being moved; its key and path are the source in every move and in every comparison
    // below.
    currentElement = (SyncItem) getIntent().getSerializableExtra("extra_element");

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    setContentView(R.layout.activity_select_move_location);

    ActionBarUtils.init(this, null);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    final int noRequestFlag = SelectLocationFragment.NO_REQUEST_CODE;
    // Reusing the fragment found by its tag keeps the browsing position across recreation; a new
    // fragment is added only when none exists.
    listFragment = (SelectLocationFragment) getSupportFragmentManager().findFragmentByTag("y");
    if (listFragment == null) {
      listFragment = new SelectLocationFragment();
      final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.replace(R.id.content_fragment, listFragment, "y");
      ft.commitAllowingStateLoss();
    }

    // Phones hide the bottom button bar and use the menu item instead.
    if (!getResources().getBoolean(R.bool.is_tablet)) {
      findViewById(R.id.buttons_bottom_bar).setVisibility(View.GONE);
    }

    moveButton = findViewById(R.id.button_move);
    moveButton.setOnClickListener(new SelectMoveLocationClickListener(this));
    findViewById(R.id.button_cancel).setOnClickListener(new DialogActionListener(this, 1));

    // Both controls start disabled until the fragment reports a folder through onFolderRenamed;
    // the null check covers a menu that has not been inflated yet.
    moveButton.setEnabled(false);
    if (moveMenuItem != null) {
      moveMenuItem.setEnabled(false);
    }

    initRestClientFragment();
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    menu.clear();
    getMenuInflater().inflate(R.menu.menu_move, menu);

    moveMenuItem = menu.findItem(R.id.menu_item_move);
    addFolderMenuItem = menu.findItem(R.id.menu_item_add_folder);

    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    final int menuItem = item.getItemId();
    if (menuItem == android.R.id.home) {
      // Up first navigates back inside the folder tree, and the screen closes only when the
      // fragment reports it could not go back.
      final boolean backup = listFragment.navigateBack();
      if (!backup) {
        finish();
      }
      return true;
    } else if (menuItem == R.id.menu_item_move) {
      moveElement();
      return true;
    } else if (menuItem == R.id.menu_item_add_folder) {
      dialogFragment = createDialog(1001, null);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final boolean onPrepareOptionsMenu(Menu menu) {
    // Adding a folder needs a network connection, a location other than the root, and a link path
    // that is not read-only.
    addFolderMenuItem.setEnabled(NetworkState.isOnline() &&
        !listFragment.isAtRoot() &&
        !SyncItem.isReadOnly(listFragment.getCurrentLinkPath()));

    if (getResources().getBoolean(R.bool.is_tablet)) {
      moveMenuItem.setVisible(false);
    } else {
      // The menu item is enabled when isMoveAllowed returns false, the same rule onFolderRenamed
      // applies to both controls.
      moveMenuItem.setEnabled(!isMoveAllowed(listFragment.getCurrentPath(),
          listFragment.getCurrentLinkPath()));
    }
    return true;
  }

  @Override
  public final void onRequestFinished(int requestCode, TaskResult result) {
    // The request code identifies which task finished, and result.getCode() then picks the
    // follow-up.
    switch (requestCode) {
      case 2:
        switch (result.getCode()) {
          case 0:
            // Success reloads the current folder with request code 8, whose completion is handled
            // by the 8/13/30 branch below.
            listFragment.loadFiles(8, true);
            break;
          case 6:
            dialogFragment = createDialog(5, null);
            break;
          case 11:
            dialogFragment = createDialog(6, null);
            break;
          case 15:
            dialogFragment = createFolderNotFoundDialog();
            break;
          case 16:
            dialogFragment = createDialog(3, null);
            break;
          case 17:
            dialogFragment = createDialog(1, null);
            break;
          default:
            dialogFragment = createDialog(18, null);
            break;
        }
        break;
      case 8:
      case 13:
      case 30:
        switch (result.getCode()) {
          case 12:
            dialogFragment = createDialog(105, null);
            break;
          case 13:
            // The storage dialog appears only when external storage is not in the MEDIA_SHARED
            // state; in that state no dialog is shown.
            if (!Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState())) {
              dialogFragment = createDialog(2, null);
            }
            break;
          case 15:
            dialogFragment = createFolderNotFoundDialog();
            break;
          case 16:
            dialogFragment = createDialog(3, null);
            break;
          case 17:
            dialogFragment = createDialog(8, null);
            break;
          default:
            listFragment.reloadList(true);
            break;
        }
        break;
      case 18:
        if (result.getCode() == 0) {
          final NavigationEvent data = (NavigationEvent) result;
          // The result is cast to NavigationEvent only on success, where its item is the folder to
          // open.
          listFragment.navigateTo(data.getItem(), false);
        } else {
          dialogFragment = createDialog(5, null);
        }
        break;
      case 23:
        // Reloads with request code 30, passing true while SyncCache has not been initialised.
        listFragment.loadFiles(30, !SyncCache.getInstance().isInitialized());
        break;
      case 49:
        if (currentElement != null) {
          // When the source is the camera-uploads path, upload work is queued again, before the
          // result code is checked and so whether or not the move succeeded.
          if (PathUtils.pathsEqual(PathUtils.getCameraUploadsPath(), currentElement.getKey())) {
            UploadingFilesWorker.enqueueIfPermitted(this);
          }
        }

        switch (result.getCode()) {
          case 0:
            // Success flags data for refresh and closes the screen.
            b0_2.m(0, this, getString(R.string.move_success, currentElement.getTitle()));
            SyncAppManager.getInstance().setNeedsRefresh(true);
            finish();

            break;
          case 6:
            dialogFragment = createDialog(5, null);
            break;
          case 15:
            dialogFragment = createFolderNotFoundDialog();
            break;
          case 31: {
            final View view = findViewById(R.id.content_fragment);
            if (view != null) {
              Snackbar.make(view,
                  getString(R.string.update_existing_file_text, new Object[0]), 0).show();
            }
            break;
          }
          // Any other code reloads the folder and reports a permission error in a snackbar.
          default: {
            listFragment.loadFiles(8, true);
            final View view = findViewById(R.id.content_fragment);
            if (view != null) {
              Snackbar.make(view,
                  getString(R.string.error_folder_no_permission, new Object[0]), 0).show();
            }
            break;
          }
        }
        break;
      default:
        break;
    }
  }

  @Override
  public final void onFolderShareChanged(String type, String path, boolean refresh) {
    // The refresh flag chooses a silent run over one with a progress dialog; onItemUpdated follows
    // the same rule.
    final DeviceRegisterTask task = new DeviceRegisterTask(SyncPrefs.getAccessToken(), type, path,
        SyncPrefs.getFcmToken());
    if (refresh) {
      restClientFragment.execute(task);
    } else {
      restClientFragment.executeWithDialog(task,
          R.string.progress_dialog_text);
    }
  }

  @Override
  public final void onFolderRenamed(String path, String root) {
    // Called with the fragment's current path and link root; both controls take the negation of
    // isMoveAllowed.
    final boolean disabled = !isMoveAllowed(path, root);

    moveButton.setEnabled(disabled);
    if (moveMenuItem != null) {
      moveMenuItem.setEnabled(disabled);
    }
  }

  /**
   * Returns true, which disables moving, when the target is empty, is already the element's
   * parent, or lies inside the element itself; otherwise it compares storage names.
   */
  private boolean isMoveAllowed(String path, String root) {
    if (SelectLocationFragment.isNullOrEmpty(path)
        || PathUtils.pathsEqual(path, PathUtils.getParentPath(currentElement.getKey()))
        || PathUtils.isInside(path, currentElement.getKey())) {
      return true;
    }

    final String oldStorage = currentElement.getKey();
    final String targetStorage = path;

    // The storage name is the first path segment
    final int targetEnd = targetStorage.indexOf('/', 1);
    // The name is the text between the leading slash and the next one: for "/box/docs",
    // indexOf('/', 1) gives 4 and the name is "box". A path without a second slash gives null.
    final String storagePath = targetEnd > 1 ?
        targetStorage.substring(1, targetEnd) :
        null;
    final int oldEnd = oldStorage == null ? -1 : oldStorage.indexOf('/', 1);
    final String oldStoragePath = oldEnd > 1 ?
        oldStorage.substring(1, oldEnd) :
        null;

    // A null name on either side counts as a different storage.
    final boolean isSameStorage = oldStoragePath != null &&
        storagePath != null &&
        oldStoragePath.equals(storagePath);

    // Within one storage the result is true only for a read-only root, and a target in another
    // storage always gives true.
    return !(isSameStorage && !SyncItem.isReadOnly(root));
  }

  /**
   * Any download of the source is cancelled first, as a batch for folders and as a single file
   * otherwise.
   */
  private void moveElement() {
    if (currentElement != null) {
      if (currentElement.isFolder()) {
        startService(RestClient.cancelDownloadBatchIntent(currentElement.getKey()));
      } else {
        startService(RestClient.cancelDownloadIntent(currentElement.getKey()));
      }
    }

    if (currentElement.isFolder()) {
      final String path = currentElement.getPath();
      // For folders, a ChildUploadPaths event stamped with the current time is emitted for the old
      // path before the request is sent.
      UploadQueueManager
          .getEventFlow()
          .tryEmit(
              new ChildUploadPaths(path, System.currentTimeMillis()));
    }

    // Both destination paths join the fragment's current folder with the element's title, so the
    // item keeps its name at the new location.
    restClientFragment.executeWithDialog(
        new MoveObjectRequest(
            SyncPrefs.getAccessToken(),
            currentElement.getKey(),
            currentElement.getPath(),
            PathUtils.join(null,
                new String[] {listFragment.getCurrentPath(), currentElement.getTitle()}),
            PathUtils.join(null,
                new String[] {listFragment.getCurrentLinkPath(), currentElement.getTitle()}),
            currentElement.isFolder()),
        R.string.progress_dialog_move_text
    );
  }

  @Override
  public final void onRefresh() {
    // A refresh in the fragment cancels the running request.
    restClientFragment.cancelRequest();
  }

  @Override
  public final void onItemUpdated(String type, String path, boolean refresh) {
    final SyncFolderTask task = new SyncFolderTask(
        SyncPrefs.getAccessToken(), type, path);
    if (refresh) {
      restClientFragment.execute(task);
    } else {
      restClientFragment.executeWithDialog(task,
          R.string.progress_dialog_text);
    }
  }

  @Override
  public final void onSelectionCleared() {
    // The clear-session request is sent only while the session is not yet marked cleared.
    if (!SyncAppManager.getInstance().isSessionCleared()) {
      restClientFragment.executeWithDialog(new ClearSessionRequest(),
          R.string.progress_dialog_text);
    }
  }

  @Override
  public final boolean canDrop(SyncItem item) {
    // A root item accepts a drop only when the element is not itself a root and the item is not
    // the "filesync" root.
    if (PathUtils.isRootPath(item.getKey())) {
      return !PathUtils.isRootPath(currentElement.getKey()) &&
          !PathUtils.isRoot(item.getKey(),
              "filesync");
    }

    // Folders use the same first-segment storage comparison as isMoveAllowed, here between the
    // item's key and the element's key.
    if (item.isFolder()) {
      final String folderToMove = item.getKey();
      final String destFolder = currentElement.getKey();

      final String oldStorage = folderToMove;
      final String targetStorage = destFolder;

      final int oldEnd = oldStorage == null ? -1 : oldStorage.indexOf('/', 1);
      final String oldStoragePath = oldEnd > 1 ?
          oldStorage.substring(1, oldEnd) :
          null;
      final int targetEnd = targetStorage == null ? -1 : targetStorage.indexOf('/', 1);
      final String storagePath = targetEnd > 1 ?
          targetStorage.substring(1, targetEnd) :
          null;
      final boolean isSameStorage = oldStoragePath != null &&
          storagePath != null &&
          oldStoragePath.equals(storagePath);


      // The drop is refused only within one storage, for two different folders, when the item's
      // path is not read-only.
      return !(isSameStorage &&
          !PathUtils.pathsEqual(folderToMove, destFolder) &&
          !SyncItem.isReadOnly(item.getPath()));
    }

    // Items that are not folders always accept a drop.
    return true;
  }

  @Override
  protected final String getScreenTag() {
    return "SelectMoveLocationActivity";
  }

  @Override
  public final void onPositiveResult(int requestCode, Bundle bundle) {
    // Positive answers close the screen for dialogs 2, 3 and 7, start another activity and close
    // for 105, reopen folder creation for 6 and reset browsing for 8.
    super.onPositiveResult(requestCode, bundle);
    switch (requestCode) {
      case 2:
      case 3:
        finish();
        break;
      case 105:
        startActivity(u0_2.f());
        finish();
        break;
      case 6:
        // Confirming dialog 6, which follows an invalid name or result 11, opens the folder-name
        // dialog 1001 again.
        dialogFragment = createDialog(1001, null);
        break;
      case 7:
        SyncAppManager.getInstance().setNeedsRefresh(true);
        finish();
        break;
      case 8:
        listFragment.resetNavigation();
        break;
      default:
        break;
    }
  }

  @Override
  public final void onNegativeClick(int requestCode) {
    if (requestCode == 105) {
      finish();
    }
    // dialogFragment is cleared after any negative answer, so a new dialog can be assigned.
    dialogFragment = null;
  }

  @Override
  public final void onTextEntered(int dialogType, String folderName) {
    if (dialogType == 1001) {
      // Surrounding spaces are trimmed before the checks, so "  docs " is validated and created as
      // "docs".
      folderName = folderName.trim();

      if (TextUtils.isEmpty(folderName)) {
        b0_2.m(0, this, getString(R.string.empty_folder_name_text));
      } else if (!NameValidator.isValid(folderName)) {
        dialogFragment = createDialog(6, null);
      } else {
        final ArrayList<SyncItem> currentItems = new ArrayList<>();
        // The duplicate check uses the cached items of the current link path, and a null list is
        // treated as empty.
        final ArrayList<SyncItem> items = SyncCache.getInstance().getItems(listFragment.getCurrentLinkPath());

        if (items != null) {
          currentItems.addAll(items);
        }

        boolean foundDuplicate = false;

        for (final SyncItem currentItem : currentItems) {
          // Only folders clash, and case is ignored: "Docs" blocks "docs", but a file named docs
          // does not.
          if (currentItem.isFolder() &&
              currentItem.getTitle().equalsIgnoreCase(folderName)) {
            b0_2.m(0, this, getString(R.string.duplicate_item_name_text));
            foundDuplicate = true;
            break;
          }
        }

        if (!foundDuplicate) {
          final String location =
              PathUtils.join(null, new String[] {listFragment.getCurrentPath(), folderName});

          restClientFragment.executeWithDialog(
              new FolderCreateTask(SyncPrefs.getAccessToken(), location),
              R.string.progress_dialog_text);
        }
      }
    }
    dialogFragment = null;
  }
}
