/*
 * Provides the bottom sheet for editing a home-screen app, shortcut or folder: its title, its icon
 * and, for apps, whether it is hidden. populateAndShow handles items and bindFolder handles
 * folders. Both fill the same views and attach private listener classes. These listeners write
 * edits straight into the item info or the launcher model, and they set the shared modified flag.
 * The hidden choice waits in pendingHidden until beginClose applies it, and beginClose also
 * refreshes the item's package in the launcher model when anything was modified.
 */
package projekt.launcher.views

import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.os.UserHandle
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.WindowInsetsCompat
import com.android.launcher3.AppIconCache
import com.android.launcher3.AppInfo
import com.android.launcher3.AppKey
import com.android.launcher3.FeatureFlags
import com.android.launcher3.FolderInfo
import com.android.launcher3.IconBitmapFactory
import com.android.launcher3.ImageRenderer
import com.android.launcher3.ItemInfo
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.ShortcutInfo
import com.android.launcher3.WindowStyler
import com.android.launcher3.compat.LauncherAppsCompat
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.widget.WidgetsBottomSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import projekt.launcher.App
import projekt.launcher.R
import projekt.launcher.utils.CustomAppFilter
import kotlin.coroutines.CoroutineContext

/**
 * Its coroutines run on the main dispatcher under a SupervisorJob, which is cancelled when the
 * view leaves the window.
 */
