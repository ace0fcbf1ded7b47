/*
 * Shows and edits the device's server settings: a master switch, mutually exclusive HTTP and FTP
 * server switches, a polling interval, and address, port and credential fields, all stored through
 * SettingsPrefs. onViewCreated binds the views, fills them from stored preferences through
 * loadSettings, and only then attaches the switch listeners. Switch changes go through
 * onSwitchChanged, which writes preferences and dims or brightens label groups; the listeners then
 * start or stop the client through DeviceApplication.dispatcher. Tapping a row opens a single edit
 * dialog held in `dialog`. Saving it stores the value and switches the server off.
 */
package app.server.settings

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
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
import app.device2.DeviceApplication
import app.settings.SettingsPrefs
import actions.ClickAction
import com.bitvale.switcher.SwitcherX
import rs.device.configurator.R

class SettingsListFragment : Fragment(), View.OnClickListener {

    /**
     * Obtained in onCreateView and used only by dismissDialog to hide the soft keyboard after a
     * dialog closes.
     */
    private lateinit var imm: InputMethodManager

    private lateinit var httpTitle: TextView
    private lateinit var httpAddressLabel: TextView
    private lateinit var httpAddress: TextView
    private lateinit var httpPortLabel: TextView
    private lateinit var httpPort: TextView

    private lateinit var ftpTitle: TextView
    private lateinit var ftpAddressLabel: TextView
    private lateinit var ftpPortLabel: TextView
    private lateinit var ftpPort: TextView
    private lateinit var ftpUserTitle: TextView
    private lateinit var ftpUser: TextView
    private lateinit var ftpPasswordTitle: TextView
    private lateinit var ftpAddress: TextView

    private lateinit var httpSwitch: SwitcherX
    private lateinit var ftpSwitch: SwitcherX
    private lateinit var useServerSwitch: SwitcherX
    private lateinit var intervalCheck: TextView
    private lateinit var intervalCheckLabel: TextView
    /**
     * Label groups passed to setGroupEnabled: the FTP labels, the HTTP labels, and every label
     * including the interval label, used when the master switch turns everything off.
     */
    private lateinit var ftpGroupViews: Array<TextView>
    private lateinit var httpGroupViews: Array<TextView>
    private lateinit var allGroupViews: Array<TextView>

    /**
     * The edit dialog currently open, if any. showEditDialog dismisses it before building a new
     * one, so at most one dialog is held at a time.
     */
    private var dialog: AlertDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Set here, before the layout exists, so it is ready for any dismissDialog call later in
        // the lifecycle.
        imm =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return inflater.inflate(R.layout.fragment_server_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        httpTitle = view.findViewById(R.id.http_label)
        httpAddressLabel = view.findViewById(R.id.http_address_title)
        httpAddress = view.findViewById(R.id.http_address_view)
        httpPortLabel = view.findViewById(R.id.http_port_title)
        httpPort = view.findViewById(R.id.http_port)

        ftpTitle = view.findViewById(R.id.ftp_label)
        ftpAddressLabel = view.findViewById(R.id.ftp_address_title)
        ftpPortLabel = view.findViewById(R.id.ftp_port_title)
        ftpPort = view.findViewById(R.id.ftp_port_view)
        ftpAddress = view.findViewById(R.id.ftp_address_view)
        ftpUserTitle = view.findViewById(R.id.ftp_user_title)
        ftpUser = view.findViewById(R.id.ftp_user)
        ftpPasswordTitle = view.findViewById(R.id.ftp_password_title)

        useServerSwitch = view.findViewById(R.id.use_server_switch)
        httpSwitch = view.findViewById(R.id.use_http_server_switch)
        ftpSwitch = view.findViewById(R.id.use_ftp_server_switch)

        intervalCheck = view.findViewById(R.id.server_check_interval)
        intervalCheckLabel = view.findViewById(R.id.server_check_interval_label)

        // Clicks on each row container are routed to onClick, which chooses the dialog by the
        // container's id.
        view.findViewById<RelativeLayout>(R.id.server_interval_block).setOnClickListener(this)

        view.findViewById<RelativeLayout>(R.id.http_address_block).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.http_port_block).setOnClickListener(this)

