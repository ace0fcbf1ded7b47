/*
 * Main screen of the configurator: it starts ConfiguratorService and shows two tabs in a
 * ViewPager2. When app locking is on, each onResume builds a fresh password dialog and onPause and
 * onStop dismiss it, so the password is asked again each time the screen returns. The barcode
 * button imports scanner settings from a file obtained through FileUtil.getFileFromAssets in the
 * cache directory. It then opens a dialog whose showing sets the barcode setup flag in
 * PreferencesUtils and whose dismissal, pause included, clears it.
 */
package rs.device.configurator.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.device2.DeviceApplication
import java.io.File
import rs.device.configurator.ConfiguratorService
import rs.device.configurator.R
import rs.device.configurator.ui.adapter.MainTabAdapter
import rs.device.configurator.utils.FileUtil
import rs.device.configurator.utils.PreferencesUtils

/**
 * The activity is its own click listener; only the barcode setup button is routed to onClick.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener
{
    // Read by the dialog listeners in app.server.settings.
    @JvmField var passwordDialog: AlertDialog? = null
    // Holds the barcode setup dialog while it exists; its dismiss listener turns the barcode setup
    // preference off.
    @JvmField var barcodeSetupDialog: AlertDialog? = null
    private var paramDialogView: AlertDialog? = null
    private var dialogView: View? = null
    private var dialogMessage: EditText? = null
    private lateinit var pager: ViewPager2
    private lateinit var tabTitle: Array<String>
    private lateinit var tabLayout: TabLayout
    private lateinit var barcodeSetupBtn: ImageView


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //Запуск сервиса
        val confService = Intent(this, ConfiguratorService::class.java)
        // Called on each onCreate, including recreation after a configuration change.
        startForegroundService(confService)

        initViews()
        inflateView()
    }

    private fun initViews()
    {
        pager = findViewById(R.id.main_view_pager)
        tabTitle = arrayOf(
            getString(R.string.general_settings), getString(R.string.server_settings)
        )

        // The adapter is bound to this activity's fragment manager and lifecycle; tabTitle needs
        // one entry per page, since the mediator indexes it by position.
        pager.adapter = MainTabAdapter(
            this.supportFragmentManager, this.lifecycle
        )
        tabLayout = findViewById(R.id.main_tab_layout)
        barcodeSetupBtn = findViewById(R.id.barcode_setup_device_btn)
        barcodeSetupBtn.setOnClickListener(this)
    }

    private fun inflateView()
    {
        // attach links tabs to pages, and the callback reads tabTitle, so initViews must run
        // first.
        TabLayoutMediator(tabLayout, pager) { tab, position ->
            tab.text = tabTitle[position]
        }.attach()
    }

    override fun onResume()
    {
        super.onResume()
        // Paired with the dismissal in onPause, this asks for the password again on every return
        // while the lock is on.
        if (PreferencesUtils.getLockApp(this)) showPasswordDialog()
    }

    override fun onPause()
    {
        super.onPause()
        // Dismissing here also fires the barcode dialog's dismiss listener, which turns barcode
        // setup off.
        releaseDialog()
    }

    override fun onStop()
    {
        super.onStop()
        releaseDialog()
    }

    /**
     * Диалоговое окно для ввода пароля в случае блокировки приложения.
     * */
    private fun showPasswordDialog()
    {
        val builder = AlertDialog.Builder(this, R.style.DialogTheme)
        val layoutInflater = LayoutInflater.from(this)
        val resultView = layoutInflater.inflate(R.layout.dialog_main, null, false)

        builder.setView(resultView)
        builder.setTitle(resources.getString(R.string.auth))
        // Not cancelable, so back or an outside tap cannot skip the password.
        builder.setCancelable(false)

        val editText = resultView.findViewById<EditText>(R.id.value_et)
        // Masks the typed characters as a password.
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        // The shared dialog layout has more inputs; only the first field and its label are used
        // here.
        resultView.findViewById<EditText>(R.id.value_two_et).visibility = View.GONE
        resultView.findViewById<NumberPicker>(R.id.value_picker).visibility = View.GONE
        resultView.findViewById<TextView>(R.id.desc_value_selected).visibility = View.GONE

        resultView.findViewById<TextView>(R.id.name_one).let {
            it.visibility = View.VISIBLE
            it.text = it.resources.getString(R.string.password_text)
        }



        // No listener here: AlertDialog closes on any button press, so the real handler is set in
        // the show listener to keep the dialog open after a wrong entry.
        builder.setPositiveButton(resources.getString(R.string.enter), null)

        builder.setNegativeButton(resources.getString(R.string.cancel_str)) { _, _ ->
            passwordDialog?.dismiss()
            // Cancelling closes every activity in this task rather than leaving the screen
            // reachable.
            finishAffinity()
        }
        passwordDialog = builder.create().also { dialog ->
            dialog.window?.let {
                // Dims the screen behind the dialog almost completely, so the settings are barely
                // visible until the password is accepted.
                it.setDimAmount(0.9f)
                it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
            .also {
                // The positive button is only available once the dialog is shown, so its click
                // handler is replaced here.
                it.setOnShowListener {
                    passwordDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                        val enteredPassword = editText.text.toString()
                        // Compared with PreferencesUtils.getAppPassword, not the lock password
                        // that SettingParser checks.
                        if (enteredPassword == PreferencesUtils.getAppPassword(this))
                        {
                            passwordDialog?.dismiss()
                        }
                        else
                        {
                            // An empty entry only shows a hint; a wrong non-empty one is cleared
                            // before the message.
                            if (editText.text.isEmpty())
                            {
                                Toast.makeText(this, resources.getString(R.string.passwords_empty), Toast.LENGTH_SHORT).show()
                            }
                            else
                            {
                                editText.text.clear()
                                Toast.makeText(this, resources.getString(R.string.password_incorrect), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        passwordDialog?.show()
    }

    /*
        Освобождение ресурсов
        */
    private fun releaseDialog()
    {
        // Each call does nothing when that dialog was never created.
        passwordDialog?.dismiss()
        barcodeSetupDialog?.dismiss()
    }

    override fun onDestroy()
    {
        super.onDestroy()
        releaseDialog()
    }

    /**
     * Диалоговое окно настройки устройства по штрихкоду.
     * */
    private fun showBarcodeSetupDialog()
    {
        val builder = AlertDialog.Builder(this, R.style.DialogTheme)
        val layoutInflater = LayoutInflater.from(this)
        val resultView = layoutInflater.inflate(R.layout.barcode_setup_dialog, null, false)

        builder.setView(resultView)
        builder.setTitle(resources.getString(R.string.setup_device_with_barcode_dialog_title))
        // Not cancelable, so only the Cancel button or the activity's pause and stop end barcode
        // setup.
        builder.setCancelable(false)

        builder.setNegativeButton(resources.getString(R.string.cancel_str)) { _, _ ->
            barcodeSetupDialog?.dismiss()
        }
        barcodeSetupDialog = builder.create()
        barcodeSetupDialog?.show()
        // Registered after show; any dismissal, by Cancel, onPause or onStop, clears the barcode
        // setup flag.
        barcodeSetupDialog?.setOnDismissListener {
            PreferencesUtils.useBarcodeSetup(false, this)
        }
        // Set after the dialog is shown and stays true until the dismiss listener runs.
        PreferencesUtils.useBarcodeSetup(true, this)

    }

    override fun onClick(v: View?)
    {
        when (v?.id)
        {
            R.id.barcode_setup_device_btn ->
            {
                val deviceHelper = DeviceApplication.currentDevice
                // configPath is null when getFileFromAssets yields null, and is passed on as it
                // is.
                val configPath =
                    with(FileUtil) { File(cacheDir, "DC_scanner_property.xml").getFileFromAssets(this@MainActivity) }?.path
                // The user handle of this process, passed with the profile name to
                // importScannerSettings.
                val myIdentity = Process.myUserHandle()
                val datawedgeProfileName = "DC"
                deviceHelper.importScannerSettings(configPath, myIdentity, datawedgeProfileName)
                // The import is requested first, then the dialog is shown and the barcode setup
                // flag set.
                showBarcodeSetupDialog()
            }
        }


    }


}