class EditBottomSheet(context: Context, attrs: AttributeSet) :
    WidgetsBottomSheet(context, attrs, 0), CoroutineScope {

    /**
     * Only populateAndShow sets this, from the item's target component. beginClose needs it
     * non-null both to apply hiding and to refresh the package.
     */
    private var itemComponentName: ComponentName? = null
    private var itemUser: UserHandle? = null
    /**
     * Null means the hide switch was never changed, so beginClose leaves the stored hidden state
     * untouched. Otherwise it holds the switch's last checked value.
     */
    private var pendingHidden: Boolean? = null
    private var popupWindow: ListPopupWindow? = null

    private val popupHelper = LauncherAppState.getInstance(context).popupHelper
    private val model = LauncherAppState.getInstance(context).model
    /**
     * Set to true by the title watcher and by both reset listeners. beginClose reads it to decide
     * whether the launcher model must reload the package.
     */
    private var modified = false
    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the others.
     * onDetachedFromWindow cancels it.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun handleClose(animate: Boolean) {
        // The alpha scales with FeatureFlags.getScale(); for example, a scale of 1.0 gives 200 and
        // a scale of 0.5 gives 100.
        setBackgroundAlpha(animate, (FeatureFlags.getScale() * 200.0f).toInt())
        popupWindow?.dismiss()
        // Hides the soft keyboard that the title field may have opened, so it does not stay up
        // after the sheet closes.
        WindowStyler(mLauncher.window, this).controller.hide(WindowInsetsCompat.Type.ime())
    }

    // Nothing to bind here
    override fun onWidgetsBound() {
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling the job also stops work launched through mainScope, because mainScope shares
        // this job.
        job.cancel()
    }

    override fun beginClose() {
        super.beginClose()
        // Both checks are needed because the line below unwraps both values with !!.
        if (pendingHidden != null && itemComponentName != null) {
            val launcher = Launcher.getLauncher(context)
            CustomAppFilter.setAppHidden(launcher, itemComponentName!!.flattenToString(), pendingHidden!!)
        }
        // itemUser is checked because onPackageChanged needs both a package name and a user. The
        // package name comes from itemComponentName.
        if (modified && getItemPackageName() != null && itemUser != null) {
            val launcherModel = LauncherAppState.getInstance(context).launcherModel
            launcherModel.onPackageChanged(getItemPackageName(), itemUser)
            launcherModel.reload(-1)
        }
    }

    /**
     * Folders share the item layout, but the package label and hide row are removed. Title edits
     * and icon resets go to FolderInfo instead of the model.
     */
    fun bindFolder(folderInfo: FolderInfo, folderIcon: FolderIcon) {
        super.populateAndShow(folderInfo)
        val ivIcon = findViewById<ImageView>(R.id.app_icon)
        val etTitle = findViewById<EditText>(R.id.title)
        val tvPackage = findViewById<TextView>(R.id.packageName)
        val bReset = findViewById<View>(R.id.reset)
        val bHide = findViewById<View>(R.id.hide)
        val icon = folderInfo.folderIcon
        // A custom folder icon bitmap is shown if one is set; otherwise the live FolderIcon view
        // is rendered to a bitmap.
        if (icon != null) {
            ivIcon.setImageBitmap(icon)
        } else {
            // Render the folder preview with its name hidden
            val nameVisibility = folderIcon.mFolderName.visibility
            folderIcon.mFolderName.visibility = View.GONE
            folderIcon.isRendering = true
            ivIcon.setImageBitmap(ImageRenderer.createBitmap(folderIcon))
            folderIcon.mFolderName.visibility = nameVisibility
            folderIcon.isRendering = false
        }
        // Folders have no package to show or hide.
        tvPackage.visibility = View.GONE
        bHide.visibility = View.GONE
        ivIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Folders have no component of their own, so a fixed ComponentName is passed. The
                // last argument is false because a folder is not a shortcut.
                popupWindow = popupHelper.showPopup(
                    view as ImageView,
                    folderInfo,
                    ComponentName("folder", ""),
                    false)
                // When showPopup returns null, the user sees the icon_pack_missing message instead
                // of a popup.
                if (popupWindow != null) {
                    popupWindow!!.show()
                } else {
                    Toast.makeText(mLauncher, mLauncher.getString(R.string.icon_pack_missing), Toast.LENGTH_SHORT).show()
                }
            }
        })
        etTitle.setText(folderInfo.title)
        // Every keystroke renames the folder and updates its title in the icon cache.
        etTitle.addTextChangedListener(FolderTitleWatcher(folderInfo, this))
        bReset.setOnClickListener(FolderResetClickListener(folderInfo, folderIcon, this, ivIcon))
    }

    fun getItemPackageName(): String? = itemComponentName?.packageName

    /**
     * Makes a tap anywhere on the hide row flip the switch. The switch's checked listener then
     * records the new value in pendingHidden.
     */
    private class ToggleClickListener(private val compat: SwitchCompat) :
        View.OnClickListener {
        override fun onClick(view: View) {
            compat.toggle()
        }
    }

    /**
     * Restores the item's original title and icon. The title watcher is detached while the text is
     * reset, so the restored title is not saved back as a custom one.
     */
    private class ResetClickListener(private val isShortcut: Boolean,
                                     private val info: ItemInfo,
                                     private val iv: ImageView,
                                     private val et: EditText,
                                     private val tw: TextWatcher,
                                     private val app: LauncherActivityInfo?,
                                     private val sheet: EditBottomSheet) :
        View.OnClickListener {
        override fun onClick(view: View) {
            if (isShortcut) {
                iv.setImageBitmap((info as ShortcutInfo).originalIcon)
                info.setTitle("")
                info.setCustomIcon(null, null)
                info.setIcon(sheet.context, null)
                et.removeTextChangedListener(tw)
                // A shortcut whose itemType is 6 gets back its originalTitle; any other shortcut
                // gets the resolved activity's label, or null when nothing resolved.
                et.setText(if (info.itemType == 6)
                    info.originalTitle
                else
                    app?.label)
            } else {
                // For apps, the model's stored data for this package and user is deleted first, so
                // the icon fetched on the next line is rebuilt without the customisation.
                sheet.model.deletePackage(sheet.getItemPackageName(), info.user)
                iv.setImageDrawable(sheet.model.getIcon(info, false))
                et.removeTextChangedListener(tw)
                et.setText(app?.label)
            }
            // The watcher is re-added only after setText, so later typing is saved again.
            et.addTextChangedListener(tw)
            sheet.modified = true
        }
    }

    /**
     * Opens the icon-choice popup. AppInfo supplies its component directly and ShortcutInfo
     * supplies the component from its intent; any other item, or a shortcut without a component,
     * gets no popup at all.
     */
    private class IconClickListener(private val info: ItemInfo,
                                    private val sheet: EditBottomSheet,
                                    private val isShortcut: Boolean) :
        View.OnClickListener {
        override fun onClick(view: View) {
            val cn = when (info) {
                is AppInfo -> info.componentName
                is ShortcutInfo -> info.intent?.component
                else -> null
            }
            if (cn != null) {
                sheet.popupWindow = sheet.popupHelper.showPopup(
                    view as ImageView,
                    info,
                    cn,
                    isShortcut)
                if (sheet.popupWindow != null) {
                    sheet.popupWindow?.show()
                } else {
                    Toast.makeText(sheet.mLauncher, sheet.mLauncher.getString(R.string.icon_pack_missing), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Saves every title edit. Shortcuts store the text on their own info. For apps, the text goes
     * into the model's icon-cache entry, keyed by the resolved component and user, and the entry
     * is marked custom.
     */
    private class TitleWatcher(private val isShortcut: Boolean,
                               private val info: ItemInfo,
                               private val sheet: EditBottomSheet) :
        TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            if (isShortcut) {
                (info as ShortcutInfo).setTitle(editable.toString())
            } else {
                val model = sheet.model
                val t = editable.toString()

                val app = model.packageManager.resolveActivity(info.intent, info.user)
                val cn = app.componentName
                val ui = app.user
                val key = AppKey(cn, ui)
                var entry = model.entries[key]
                // A fresh entry is built when there is none, when it is still pending, or when it
                // has no icon. Its badged icon and label come from a factory that is closed
                // afterwards.
                if (entry == null || entry.pending || entry.icon == null) {
                    entry = AppIconCache.Entry()
                    val cache = IconBitmapFactory.obtain(model.context)

                    val b =
                        model.iconFactory.createBadged(app, model.iconDpi, true)
                    val result = cache.createIcon(b, ui, app.applicationInfo.targetSdkVersion)
                    entry.icon = result.icon
                    entry.label = result.label
                    cache.close()
                }
                entry.title = t
                entry.badgedLabel = model.launcher.getBadgedLabelForUser(t, ui)
                entry.custom = true
                // updatePackage runs before put, and the custom entry is stored under the same
                // AppKey it was looked up with.
                model.updatePackage(app.applicationInfo.packageName, info.user)
                model.put(null, entry, key)
            }
            sheet.modified = true
        }

        override fun beforeTextChanged(pC: CharSequence?,
                                       pStart: Int,
                                       pCount: Int,
                                       pAfter: Int) {
        }
        override fun onTextChanged(pC: CharSequence?,
                                   pStart: Int,
                                   pBefore: Int,
                                   pCount: Int) {
        }
    }

    /**
     * Items without a target component are shown by the superclass but get no controls wired.
     * Items without an intent close right away, because resolving the activity needs one.
     */
    override fun populateAndShow(itemInfo: ItemInfo) {
        super.populateAndShow(itemInfo)
        this.itemComponentName = itemInfo.targetComponent ?: return
        this.itemUser = itemInfo.user
        // ShortcutInfo items flagged as drawer folders are treated like apps, so they use the
        // model path and keep the hide row.
        val isDeepShortcut = itemInfo is ShortcutInfo && !itemInfo.isDrawerFolder
        if (itemInfo.intent == null) {
            this.handleClose(false)
            return
        }
        val app = LauncherAppsCompat.getInstance(context)
            .resolveActivity(itemInfo.intent, itemInfo.user)
        val ivIcon = findViewById<ImageView>(R.id.app_icon)
        val etTitle = findViewById<EditText>(R.id.title)
        val tvPackage = findViewById<TextView>(R.id.packageName)
        val bReset = findViewById<View>(R.id.reset)
        val bHide = findViewById<View>(R.id.hide)
        // The current title is set before the watcher is attached, so showing it does not count as
        // an edit.
        etTitle.setText(itemInfo.title)
        val textWatcher = TitleWatcher(isDeepShortcut, itemInfo, this)
        etTitle.addTextChangedListener(textWatcher)
        ivIcon.setOnClickListener(IconClickListener(itemInfo, this, isDeepShortcut))
        bReset.setOnClickListener(ResetClickListener(isDeepShortcut, itemInfo,
                ivIcon, etTitle, textWatcher, app, this))
        val compat = bHide.findViewById<SwitchCompat>(R.id.switchWidget)
        // The switch starts checked when the flattened component is in the "all_apps_hide" string
        // set. A missing set counts as empty.
        compat.isChecked = App.getInstance().prefs
                .getStringSet("all_apps_hide", mutableSetOf())!!
                .contains(itemInfo.targetComponent!!.flattenToString())
        bHide.setOnClickListener(ToggleClickListener(compat))
        compat.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                pendingHidden = isChecked
            }
        })
        // Only non-shortcut items can be hidden.
        bHide.visibility = if (isDeepShortcut) View.GONE else View.VISIBLE
        tvPackage.text = itemInfo.targetComponent!!.packageName
        // The icon is loaded on the main thread through mainScope.
        mainScope.launch {
            val progress = findViewById<View>(R.id.loading)
            withContext(Dispatchers.Main) {
                loadIcon(progress, bReset, mLauncher, ivIcon, itemInfo)
            }
        }
    }

    /**
     * Property initializers run in declaration order, and job is declared above this line, so the
     * coroutineContext getter already has a job here.
     */
    private val mainScope = CoroutineScope(context = coroutineContext)

    /**
     * Renames the folder on every text change and refreshes its title in the launcher's icon
     * cache.
     */
    private class FolderTitleWatcher(private val info: FolderInfo,
                                     private val sheet: EditBottomSheet) :
        TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            info.setTitle(editable.toString())
            sheet.mLauncher.iconCache.updateTitle(info)
        }
        override fun beforeTextChanged(pC: CharSequence?,
                                       pStart: Int,
                                       pCount: Int,
                                       pAfter: Int) {
        }
        override fun onTextChanged(pC: CharSequence?,
                                   pStart: Int,
                                   pBefore: Int,
                                   pCount: Int) {
        }
    }

    /**
     * Clears the folder's custom icon, then renders the default preview the same way bindFolder
     * does, with the folder name hidden during the capture.
     */
    private class FolderResetClickListener(private val info: FolderInfo,
                                           private val icon: FolderIcon,
                                           private val sheet: EditBottomSheet,
                                           private val view: ImageView) :
        View.OnClickListener {
        override fun onClick(view: View) {
            info.setFolderIcon(null)
            val nameVisibility = icon.mFolderName.visibility
            icon.mFolderName.visibility = View.GONE
            icon.isRendering = true
            this.view.setImageBitmap(ImageRenderer.createBitmap(icon))
            icon.mFolderName.visibility = nameVisibility
            icon.isRendering = false
            sheet.modified = true
        }
    }

    companion object {
        const val INDEX_DEFAULT = 0
    }
}

// Shows the progress while the item's icon is fetched, then the icon; Reset waits for it.
private fun loadIcon(progress: View, reset: View, launcher: Launcher, imageView: ImageView,
                     itemInfo: ItemInfo) {
    progress.visibility = View.VISIBLE
    reset.isEnabled = false
    // getIcon runs on the calling thread, here the main thread, so Reset stays disabled and the
    // progress view stays visible only for the length of this call.
    imageView.setImageDrawable(launcher.iconCache.getIcon(itemInfo, false))
    reset.isEnabled = true
    progress.visibility = View.GONE
}