        view.findViewById<RelativeLayout>(R.id.ftp_address_block).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.ftp_port_block).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.ftp_user_block).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.ftp_password_block).setOnClickListener(this)

        // ftpGroupViews and httpGroupViews hold only labels and titles. The value views (address,
        // port, user) keep their enabled state and colour.
        ftpGroupViews =
            arrayOf(ftpTitle, ftpAddressLabel, ftpPortLabel, ftpUserTitle, ftpPasswordTitle)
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
            intervalCheckLabel
        )

        // Runs before the switch listeners are attached, so restoring the stored switch states
        // does not reach the listeners or start or stop the client.
        loadSettings()

        useServerSwitch.setOnCheckedChangeListener(useServerSwitchListener(this, view))
        httpSwitch.setOnCheckedChangeListener(httpSwitchListener(this, view))
        ftpSwitch.setOnCheckedChangeListener(ftpSwitchListener(this, view))
        super.onViewCreated(view, savedInstanceState)
    }

    // The HTTP and FTP servers exclude each other: enabling one turns the other off
    fun onSwitchChanged(switcher: SwitcherX, isChecked: Boolean, byUser: Boolean) {
        // Example: FTP is turned on while HTTP is checked. The FTP preference becomes true, the
        // HTTP preference and switch become false, the HTTP labels are dimmed and the FTP labels
        // are brightened. Turning a switch off never touches the other one.
        when (switcher.id) {
            R.id.use_ftp_server_switch -> {
                SettingsPrefs.prefs.setFtpServerEnabled(isChecked, switcher.context)
                if (isChecked && httpSwitch.isChecked) {
                    SettingsPrefs.prefs.setUseHttpServer(!isChecked, switcher.context)
                    httpSwitch.setEnabled(true)
                    // byUser is passed through unchanged as the second argument of
                    // SwitcherX.setChecked.
                    httpSwitch.setChecked(!isChecked, byUser)
                    setGroupEnabled(httpGroupViews, !isChecked)
                }
                setGroupEnabled(ftpGroupViews, isChecked)
            }
            R.id.use_http_server_switch -> {
                SettingsPrefs.prefs.setUseHttpServer(isChecked, switcher.context)
                if (isChecked && ftpSwitch.isChecked) {
                    SettingsPrefs.prefs.setFtpServerEnabled(!isChecked, switcher.context)
                    ftpSwitch.setEnabled(true)
                    ftpSwitch.setChecked(!isChecked, byUser)
                    setGroupEnabled(ftpGroupViews, !isChecked)
                }
                setGroupEnabled(httpGroupViews, isChecked)
            }
            // The master switch state is stored under the raw key "use_server", which is the state
            // loadSettings reads back through isUseServer.
            R.id.use_server_switch -> {
                SettingsPrefs.prefs
                    .putPreference("use_server", isChecked, switcher.context)

                // Switching off clears both server preferences as well as both switches. Turning
                // the master back on later therefore restores both sub-switches as unchecked,
                // unless they were stored as true in between.
                if (!isChecked) {
                    httpSwitch.setEnabled(isChecked)
                    httpSwitch.setChecked(isChecked, true)
                    ftpSwitch.setEnabled(isChecked)
                    ftpSwitch.setChecked(isChecked, true)
                    SettingsPrefs.prefs.setUseHttpServer(isChecked, switcher.context)
                    SettingsPrefs.prefs.setFtpServerEnabled(isChecked, switcher.context)
                    setGroupEnabled(allGroupViews, isChecked)
                } else {
                    // Only the two titles and the interval label are brightened here. The address,
                    // port and user labels keep their dimmed or bright state until their own
                    // server switch is changed.
                    httpSwitch.setEnabled(true)
                    httpSwitch.setChecked(
                        SettingsPrefs.prefs.isUseHttpServer(switcher.context),
                        byUser
                    )
                    ftpSwitch.setEnabled(true)
                    ftpSwitch.setChecked(
                        SettingsPrefs.prefs.isUseFtpServer(switcher.context),
                        byUser
                    )
                    setGroupEnabled(
                        arrayOf(
                            httpTitle,
                            ftpTitle,
                            intervalCheckLabel
                        ), isChecked
                    )
                }
            }
        }
    }

    private fun loadSettings() {
        // The fragment's view property is null before onCreateView returns and after the view is
        // destroyed. In that case nothing is loaded.
        val view = view
        view?.let {
            val useServer = SettingsPrefs.prefs.isUseServer(view.context)
            useServerSwitch.setChecked(useServer)
            // Calling onSwitchChanged directly applies the "everything off" state (disabled
            // sub-switches, dimmed labels), because no listener is attached yet to do it.
            if (!useServer) onSwitchChanged(useServerSwitch, false, false)

            ftpSwitch.setChecked(
                SettingsPrefs.prefs.isUseFtpServer(view.context),
                false
            )

            httpSwitch.setChecked(
                SettingsPrefs.prefs.isUseHttpServer(view.context),
                false
            )

            ftpAddress.text =
                SettingsPrefs.prefs.getFtpServerAddress(view.context)
            intervalCheck.text =
                SettingsPrefs.prefs.getServerInterval(view.context).toString()
            ftpPort.text =
                SettingsPrefs.prefs.getFtpServerPort(view.context).toString()
            ftpUser.text =
                SettingsPrefs.prefs.getFtpCredentials(view.context)[0]

            httpAddress.text =
                SettingsPrefs.prefs.getServerAddress(it.context)
            httpPort.text =
                SettingsPrefs.prefs.getServerPort(it.context).toString()
        }
    }

    /**
     * Sets each view's enabled flag and picks the normal or the dimmed text colour from resources
     * using that view's theme.
     */
    private fun setGroupEnabled(views: Array<TextView>, enabled: Boolean) {
        for (v in views) {
            v.isEnabled = enabled
            val color = if (enabled)
                resources.getColor(R.color.settings_text_color, v.context.theme)
            else
                resources.getColor(R.color.sub_settings_text_color, v.context.theme)
            v.setTextColor(color)
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            // The interval is the only setting edited with a number picker, limited to 1 through
            // 120 and labelled with the minutes string. Every other row opens a free-text dialog.
            R.id.server_interval_block -> showEditDialog(
                getResources().getString(R.string.server_interval_check),
                "server_interval",
                SettingsPrefs.prefs.getServerInterval(v.context).toString(),
                true,
                intervalCheck,
                false,
                arrayOf(1, 120),
                getResources().getString(R.string.mins_str)
            )
            R.id.http_address_block -> {
                showSimpleEditDialog(
                    this,
                    getResources().getString(R.string.server_address),
                    "server_address",
                    SettingsPrefs.prefs.getServerAddress(v.context),
                    false,
                    httpAddress, false
                )
            }
            R.id.http_port_block -> {
                showSimpleEditDialog(
                    this,
                    getResources().getString(R.string.server_port),
                    "server_port",
                    SettingsPrefs.prefs.getServerPort(v.context).toString(),
                    true,
                    httpPort, false
                )
            }

            R.id.ftp_address_block -> {
                showSimpleEditDialog(
                    this,
                    getResources().getString(R.string.server_address),
                    "ftp_server_address",
                    SettingsPrefs.prefs.getFtpServerAddress(v.context),
                    false,
                    ftpAddress, false
                )
            }
            R.id.ftp_port_block -> {
                showSimpleEditDialog(
                    this,
                    getResources().getString(R.string.server_port),
                    "ftp_server_port",
                    SettingsPrefs.prefs.getFtpServerPort(v.context).toString(),
                    true,
                    ftpPort, false
                )
            }
            R.id.ftp_user_block -> {
                showSimpleEditDialog(
                    this,
                    getResources().getString(R.string.server_user),
                    "ftp_user",
                    SettingsPrefs.prefs.getFtpCredentials(v.context)[0],
                    false,
                    ftpUser, false
                )
            }
            R.id.ftp_password_block -> {
                // The password row passes no associated view, so saving stores the value without
                // showing it anywhere. The last argument switches the input to password mode.
                showSimpleEditDialog(
                    this,
                    getResources().getString(R.string.password_text),
                    "ftp_pass",
                    SettingsPrefs.prefs.getFtpCredentials(v.context)[1],
                    false,
                    null,
                    true
                )
            }
        }
    }

    companion object {
        /**
         * A static entry point that opens the free-text variant. It passes null for range and
         * description, so showEditDialog never takes the picker branch from here.
         */
        fun showSimpleEditDialog(
            settingsListFragment: SettingsListFragment,
            title: String,
            preferenceKey: String,
            value: String,
            isNumeric: Boolean,
            associatedView: TextView?,
            isPassword: Boolean
        ) {
            settingsListFragment.showEditDialog(
                title, preferenceKey,
                value, isNumeric, associatedView, isPassword, null, null
            )
        }
    }

    private fun showEditDialog(
        titleStr: String,
        preferenceKey: String,
        value: String,
        isNumeric: Boolean,
        associatedView: TextView?,
        isPassword: Boolean,
        rangeValue: Array<Int>?,
        valueDescription: String?
    ) {
        try {
            // Closes any earlier dialog first, so the `dialog` field always refers to the dialog
            // being shown.
            dismissDialog()
            val builder = AlertDialog.Builder(context, R.style.DialogTheme)
            builder.setTitle(titleStr)
            // The dialog is not cancellable, so it closes only through the save or cancel buttons
            // or through dismissDialog.
            builder.setCancelable(false)
            val dialogView: View =
                LayoutInflater.from(context).inflate(R.layout.dialog_main, null)
            val editTextVal = dialogView.findViewById<EditText>(R.id.value_et)
            // The shared dialog layout has a second input that these settings never use, so it is
            // hidden.
            dialogView.findViewById<EditText>(R.id.value_two_et).visibility = View.GONE
            editTextVal.setTextAppearance(R.style.DialogEditStyle)
            val valuePicker = dialogView.findViewById<NumberPicker>(R.id.value_picker)
            val descSelectedValue = dialogView.findViewById<TextView>(R.id.desc_value_selected)
            // A range switches the dialog from free text input to a number picker
            if (rangeValue != null && rangeValue.isNotEmpty()) {
                // rangeValue is read as [min, max]. The isNotEmpty check only rules out an empty
                // array, so a one-element array fails on index 1 and ends in the catch below.
                valuePicker.minValue = rangeValue[0]
                valuePicker.maxValue = rangeValue[1]
                descSelectedValue.text = valueDescription
                editTextVal.visibility = View.GONE
                // The picker starts at the stored preference, with the current value as fallback.
                // For the interval this gives e.g. "15" → 15. A stored value that is not an
                // integer throws here, and the dialog is not shown.
                valuePicker.value =
                    SettingsPrefs.prefs.getPreference(
                        preferenceKey,
                        dialogView.context,
                        value
                    ).toString().toInt()
            } else {
                valuePicker.visibility = View.GONE
                descSelectedValue.visibility = View.GONE
                editTextVal.setText(
                    SettingsPrefs.prefs.getPreference(
                        preferenceKey,
                        dialogView.context,
                        value
                    )
                        .toString()
                )
                // The password check runs after the numeric one, so if both flags are true the
                // password input type replaces the numeric one.
                if (isNumeric) {
                    editTextVal.inputType = InputType.TYPE_CLASS_NUMBER
                }
                if (isPassword) {
                    editTextVal.inputType =
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                }
            }

            builder.setView(dialogView)
            // The save listener receives both input widgets and decides by rangeValue which one to
            // read.
            builder.setPositiveButton(
                resources.getString(R.string.save_str),
                editDialogSaveListener(
                    preferenceKey, rangeValue, valuePicker,
                    editTextVal, dialogView, associatedView, this
                )
            )
            builder.setNegativeButton(
                resources.getString(R.string.cancel_str),
                ClickAction(
                    this,
                    5
                )
            )
            dialog = builder.create()
            dialog?.show()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    // The switches store their change and start or stop the polling through the core.
    private fun useServerSwitchListener(fragment: SettingsListFragment, view: View): (Boolean) -> Unit = {
        fragment.onSwitchChanged(useServerSwitch, it, true)
        DeviceApplication.dispatcher.setClientRunning(it && (httpSwitch.isChecked || ftpSwitch.isChecked), view.context)
    }

    /**
     * Passes this switch's own state. Turning HTTP off stops the client, which matches the real
     * state because FTP cannot also be on: turning either server on turns the other off.
     */
    private fun httpSwitchListener(fragment: SettingsListFragment, view: View): (Boolean) -> Unit = {
        fragment.onSwitchChanged(httpSwitch, it, true)
        DeviceApplication.dispatcher.setClientRunning(it, view.context)
    }

    private fun ftpSwitchListener(fragment: SettingsListFragment, view: View): (Boolean) -> Unit = {
        fragment.onSwitchChanged(ftpSwitch, it, true)
        DeviceApplication.dispatcher.setClientRunning(it, view.context)
    }

    // Saving stores the value and turns the server off, so it takes effect when the server is turned back on.
    private fun editDialogSaveListener(
        preferenceKey: String, rangeValue: Array<Int>?, valuePicker: NumberPicker, editTextVal: EditText,
        dialogView: View, associatedView: TextView?, fragment: SettingsListFragment
    ) = DialogInterface.OnClickListener { _, _ ->
        val value = if (rangeValue != null && rangeValue.isNotEmpty()) valuePicker.value.toString() else editTextVal.text.toString()
        SettingsPrefs.prefs.putPreference(preferenceKey, value, dialogView.context)
        associatedView?.text = value
        // After saving, the master switch is unchecked and onSwitchChanged is called directly with
        // false. This clears both server preferences and dims all labels, and the client is then
        // stopped.
        useServerSwitch.setChecked(false, true)
        fragment.onSwitchChanged(useServerSwitch, false, true)
        DeviceApplication.dispatcher.setClientRunning(false, dialogView.context)
    }

    /**
     * The reference is kept after dismissal, so later calls dismiss the same dialog again. The
     * keyboard is hidden using the token of whichever view in the activity currently has focus, if
     * any.
     */
    fun dismissDialog() {
        dialog?.let {
            it.dismiss()
            imm.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
        }
    }

    /**
     * Closes an open dialog when the fragment stops, so it does not stay on screen after the
     * fragment is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        dismissDialog()
    }
}
