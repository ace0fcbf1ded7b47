/*
 * Presents and edits server connection settings: a master switch, mutually exclusive HTTP and FTP
 * switches, their address, port and FTP account values, and a check interval, all read from and
 * written to PreferencesUtils. initView binds the views, groups the labels into arrays and wires
 * the click and switch listeners, then updateViews fills everything from stored preferences.
 * Switch changes go through changeServerView, which saves the new state and enables or greys the
 * related label groups. Each switch listener also calls
 * DeviceApplication.dispatcher.setClientRunning. Tapping a value block opens a single edit dialog
 * whose save writes the preference, updates the shown text and turns the master switch off.
 */
package rs.device.configurator.ui

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bitvale.switcher.SwitcherX
import app.device2.DeviceApplication
import rs.device.configurator.R
import rs.device.configurator.utils.PreferencesUtils

/**
 * Implements View.OnClickListener itself, so every value block shares one onClick that dispatches
 * on the view id.
 */
class ServerSettingsFragment : Fragment(), View.OnClickListener {
    private lateinit var serverIntervalBlock: RelativeLayout

    /**
     * Value views that show the stored settings; the label fields below only change enabled state
     * and colour.
     */
    private lateinit var httpAddress: TextView
    private lateinit var httpPort: TextView
    private lateinit var ftpPort: TextView
    private lateinit var ftpAddress: TextView
    private lateinit var intervalCheck: TextView
    private lateinit var ftpUser: TextView

    private lateinit var httpTitle: TextView
    private lateinit var httpAddressLabel: TextView
    private lateinit var httpPortLabel: TextView
    private lateinit var ftpTitle: TextView
    private lateinit var ftpAddressLabel: TextView
    private lateinit var ftpUserTitle: TextView
    private lateinit var ftpPortLabel: TextView
    private lateinit var ftpPasswordTitle: TextView
    private lateinit var intervalCheckLabel: TextView

    private lateinit var useServerSwitch: SwitcherX
    private lateinit var httpSwitch: SwitcherX
    private lateinit var ftpSwitch: SwitcherX

    private lateinit var ftpPasswordBlock: RelativeLayout
    private lateinit var ftpAddressBlock: RelativeLayout
    private lateinit var ftpPortBlock: RelativeLayout
    private lateinit var ftpUserBlock: RelativeLayout
    private lateinit var httpAddressBlock: RelativeLayout
    private lateinit var httpPortBlock: RelativeLayout

    /**
     * Label groups toggled together by setupTextViews. ftpGroupViews and httpGroupViews cover each
     * protocol's title and labels, and allGroupViews adds intervalCheckLabel so that turning the
     * master switch off greys the whole page.
     */
    private lateinit var ftpGroupViews: Array<TextView>
    private lateinit var httpGroupViews: Array<TextView>
    private lateinit var allGroupViews: Array<TextView>

