/*
 * Binds the main settings screen to stored preferences. It restores five switches from
 * PreferencesUtils, writes each toggle back, and shows or hides the matching password block. It
 * also opens an edit dialog for the app password or the settings code, and imports or exports a
 * settings file through a file chooser. On view creation, views are bound and filled before the
 * change listeners are attached. The dialog and chooser fields are shared state: releaseDialog
 * closes both before a new edit dialog opens and whenever the fragment stops.
 */
package rs.device.configurator.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bitvale.switcher.SwitcherX
import java.io.File
import rs.device.configurator.R
import rs.device.configurator.ui.filechooser.FileChooserDialog
import rs.device.configurator.ui.filechooser.OnFileSelectedListener
import rs.device.configurator.utils.AppSettingParser
import rs.device.configurator.utils.PreferencesUtils

/**
 * Handles clicks on the four tappable blocks itself, and receives the chooser's result through
 * onFileSelected.
 */
class MainSettingsFragment : Fragment(), View.OnClickListener, OnFileSelectedListener {

    private lateinit var autoSettings: SwitcherX
    private lateinit var deleteFileAfterInstall: SwitcherX
    private lateinit var silentSettings: SwitcherX
    private lateinit var protectSettings: SwitcherX
    private lateinit var protectApp: SwitcherX
    private lateinit var lockAppBlock: RelativeLayout
    private lateinit var lockSettingsBlock: RelativeLayout
    private lateinit var appPasswordView: TextView
    private lateinit var settingsLockPasswordView: TextView
    private lateinit var importSettings: LinearLayout
    private lateinit var mainScroll: ScrollView
    private lateinit var exportSettings: LinearLayout
    /**
     * Holds the edit dialog that is open right now, if any. showEditDialog replaces it, and
     * releaseDialog dismisses it.
     */
    private var dialog: AlertDialog? = null
    /**
     * Created once in initViews. The same instance serves both modes: show(false) browses for an
     * import and show(true) picks an export target.
     */
    private var fileChooserDialog: FileChooserDialog? = null

