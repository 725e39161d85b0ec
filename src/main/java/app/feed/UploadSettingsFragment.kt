package app.feed

import android.app.Activity
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListAdapter
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.util.SyncPrefs
import androidx.fragment.app.Fragment
import androidx.lifecycle.o0_2
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import app.files.FileUtils
import app.files.OfflineFilesTask
import activities.ActionModeHost
import account.AccountType
import net.serverdata.sharesync.ui.R
import net.evvotec.sync.SyncAppManager
import net.evvotec.sync.restclient.RestClient
import permission.PermissionType
import popup.PopupWindowHelper
import sync.cache.SyncCache

/**
 * Settings screen that reads and writes SyncPrefs, passes navigation to the host's
 * OnboardingCallback, shows option popups, and loads two cache sizes through a loader whose result
 * is kept in cacheSize and offlineCacheSize.
 */
class UploadSettingsFragment : Fragment(), View.OnClickListener,
    LoaderManager.LoaderCallbacks<Array<Long>>, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Host activity, cast in onAttach and cleared in onDetach; every use goes through ?. so clicks
     * after detach do nothing.
     */
    private var callback: OnboardingCallback? = null
    /**
     * Read from R.bool.is_tablet; onConfigurationChanged rebuilds the layout only when this is
     * true.
     */
    private var isTablet = false
    private var passcodeCheckBox: CheckBox? = null
    private var pushCheckBox: CheckBox? = null
    private var periodText: TextView? = null
    /**
     * The one open popup; onClick and dismissPopupIfShowing dismiss it and set it to null before
     * another can be shown.
     */
    private var popupWindow: ListPopupWindow? = null
    private var periodAdapter: ArrayAdapter<String>? = null
    private var passcodeChangeView: View? = null
    private var passcodePeriodView: View? = null
    private var cameraUploadView: View? = null
    private var cameraUploadText: TextView? = null
    private var cameraUploadAdapter: ArrayAdapter<String>? = null
    private var cameraUploadFileTypesView: View? = null
    private var fileTypesText: TextView? = null
    private var fileTypesAdapter: ArrayAdapter<String>? = null
    private var cameraUploadNetworkTypeView: View? = null
    private var networkTypeText: TextView? = null
    private var networkTypeAdapter: ArrayAdapter<String>? = null
    private var cacheClearProgress: View? = null
    private var cacheSizeText: TextView? = null
    private var clearCacheButton: View? = null
    /**
     * Non-null while a general cache clear runs; onClick starts a new one only when this is null,
     * and onCacheRefreshed resets it.
     */
    private var clearCacheTask: OfflineFilesTask? = null
    /**
     * -1 means the size is not known yet, and updateCacheSizes treats any negative value as
     * loading. Example: onCreateLoader sets -1, then onLoadFinished writes the loaded value.
     */
    private var cacheSize: Long = -1
    private var offlineCacheProgress: View? = null
    private var offlineCacheSizeText: TextView? = null
    private var clearOfflineCacheButton: View? = null
    private var offlineCacheSize: Long = -1
    /**
     * The same guard for the offline clear: set in clearOfflineCache and reset by the companion
     * onCacheCleared.
     */
    private var clearOfflineCacheTask: OfflineFilesTask? = null
    /**
     * Filled in bindViews; updateViews reads each array only after checking the matching text
     * view, which bindViews sets in the same pass, so a preference change before the view exists
     * never reads them uninitialised.
     */
    private lateinit var cameraUploadValues: Array<String>
    private lateinit var fileTypesValues: Array<String>
    private lateinit var networkTypeValues: Array<String>
    private lateinit var periodValues: Array<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onPrepareOptionsMenu is called and can set the action bar title.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restore the saved cache sizes
        if (savedInstanceState != null) {
            // Restored values let the size rows show at once; a later loader result overwrites
            // them.
            cacheSize = savedInstanceState.getLong("cache_size")
            offlineCacheSize = savedInstanceState.getLong("cache_size_offline")
        }
        // bindViews must run before updateViews, because updateViews reads the views and arrays
        // that bindViews assigns.
        bindViews(view)
        updateViews()
    }

    private fun bindViews(view: View?) {
        // onConfigurationChanged can pass null when the fragment has no view; then nothing is
        // bound.
        if (view == null) return

        val userName = view.findViewById<TextView>(R.id.user_name)
        userName.text = SyncCache.getInstance().accountName
        val userEmail = view.findViewById<TextView>(R.id.user_email)
        userEmail.text = SyncAppManager.getInstance().userEmail
        o0_2.c(view, R.id.setting_about, R.string.settings_about, this)
        o0_2.c(view, R.id.setting_logout, R.string.settings_logout, this)

        // Passcode
        val passcodeContainer = view.findViewById<View>(R.id.passcode_checkbox_layout)
        passcodeCheckBox = passcodeContainer.findViewById(R.id.setting_item_checkbox)
        o0_2.d(passcodeContainer, R.string.passcode_options, this)

        passcodeChangeView = view.findViewById(R.id.passcode_change)
        o0_2.d(passcodeChangeView, R.string.passcode_change_option, this)

        passcodePeriodView = view.findViewById(R.id.passcode_period)
        o0_2.d(passcodePeriodView, R.string.passcode_interval_option, this)
        periodText = passcodePeriodView?.findViewById(R.id.setting_item_spinner)
        periodValues = view.getResources().getStringArray(R.array.interval_labels)
        // Rows use settings_dropdown_item with its R.id.text view; the three other adapters below
        // use the same layout.
        periodAdapter =
            ArrayAdapter<String>(view.getContext(), R.layout.settings_dropdown_item, R.id.text, periodValues)

        //Camera upload
        cameraUploadView = view.findViewById(R.id.setting_camera_upload)
        cameraUploadFileTypesView = view.findViewById(R.id.setting_camera_upload_file_types)
        cameraUploadNetworkTypeView = view.findViewById(R.id.setting_camera_upload_network_type)
        o0_2.d(cameraUploadView, R.string.settings_camera_upload, this)
        cameraUploadText = cameraUploadView?.findViewById(R.id.setting_item_spinner)
        cameraUploadValues = view.getResources().getStringArray(R.array.camera_upload_options)
        cameraUploadAdapter =
            ArrayAdapter<String>(view.getContext(), R.layout.settings_dropdown_item, R.id.text, cameraUploadValues)
        o0_2.d(
            cameraUploadFileTypesView,
            R.string.settings_camera_upload_file_types,
            this
        )
        fileTypesText = cameraUploadFileTypesView?.findViewById(R.id.setting_item_spinner)
        fileTypesValues = view.getResources().getStringArray(R.array.camera_upload_file_types_options)
        fileTypesAdapter =
            ArrayAdapter<String>(view.getContext(), R.layout.settings_dropdown_item, R.id.text, fileTypesValues)
        o0_2.d(
            cameraUploadNetworkTypeView,
            R.string.settings_camera_upload_network_type,
            this
        )
        networkTypeText = cameraUploadNetworkTypeView?.findViewById(R.id.setting_item_spinner)
        networkTypeValues = view.getResources().getStringArray(R.array.camera_upload_network_type_options)
        networkTypeAdapter =
            ArrayAdapter<String>(view.getContext(), R.layout.settings_dropdown_item, R.id.text, networkTypeValues)

        // Push notification
        val pushContainer = view.findViewById<View>(R.id.push_checkbox_layout)
        pushCheckBox = pushContainer.findViewById(R.id.setting_item_checkbox)
        o0_2.d(pushContainer, R.string.push_notification_option, this)

        // Feedback
        view.findViewById<View>(R.id.setting_feedback).visibility = View.GONE

        // Clear cache
        val clearCache = view.findViewById<View>(R.id.clear_cache)
        o0_2.d(clearCache, R.string.settings_cache, null)
        cacheClearProgress = clearCache.findViewById(R.id.setting_item_progress)
        cacheSizeText = clearCache.findViewById<TextView>(R.id.setting_item_size)
        // Both cache rows use the same child id R.id.setting_item_clear, so onClick tells them
        // apart by comparing the clicked view with the stored button references.
        clearCacheButton = clearCache.findViewById<View?>(R.id.setting_item_clear)
        if (clearCacheButton != null) {
            clearCacheButton!!.setOnClickListener(this)
        }

        // Offline cache
        val clearOfflineCache = view.findViewById<View>(R.id.clear_cache_offline)
        o0_2.d(clearOfflineCache, R.string.settings_cache_offline_files, null)
        offlineCacheProgress = clearOfflineCache.findViewById(R.id.setting_item_progress)
        offlineCacheSizeText = clearOfflineCache.findViewById<TextView>(R.id.setting_item_size)
        clearOfflineCacheButton = clearOfflineCache.findViewById(R.id.setting_item_clear)
        if (clearOfflineCacheButton != null) {
            clearOfflineCacheButton!!.setOnClickListener(this)
        }
    }


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        isTablet = activity.getResources().getBoolean(R.bool.is_tablet)
        try {
            // A host that does not implement OnboardingCallback fails here with a
            // ClassCastException whose message includes the host's toString.
            this.callback = activity as OnboardingCallback
        } catch (e: ClassCastException) {
            throw ClassCastException(
                activity.toString() + " must implement SettingsFragment.ICallback and PermissionManager" +
                        ".PermissionControllingActivity interfaces"
            )
        }

        // This runs before the view exists; if onCreateLoader runs now, its updateCacheSizes call
        // does nothing because the progress views are still null. forceLoad starts the work even
        // when the loader already existed.
        LoaderManager.getInstance(this).initLoader<Array<Long>>(LOADER_ID, null, this).forceLoad()

        // Registered on attach and removed in onDetach, so preference changes refresh the screen
        // for the whole time the fragment is attached, including while it is stopped.
        SyncPrefs.getPrefs().registerOnSharedPreferenceChangeListener(this)
    }

    override fun onDetach() {
        callback = null
        super.onDetach()

        SyncPrefs.getPrefs().unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Starts a task that clears the offline files cache, unless one is already running.
     */
    fun clearOfflineCache() {
        if (clearOfflineCacheTask == null) {
            // An intent from RestClient.cancelAllDownloadsIntent is sent to a service before the
            // offline files are cleared.
            requireActivity().startService(RestClient.cancelAllDownloadsIntent(true))

            // Setting -1 first makes updateCacheSizes show the offline row as loading until the
            // reload after the clear.
            offlineCacheSize = -1
            updateCacheSizes()
            val task = ClearCacheTask(this)
            task.execute()
            // Stored after execute; the companion onCacheCleared sets it back to null when
            // ClearCacheTask reports back, so a new clear can start.
            clearOfflineCacheTask = task
        }
    }

    /**
     * Shows a confirmation and reloads the cache sizes.
     */
    private fun onCacheCleared() {
        val activity = getActivity()
        // When detached, neither the toast nor the reload happens.
        if (activity != null) {
            Toast.makeText(activity, R.string.toast_cache_cleared, Toast.LENGTH_SHORT).show()
            // restartLoader drops the old loader and calls onCreateLoader again, which resets both
            // sizes to -1 before the new CacheSizeTask delivers them.
            LoaderManager.getInstance(this).restartLoader<Array<Long>>(LOADER_ID, null, this).forceLoad()
        }
    }

    override fun onResume() {
        super.onResume()
        // Picks up preference changes made on other pages, for example a passcode that was set or
        // removed.
        updateViews()
    }

    private fun updateViews() {
        // The passcode change and period rows follow the passcode setting and are disabled while
        // no passcode is enabled.
        val passcodeEnabled = SyncPrefs.isPasscodeEnabled()
        passcodeCheckBox?.setChecked(passcodeEnabled)
        passcodeChangeView?.setEnabled(passcodeEnabled)
        passcodePeriodView?.setEnabled(passcodeEnabled)
        periodText?.setEnabled(passcodeEnabled)

        val pushAllowed = SyncPrefs.isPushEnabled()
        // The push box is checked only when the preference is on and notifications are also
        // allowed; push on with notifications blocked shows it unchecked.
        val pushEnabled = pushAllowed && SyncPrefs.areNotificationsAllowed()
        pushCheckBox?.setChecked(pushEnabled)

        val cameraUploading = SyncPrefs.getCameraUploadMode()
        // Mode 1 disables the file type and network rows; any other mode enables them.
        val uploadingDisabled = cameraUploading == 1
        cameraUploadFileTypesView?.setEnabled(!uploadingDisabled)
        cameraUploadNetworkTypeView?.setEnabled(!uploadingDisabled)

        if (periodText != null) {
            val options = this.periodValues
            val millis = SyncPrefs.getLockTimeout()
            val selection: Int
            // Maps the lock timeout in milliseconds to an index into interval_labels: 0 → 0, 60000
            // (1 min) → 1, 300000 (5 min) → 2, 900000 (15 min) → 3, 3600000 (1 h) → 4; any other
            // value gives 5, so the array needs at least six entries.
            if (millis == 0L) {
                selection = 0
            } else if (millis == 60000L) {
                selection = 1
            } else if (millis == 300000L) {
                selection = 2
            } else if (millis == 900000L) {
                selection = 3
            } else if (millis == 3600000L) {
                selection = 4
            } else {
                selection = 5
            }
            periodText!!.setText(options[selection])
        }

        if (cameraUploadText != null) {
            // The index comes from AccountType.ordinal of the stored mode and must fall within
            // camera_upload_options; the two lookups below follow the same rule for their own
            // arrays.
            cameraUploadText!!.setText(cameraUploadValues[AccountType.ordinal(cameraUploading).toInt()])
        }
        if (fileTypesText != null) {
            fileTypesText!!.setText(
                fileTypesValues[AccountType.ordinal(SyncPrefs.getCameraUploadFileTypes()).toInt()]
            )
        }
        if (networkTypeText != null) {
            networkTypeText!!.setText(
                networkTypeValues[AccountType.ordinal(SyncPrefs.getCameraUploadNetwork()).toInt()]
            )
        }

        updateCacheSizes()
    }

    private fun updateCacheSizes() {
        // Only the first progress view is checked; bindViews assigns all four views in one pass,
        // and before that this method does nothing.
        if (cacheClearProgress != null) {
            // Progress views get cacheSize < 0 and the size texts get the opposite flag, so the
            // two views of a row always get opposite flags.
            o0_2.e(
                cacheClearProgress, cacheSize < 0
            )
            o0_2.e(
                offlineCacheProgress, offlineCacheSize < 0
            )

            o0_2.e(
                cacheSizeText, cacheSize >= 0
            )
            o0_2.e(
                offlineCacheSizeText, offlineCacheSize >= 0
            )

            if (cacheSizeText != null) {
                // The text is formatted even when the size is -1; in that case the size text's
                // flag above is false.
                cacheSizeText!!.setText(FileUtils.formatFileSize(cacheSize))
            }
            if (offlineCacheSizeText != null) {
                offlineCacheSizeText!!.setText(FileUtils.formatFileSize(offlineCacheSize))
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Any key, including a null one, redraws the whole screen from the current preferences.
        updateViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // -1 can be saved as well; after a restore the rows then show loading until the loader
        // answers.
        outState.putLong("cache_size", cacheSize)
        outState.putLong("cache_size_offline", offlineCacheSize)
    }

    override fun onClick(view: View) {
        // Every click first closes any open popup, so at most one popup is open at a time.
        if (popupWindow != null && popupWindow!!.isShowing()) {
            popupWindow!!.dismiss()
            popupWindow = null
        }
        when (view.getId()) {
            // Page 4 is chosen when a passcode is already enabled and page 3 when it is not; the
            // numbers go to the host unchanged.
            R.id.passcode_checkbox_layout -> callback?.onPageChanged(if (SyncPrefs.isPasscodeEnabled()) 4 else 3)
            R.id.setting_feedback -> callback?.onPageChanged(1)
            R.id.setting_about -> callback?.onPageChanged(2)
            R.id.passcode_change -> callback?.onPageChanged(5)
            // The popup is anchored on the period text and lists periodAdapter's rows.
            R.id.passcode_period -> popupWindow = PopupWindowHelper.create(
                periodText,
                periodAdapter,
                SyncIntervalListener(this)
            )

            // A clear starts only when none is running; -1 puts the row into its loading state
            // until onCacheRefreshed triggers the reload.
            R.id.setting_item_clear -> if (view === clearCacheButton) {
                if (clearCacheTask == null) {
                    cacheSize = -1
                    updateCacheSizes()
                    val task = RefreshCacheTask(this)
                    task.execute()
                    clearCacheTask = task
                }
            } else if (view === clearOfflineCacheButton) {
                callback?.onFinish()
            }

            // Turning push off happens at once; turning it on goes through the host's
            // requestPushPermission.
            R.id.push_checkbox_layout -> if (SyncPrefs.isPushEnabled()) {
                SyncPrefs.setPushEnabled(false)
                pushCheckBox?.setChecked(false)
            } else {
                callback?.requestPushPermission()
            }

            R.id.setting_logout -> callback?.onSkip()
            R.id.setting_camera_upload -> {
                // From API 33 (TIRAMISU) on, the media permission is used; below that, the storage
                // permission.
                val permissionType =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) PermissionType.Media else PermissionType.Storage
                // LoadShareItemsTask is handed to the host along with the permission type; the
                // access$ functions in the companion give it the popup field, anchor and adapter.
                callback?.onPageSelected(
                    permissionType,
                    LoadShareItemsTask(this, requireContext())
                )
            }

            R.id.setting_camera_upload_file_types -> popupWindow = PopupWindowHelper.create(
                fileTypesText, fileTypesAdapter,
                CameraFileTypeListener(view)
            )

            R.id.setting_camera_upload_network_type -> popupWindow = PopupWindowHelper.create(
                networkTypeText, networkTypeAdapter,
                CameraNetworkTypeListener(view)
            )
        }
    }

    /**
     * Returns true only when a popup was open and has now been dismissed; otherwise nothing
     * changes and it returns false.
     */
    fun dismissPopupIfShowing(): Boolean {
        if (popupWindow != null && popupWindow!!.isShowing()) {
            popupWindow!!.dismiss()
            popupWindow = null
            return true
        }
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Nothing happens on phones; on tablets the layout is inflated again so that resources for
        // the new configuration apply.
        if (isTablet) {
            val activity = getActivity()
            var vg = getView() as ViewGroup?
            var view: View? = vg

            if (vg != null && activity != null) {
                // The new layout is inflated into the existing root and replaces all of its
                // children, so the fragment's root view stays the same object.
                view = LayoutInflater.from(activity).inflate(R.layout.fragment_settings, vg, false)
                vg.removeAllViews()
                vg.addView(view)
            }

            // Without a root or activity, view is still vg, which may be null; bindViews then
            // either rebinds the old views or returns.
            bindViews(view)
            updateViews()

            val fragment = getActivity()
            if (fragment != null) {
                // initLoader with the existing LOADER_ID reuses the current loader, and forceLoad
                // makes it load the sizes again for the new views.
                LoaderManager.getInstance(this).initLoader<Array<Long>>(LOADER_ID, null, this).forceLoad()
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The host is cast to ActionModeHost; a non-null host of another type throws here.
        val host = getActivity() as ActionModeHost?
        if (host != null) {
            host.setTitleRes(R.string.settings_actionbar_title, false)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Array<Long>> {
        // Resetting here makes every new load, first or restarted, begin in the loading state.
        cacheSize = -1
        offlineCacheSize = -1
        updateCacheSizes()

        val context = requireActivity()
        val loader = CacheSizeTask(context)
        return loader
    }

    override fun onLoaderReset(loader: Loader<Array<Long>>) {
        // Nothing to do
    }

    override fun onLoadFinished(loader: Loader<Array<Long>>, data: Array<Long>) {
        // Index 0 is the general cache and index 1 the offline cache; the array must hold both.
        cacheSize = data[0]
        offlineCacheSize = data[1]
        updateCacheSizes()
    }

    /**
     * Shows the stored passcode period again after SyncIntervalListener has saved it.
     */
    fun applyInterval() {
        updateViews()
    }

    fun refresh() {
        // Lets other classes redraw the screen from the current preferences.
        updateViews()
    }

    companion object {
        const val LOADER_ID = 0
        const val LISTENER_FLAG = 0
        const val REQUEST_CODE = 1

        @JvmStatic
        fun updateCacheSize(fragment: UploadSettingsFragment) {
            // Lets code outside the class refresh the two size rows from the stored values.
            fragment.updateCacheSizes()
        }

        /** Called when ClearCacheTask is done: a new offline clear may start. */
        @JvmStatic
        fun onCacheCleared(fragment: UploadSettingsFragment) {
            fragment.clearOfflineCacheTask = null
            fragment.onCacheCleared()
        }

        /** Called when RefreshCacheTask is done: a new cache clear may start. */
        @JvmStatic
        fun onCacheRefreshed(fragment: UploadSettingsFragment) {
            fragment.clearCacheTask = null
            fragment.onCacheCleared()
        }

        // The camera upload choice popup, opened by LoadShareItemsTask once permission is granted.
        @JvmStatic
        fun `access$setDialog`(fragment: UploadSettingsFragment, dialog: ListPopupWindow?) {
            // Keeping that popup in the shared field means onClick and dismissPopupIfShowing can
            // close it like the others.
            fragment.popupWindow = dialog
        }

        @JvmStatic
        fun `access$getTitles`(fragment: UploadSettingsFragment): View? = fragment.cameraUploadText

        @JvmStatic
        fun `access$getValues`(fragment: UploadSettingsFragment): ListAdapter? = fragment.cameraUploadAdapter
    }
}