    /**
     * Holds the edit dialog currently shown, so releaseDialog can dismiss it before a new one
     * opens and when the fragment stops.
     */
    private var dialog: AlertDialog? = null
    private lateinit var imm: InputMethodManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The input manager is fetched here, before any dialog can exist, because releaseDialog
        // uses it to hide the soft keyboard.
        imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return inflater.inflate(R.layout.fragment_server_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views are bound before the superclass call, so the lateinit fields are set by the time
        // the rest of the fragment uses them.
        initView(view)
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initView(container: View?) {
        // All lateinit view fields are assigned only inside this block. With a null container they
        // stay unset, and any later access throws.
        container?.let { root ->
            httpTitle = root.findViewById(R.id.http_label)
            httpAddressLabel = root.findViewById(R.id.http_address_title)
            httpAddress = root.findViewById(R.id.http_address_view)
            httpPortLabel = root.findViewById(R.id.http_port_title)
            httpPort = root.findViewById(R.id.http_port)

            ftpTitle = root.findViewById(R.id.ftp_label)
            ftpAddressLabel = root.findViewById(R.id.ftp_address_title)
            ftpPortLabel = root.findViewById(R.id.ftp_port_title)

            ftpPort = root.findViewById(R.id.ftp_port_view)
            ftpAddress = root.findViewById(R.id.ftp_address_view)
            ftpUserTitle = root.findViewById(R.id.ftp_user_title)
            ftpUser = root.findViewById(R.id.ftp_user)
            ftpPasswordTitle = root.findViewById(R.id.ftp_password_title)

            useServerSwitch = root.findViewById(R.id.use_server_switch)
            httpSwitch = root.findViewById(R.id.use_http_server_switch)
            ftpSwitch = root.findViewById(R.id.use_ftp_server_switch)

            intervalCheck = root.findViewById(R.id.server_check_interval)
            intervalCheckLabel = root.findViewById(R.id.server_check_interval_label)

            serverIntervalBlock = root.findViewById(R.id.server_interval_block)
            serverIntervalBlock.setOnClickListener(this)
            httpAddressBlock = root.findViewById(R.id.http_address_block)
            httpAddressBlock.setOnClickListener(this)
            httpPortBlock = root.findViewById(R.id.http_port_block)
            httpPortBlock.setOnClickListener(this)
            ftpAddressBlock = root.findViewById(R.id.ftp_address_block)
            ftpAddressBlock.setOnClickListener(this)
            ftpPortBlock = root.findViewById(R.id.ftp_port_block)
            ftpPortBlock.setOnClickListener(this)
            ftpUserBlock = root.findViewById(R.id.ftp_user_block)
            ftpUserBlock.setOnClickListener(this)
            ftpPasswordBlock = root.findViewById(R.id.ftp_password_block)
            ftpPasswordBlock.setOnClickListener(this)

            ftpGroupViews = arrayOf(ftpTitle,
                    ftpAddressLabel,
                    ftpPortLabel,
                    ftpUserTitle,
                    ftpPasswordTitle)

            httpGroupViews = arrayOf(httpTitle, httpAddressLabel, httpPortLabel)

            allGroupViews = arrayOf(
                    httpTitle,
                    httpAddressLabel,
                    httpPortLabel,
                    ftpTitle,
                    ftpAddressLabel,
                    ftpPortLabel,
                    ftpUserTitle,
                    ftpPasswordTitle,
                    intervalCheckLabel)

            updateViews()
            // The master listener always passes false to setClientRunning, whatever its new state.
            // The HTTP and FTP listeners pass their own new checked state.
            useServerSwitch.setOnCheckedChangeListener { isChecked ->
                changeServerView(useServerSwitch, isChecked)
                DeviceApplication.dispatcher.setClientRunning(false, root.context)
            }

            httpSwitch.setOnCheckedChangeListener { isChecked ->
                changeServerView(httpSwitch, isChecked)
                DeviceApplication.dispatcher.setClientRunning(isChecked, root.context)
            }

            ftpSwitch.setOnCheckedChangeListener { isChecked ->
                changeServerView(ftpSwitch, isChecked)
                DeviceApplication.dispatcher.setClientRunning(isChecked, root.context)
            }
        }
    }

    /** The page-1 refresh that SettingsFragment calls after an import. */
    fun loadSettings() = updateViews()

    /**
     * Does nothing until the fragment has a view, since every read goes through view?.let;
     * loadSettings simply forwards here.
     */
    fun updateViews() {
        view?.let {
            val serverSetup = PreferencesUtils.serverSetupState(it.context)
            useServerSwitch.setChecked(serverSetup)
            // When the master is off, the off state is applied without animation. That call also
            // writes false for both the HTTP and FTP preferences, and it runs before the next
            // lines read those two preferences.
            if (!serverSetup) {
                changeServerView(useServerSwitch, false, false)
            }
            // Passing false as the second argument sets the sub-switches without animation, the
            // same flag setupSwitchView forwards as isAnimated.
            ftpSwitch.setChecked(PreferencesUtils.getFtpServerSettings(it.context), false)
            httpSwitch.setChecked(PreferencesUtils.getHttpServerSettings(it.context), false)
            ftpAddress.text = PreferencesUtils.getFtpServerSetup(it.context)
            intervalCheck.text = PreferencesUtils.getServerInterval(it.context).toString()
            ftpPort.text = PreferencesUtils.getFtpServerPortSetup(it.context).toString()
            // getFtpAccountServerSettings returns an indexed result. Index 0 fills the user view,
            // and onClick uses index 1 as the password default, which has no view on the page.
            ftpUser.text = PreferencesUtils.getFtpAccountServerSettings(it.context)[0]
            httpAddress.text = PreferencesUtils.getHttpServerSetup(it.context)
            httpPort.text = PreferencesUtils.getServerPortSetup(it.context).toString()
        }
    }

    /**
     * Saves a switch change and updates the dependent views, choosing the branch by the switch's
     * id. animation is forwarded to sub-switch changes except in the master-off branch, which
     * always animates.
     */
    private fun changeServerView(element: SwitcherX, isChecked: Boolean, animation: Boolean = true) {
        when (element.id) {
            R.id.use_server_switch -> {
                PreferencesUtils.useServerSetup(isChecked, element.context)
                // Master off: both sub-switches are unchecked and disabled, both protocol
                // preferences are cleared, and every label, including the interval label, is
                // greyed.
                if (!isChecked) {
                    setupSwitchView(httpSwitch, isChecked, isChecked, true)
                    setupSwitchView(ftpSwitch, isChecked, isChecked, true)
                    PreferencesUtils.useHttpServerSettings(isChecked, element.context)
                    PreferencesUtils.useFtpServerSettings(isChecked, element.context)
                    setupTextViews(allGroupViews, isChecked)
                } else {
                    setupSwitchView(httpSwitch, PreferencesUtils.getHttpServerSettings(element.context), true, animation)
                    setupSwitchView(ftpSwitch, PreferencesUtils.getFtpServerSettings(element.context), true, animation)
                    setupTextViews(arrayOf(httpTitle, ftpTitle, intervalCheckLabel), isChecked)
                }
            }
            R.id.use_http_server_switch -> {
                PreferencesUtils.useHttpServerSettings(isChecked, element.context)
                // Keeps HTTP and FTP mutually exclusive. Example: turning HTTP on while FTP is
                // checked stores FTP as false, unchecks the FTP switch but leaves it enabled, and
                // greys the FTP labels. HTTP's own labels then follow isChecked.
                if (isChecked) {
                    if (ftpSwitch.isChecked) {
                        PreferencesUtils.useFtpServerSettings(!isChecked, element.context)
                        setupSwitchView(ftpSwitch, !isChecked, true, animation)
                        setupTextViews(ftpGroupViews, !isChecked)
                    }
                }
                setupTextViews(httpGroupViews, isChecked)
            }
            R.id.use_ftp_server_switch -> {
                // Mirrors the HTTP branch: turning FTP on while HTTP is checked stores HTTP as
                // false, unchecks the HTTP switch and greys the HTTP labels.
                PreferencesUtils.useFtpServerSettings(isChecked, element.context)
                if (isChecked) {
                    if (httpSwitch.isChecked) {
                        PreferencesUtils.useHttpServerSettings(!isChecked, element.context)
                        setupSwitchView(httpSwitch, !isChecked, true, animation)
                        setupTextViews(httpGroupViews, !isChecked)
                    }
                }
                setupTextViews(ftpGroupViews, isChecked)
            }
        }
    }

    /**
     * isActive sets whether the user can toggle the switch, separately from its checked value.
     */
    private fun setupSwitchView(element: SwitcherX, isChecked: Boolean, isActive: Boolean, isAnimated: Boolean = true) {
        element.apply {
            isEnabled = isActive
            setChecked(isChecked, isAnimated)
        }
    }

    /**
     * Enables or disables each view and picks the normal or dimmed text colour from the fragment's
     * resources, using the view's theme.
     */
    private fun setupTextViews(elements: Array<TextView>, isActive: Boolean) {
        elements.forEach {
            it.apply {
                isEnabled = isActive
                setTextColor(this@ServerSettingsFragment.resources.getColor(if (isActive)
                    R.color.settings_text_color else R.color.sub_settings_text_color, context.theme))
            }
        }
    }

    /**
     * Builds a one-field edit dialog for a single preference key, using defValue as the fallback
     * when reading the current value. A non-empty arrayValue switches to a NumberPicker whose
     * bounds are arrayValue[0] and arrayValue[1]; otherwise a text field is shown.
     */
    private fun showEditDialog(title: String,
                               keyPref: String,
                               defValue: String,
                               isNumerical: Boolean,
                               viewChange: TextView?,
                               isHide: Boolean,
                               arrayValue: Array<Int>?,
                               descValue: String? = null) {
        try {
            // Any earlier dialog is dismissed first, so at most one edit dialog is open.
            releaseDialog()
            val dialogBuilder = AlertDialog.Builder(context, R.style.DialogTheme)
            dialogBuilder.setTitle(title)
            // The dialog is not cancelable, so it closes only through Save or Cancel.
            dialogBuilder.setCancelable(false)

            val inflater: LayoutInflater = LayoutInflater.from(context)
            val dialogView: View = inflater.inflate(R.layout.dialog_main, null)
            val editText = dialogView.findViewById<EditText>(R.id.value_et)
            dialogView.findViewById<EditText>(R.id.value_two_et).visibility = View.GONE
            editText.setTextAppearance(R.style.DialogEditStyle)
            val picker = dialogView.findViewById<NumberPicker>(R.id.value_picker)
            val descSelected = dialogView.findViewById<TextView>(R.id.desc_value_selected)
            if (arrayValue != null && arrayValue.isNotEmpty()) {
                picker.minValue = arrayValue[0]
                picker.maxValue = arrayValue[1]
                descSelected.text = descValue
                editText.visibility = View.GONE
                // The stored value must parse as an Int. If it does not, toInt throws, the catch
                // below logs the error and no dialog appears.
                picker.value = PreferencesUtils.getPref(keyPref, dialogView.context, defValue).toString().toInt()
            } else {
                picker.visibility = View.GONE
                descSelected.visibility = View.GONE
                editText.setText(PreferencesUtils.getPref(keyPref, dialogView.context, defValue).toString())
                if (isNumerical)
                    editText.inputType = InputType.TYPE_CLASS_NUMBER
                // Checked after isNumerical, so a hidden field gets the password text input type
                // even when isNumerical is true.
                if (isHide) {
                    editText.inputType = InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
            }
            dialogBuilder.setView(dialogView)
            // Save stores the picker value or the typed text as a string under keyPref, and copies
            // it into viewChange when one was given.
            dialogBuilder.setPositiveButton(resources.getString(R.string.save_str)) { _, _ ->
                PreferencesUtils.setPref(keyPref, if (arrayValue != null && arrayValue.isNotEmpty())
                    picker.value.toString() else editText.text.toString(), dialogView.context)
                viewChange?.text = if (arrayValue != null && arrayValue.isNotEmpty())
                    picker.value.toString() else editText.text.toString()
                // Every saved edit turns the master switch off, writes that through
                // changeServerView, which clears both protocol preferences, and stops the client.
                // The user must then switch the server on again after changing any value.
                useServerSwitch.setChecked(false, true)
                changeServerView(useServerSwitch, false)
                DeviceApplication.dispatcher.setClientRunning(false, dialogView.context)
            }

            dialogBuilder.setNegativeButton(resources.getString(R.string.cancel_str)) { _, _ ->
                releaseDialog()
            }
            dialog = dialogBuilder.create()
            dialog?.show()
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * Dismissing on stop keeps a dialog from outliving the visible fragment.
     */
    override fun onStop() {
        super.onStop()
        releaseDialog()
    }

    private fun releaseDialog() {
        if (dialog != null) {
            dialog?.dismiss()
            // Hides the keyboard through the activity's focused window, since the dialog's edit
            // field may have opened it.
            imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
        }
    }

    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {
                // Interval edits use the picker with the range 1 to 120 and the minutes string as
                // its caption. Example: a stored interval of 15 opens the picker at 15.
                R.id.server_interval_block -> showEditDialog(resources.getString(R.string.server_interval_check),
                        PreferencesUtils.SERVER_INTERVAL_SETTINGS, PreferencesUtils.getServerInterval(view.context).toString(),
                        true, intervalCheck, false, arrayOf(1, 120), resources.getString(R.string.mins_str))
                R.id.http_address_block -> showEditDialog(resources.getString(R.string.server_address),
                        PreferencesUtils.SERVER_ADDRESS_SETTINGS, PreferencesUtils.getHttpServerSetup(view.context).toString(),
                        false, httpAddress, false, null)
                R.id.http_port_block -> showEditDialog(resources.getString(R.string.server_port),
                        PreferencesUtils.SERVER_PORT_SETTINGS, PreferencesUtils.getServerPortSetup(view.context).toString(),
                        true, httpPort, false, null)
                R.id.ftp_address_block -> showEditDialog(resources.getString(R.string.server_address),
                        PreferencesUtils.SERVER_FTP_ADDRESS_SETTINGS, PreferencesUtils.getFtpServerSetup(view.context).toString(),
                        false, ftpAddress, false, null)
                R.id.ftp_port_block -> showEditDialog(resources.getString(R.string.server_port),
                        PreferencesUtils.SERVER_FTP_PORT_SETTINGS, PreferencesUtils.getFtpServerPortSetup(view.context).toString(),
                        true, ftpPort, false, null)
                R.id.ftp_user_block -> showEditDialog(resources.getString(R.string.server_user),
                        PreferencesUtils.SERVER_FTP_USER_SETTINGS, PreferencesUtils.getFtpAccountServerSettings(view.context)[0],
                        false, ftpUser, false, null)
                // The password passes no target view, so saving updates only the preference, and
                // isHide masks the text field.
                R.id.ftp_password_block -> showEditDialog(resources.getString(R.string.password_text),
                        PreferencesUtils.SERVER_FTP_PASS_SETTINGS, PreferencesUtils.getFtpAccountServerSettings(view.context)[1],
                        false, null, true, null)
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): ServerSettingsFragment {
            return ServerSettingsFragment()
        }
    }
}