    companion object {
        fun newInstance() = MainSettingsFragment()
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initViews must run first, since the listeners read lateinit fields it assigns. It also
        // sets the switch states from storage before any change listener exists.
        initViews(view)
        initListeners(view)
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initViews(view: View) {
        mainScroll = view.findViewById(R.id.main_root_scroll)
        autoSettings = view.findViewById(R.id.auto_import_settings_switch)
        deleteFileAfterInstall = view.findViewById(R.id.remove_file_setting_switch)
        silentSettings = view.findViewById(R.id.silent_install_switch)
        protectSettings = view.findViewById(R.id.protect_setting_apply_switch)
        protectApp = view.findViewById(R.id.protect_app_switch)
        lockAppBlock = view.findViewById(R.id.lock_app_child_block)
        lockSettingsBlock = view.findViewById(R.id.settings_lock_child_block)
        appPasswordView = view.findViewById(R.id.app_password)
        settingsLockPasswordView = view.findViewById(R.id.settings_lock_password)
        importSettings = view.findViewById(R.id.import_app_setting)
        exportSettings = view.findViewById(R.id.export_app_setting)
        val title = resources.getString(R.string.import_app_settings)
        // The chooser gets this fragment as its OnFileSelectedListener, so the selection comes
        // back to onFileSelected.
        fileChooserDialog = FileChooserDialog(title, mainScroll.context, this)
        updateViews()
        lockSettingsBlock.setOnClickListener(this)
        importSettings.setOnClickListener(this)
        exportSettings.setOnClickListener(this)
        lockAppBlock.setOnClickListener(this)
    }

    private fun updateViews() {
        // getView() is null when the fragment has no view, and then nothing is refreshed. This
        // matters for calls from onFileSelected.
        view?.also {
            autoSettings.setChecked(PreferencesUtils.folderSetupState(it.context))
            deleteFileAfterInstall.setChecked(PreferencesUtils.deleteFileState(it.context))
            silentSettings.setChecked(PreferencesUtils.silentSetupState(it.context))
            protectSettings.setChecked(PreferencesUtils.getLockSetting(it.context))
            protectApp.setChecked(PreferencesUtils.getLockApp(it.context))
            // Each password block is visible only while its switch is on, matching what the toggle
            // listeners do later.
            lockAppBlock.visibility = if (protectApp.isChecked()) View.VISIBLE else View.GONE
            lockSettingsBlock.visibility = if (protectSettings.isChecked()) View.VISIBLE else View.GONE
        }
    }

    private fun initListeners(view: View) {
        // Each listener stores the new boolean at once, so no separate save step exists for the
        // switches.
        autoSettings.setOnCheckedChangeListener {
            PreferencesUtils.useFolderSetup(it, view.context)
        }
        deleteFileAfterInstall.setOnCheckedChangeListener {
            PreferencesUtils.changeDeleteFile(it, view.context)
        }
        silentSettings.setOnCheckedChangeListener {
            PreferencesUtils.changeSilentSetup(it, view.context)
        }
        protectSettings.setOnCheckedChangeListener {
            PreferencesUtils.changeLockSetting(it, view.context)
            lockSettingsBlock.visibility = if (it) View.VISIBLE else View.GONE
            // Asks the scroll view to bring the newly shown password row into view.
            mainScroll.requestChildFocus(settingsLockPasswordView, settingsLockPasswordView)
        }
        protectApp.setOnCheckedChangeListener {
            PreferencesUtils.changeLockApp(it, view.context)
            lockAppBlock.visibility = if (it) View.VISIBLE else View.GONE
            mainScroll.requestChildFocus(appPasswordView, appPasswordView)
        }
    }

    /**
     * Builds one of three dialog shapes. A NumberPicker is used when arrayValue has entries, and
     * index 0 is the minimum and index 1 the maximum, so it needs at least two. A single text
     * field is used when singleEdit is set. Otherwise two text fields are shown, which must be
     * equal when checkValues is set. With descValue, index 0 labels the first field, or the picker
     * description, and index 1 labels the second.
     */
    @SuppressLint("InflateParams")
    private fun showEditDialog(
        title: String,
        keyPref: String,
        defaultValue: String,
        isNumerical: Boolean,
        viewChange: TextView?,
        isHide: Boolean,
        arrayValue: Array<Int>?,
        checkValues: Boolean = false,
        descValue: Array<String>? = null,
        singleEdit: Boolean = false,
        prefill: Boolean = false
    ) {
        try {
            // Closes any earlier edit dialog and the file chooser, so only one window is open at a
            // time.
            releaseDialog()
            val builder = AlertDialog.Builder(context, R.style.DialogTheme)
            builder.setTitle(title)
            builder.setCancelable(false)
            // A null root is used because the layout becomes the dialog's content.
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_main, null)
            val edit = view.findViewById<EditText>(R.id.value_et)
            edit.setTextAppearance(R.style.DialogEditStyle)
            // Prefills the first field from the stored preference only when prefill is set.
            if (prefill) edit.setText(PreferencesUtils.getPref(keyPref, view.context, defaultValue).toString())
            val repeatEdit = view.findViewById<EditText>(R.id.value_two_et)
            if (singleEdit) {
                repeatEdit.visibility = View.GONE
            } else {
                if (prefill) repeatEdit.setText(PreferencesUtils.getPref(keyPref, view.context, defaultValue).toString())
                repeatEdit.setTextAppearance(R.style.DialogEditStyle)
            }
            val pickerView = view.findViewById<NumberPicker>(R.id.value_picker)
            val descView = view.findViewById<TextView>(R.id.desc_value_selected)
            val nameOne = view.findViewById<TextView>(R.id.name_one)
            val nameTwo = view.findViewById<TextView>(R.id.name_two)
            if (singleEdit) nameTwo.visibility = View.GONE
            if (!arrayValue.isNullOrEmpty()) {
                pickerView.minValue = arrayValue[0]
                pickerView.maxValue = arrayValue[1]
                descView.text = descValue?.get(0)
                edit.visibility = View.GONE
                // The stored value must parse as an Int. If it does not, the exception is caught
                // at the end and no dialog appears.
                pickerView.value = PreferencesUtils.getPref(keyPref, view.context, defaultValue).toString().toInt()
            } else {
                pickerView.visibility = View.GONE
                descView.visibility = View.GONE
                if (isNumerical) edit.inputType = InputType.TYPE_CLASS_NUMBER
                // The password variation masks both fields, including the repeat field even when
                // it is hidden.
                if (isHide) {
                    edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    repeatEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                } else {
                    edit.inputType = InputType.TYPE_CLASS_TEXT
                    repeatEdit.inputType = InputType.TYPE_CLASS_TEXT
                }
                if (descValue != null) {
                    if (!singleEdit) {
                        nameTwo.text = descValue[1]
                        nameTwo.visibility = View.VISIBLE
                    }
                    nameOne.text = descValue[0]
                    nameOne.visibility = View.VISIBLE
                }
            }
            builder.setView(view)
            // The positive button gets no listener here. Its real handler is attached in the show
            // listener below.
            builder.setPositiveButton(resources.getString(R.string.save_str), null)
            builder.setNegativeButton(resources.getString(R.string.cancel_str)) { _, _ ->
                releaseDialog()
            }
            dialog = builder.create()
            dialog?.setOnShowListener {
                // The positive button is wired after showing so that invalid input keeps the dialog open
                dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                    // In single-field mode the text is saved as typed, even when it is empty, and
                    // the linked TextView shows it.
                    if (singleEdit) {
                        PreferencesUtils.setPref(keyPref, edit.text.toString(), view.context)
                        viewChange?.text = edit.text.toString()
                        dialog?.dismiss()
                        return@setOnClickListener
                    }
                    // In confirm mode both entries must match and be non-empty. For example,
                    // "1234" and "1234" are saved and the dialog closes.
                    if (checkValues && edit.text.toString() == repeatEdit.text.toString()
                            && edit.text.isNotEmpty() && repeatEdit.text.isNotEmpty()
                    ) {
                        PreferencesUtils.setPref(keyPref, edit.text.toString(), view.context)
                        viewChange?.text = edit.text.toString()
                        dialog?.dismiss()
                        return@setOnClickListener
                    }
                    // Without confirmation, both fields only need text. In picker mode the
                    // picker's number is stored instead of the text.
                    if (!checkValues) {
                        if (edit.text.isNotEmpty() && repeatEdit.text.isNotEmpty()) {
                            PreferencesUtils.setPref(
                                keyPref,
                                if (!arrayValue.isNullOrEmpty()) pickerView.value.toString() else edit.text.toString(),
                                view.context
                            )
                            viewChange?.text =
                                if (!arrayValue.isNullOrEmpty()) pickerView.value.toString() else edit.text.toString()
                            dialog?.dismiss()
                            return@setOnClickListener
                        }
                    }
                    // This is reached with two non-empty entries only when they differ, for
                    // example "1234" and "1235". The repeat field is cleared, and the dialog stays
                    // open with a mismatch toast. Any other failed case ends in the empty-value
                    // toast.
                    if (edit.text.isNotEmpty() && repeatEdit.text.isNotEmpty()) {
                        repeatEdit.text.clear()
                        edit.requestFocus()
                        Toast.makeText(context, resources.getString(R.string.passwords_not_match), Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    edit.requestFocus()
                    Toast.makeText(context, resources.getString(R.string.passwords_empty), Toast.LENGTH_SHORT).show()
                }
            }
            dialog?.show()
        } catch (e: Throwable) {
            // Any failure while building or showing the dialog is only logged, and nothing is
            // shown to the user.
            e.printStackTrace()
        }
    }

    /**
     * Dismissing is done through safe calls, so this works when either dialog was never created.
     */
    private fun releaseDialog() {
        dialog?.dismiss()
        fileChooserDialog?.dismiss()
    }

    override fun onStop() {
        super.onStop()
        // Closes open windows so that no dialog stays shown after the fragment stops.
        releaseDialog()
    }

    override fun onClick(v: View?) {
        // Views are matched by id, so only the four blocks registered in initViews do anything.
        if (v == null) return
        when (v.id) {
            R.id.import_app_setting -> {
                fileChooserDialog?.show(false)
            }
            R.id.export_app_setting -> {
                fileChooserDialog?.show(true)
            }
            R.id.lock_app_child_block -> {
                // App password: masked, two fields that must match, no prefill, and "admin" as the
                // fallback default.
                showEditDialog(
                    resources.getString(R.string.lock_app_settings),
                    PreferencesUtils.LOCK_APP_PASS,
                    "admin",
                    false,
                    appPasswordView,
                    true,
                    null,
                    true,
                    arrayOf(resources.getString(R.string.password_text), resources.getString(R.string.password_repeat_text))
                )
            }
            R.id.settings_lock_child_block -> {
                // Settings code: one visible field prefilled from storage. Because singleEdit
                // returns before the match check, checkValues has no effect here.
                showEditDialog(
                    resources.getString(R.string.lock_apply_settings),
                    PreferencesUtils.LOCK_SETTINGS_PASS,
                    "admin",
                    false,
                    settingsLockPasswordView,
                    false,
                    null,
                    true,
                    arrayOf(resources.getString(R.string.code)),
                    true,
                    true
                )
            }
        }
    }

    override fun onFileSelected(file: File, isNew: Boolean) {
        // A new target always means export. An import happens only for an existing regular file.
        if (file.isFile && !isNew) {
            // The storage prefix is cut off, so "/storage/emulated/0/Download/a.json" becomes
            // "Download/a.json" before parsing.
            AppSettingParser.importConfiguratorSettings(file.path.replace("/storage/emulated/0/", ""), importSettings.context)
            fileChooserDialog?.dismiss()
            updateViews()
            // The fragment tagged "f1" is refreshed too. The cast throws if that tag belongs to
            // any other fragment type.
            val fragment = parentFragmentManager.findFragmentByTag("f1")
            if (fragment != null) {
                val connectionFragment = fragment as ServerSettingsFragment
                connectionFragment.updateViews()
            }
        } else if (isNew) {
            // Unlike import, export leaves the chooser open and does not refresh any views.
            AppSettingParser.exportConfiguratorSettings(file.path.replace("/storage/emulated/0/", ""), exportSettings.context)
        }
    }

}
