/*
 * Applies device settings delivered by intent and shows their progress in a dialog. On start it
 * makes sure ConfiguratorService is running, then reads the pending queue from preferences. It
 * either restores the progress dialog or dispatches the intent's payload to SettingApply or
 * DeviceApplication.applySettings; the payload can be a keys or scanner import path, a content URI
 * or a barcode string. All of these report back through the main-looper handler: stage messages
 * update the dialog, and certificate chunks are collected in certSettings until they can be joined
 * into a Base64-decoded file under the RS folder. The certsReady flag decides whether chunks are
 * accepted and whether finishApply closes the task or shows the certificate dialog.
 */
package rs.device.configurator.ui

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import actions.ClickAction
import actions.ReconnectTask
import app.device2.DeviceApplication
import app.device2.StoragePaths
import app.settings.Logger
import app.settings.SettingsPrefs
import cert.CertSetting
import rs.device.configurator.ConfiguratorService
import rs.device.configurator.R
import rs.device.configurator.settings.SettingApply
import sorting.CertComparator
import java.io.File
import java.util.Base64
import java.util.regex.Pattern

class SettingActivity : AppCompatActivity() {

    companion object {
        /**
         * Chunks already in the list are rejected with a toast. The index of the first chunk
         * collected is taken as the expected chunk count. For example, if the first chunk has
         * index 3, the third distinct chunk triggers sorting, concatenating the passphrases,
         * decoding them and writing the result to RS/<address>.
         */
        fun addCert(activity: SettingActivity, certSetting: CertSetting) {
            if(!activity.certSettings.contains(certSetting)) {
                activity.certSettings.add(certSetting)
                // in silent mode no dialog is shown before the first chunk arrives
                if (activity::certDialogMessage.isInitialized) activity.certDialogMessage.text = String.format(
                    activity.resources.getString(
                        R.string.configure_cert_device_message,
                        activity.certSettings.size, certSetting.index
                    )
                )
                if(activity.certSettings.size == activity.certSettings[0].index) {
                    // Clearing the flag before finishApply makes it take the closing branch
                    // instead of reopening the certificate dialog.
                    activity.certsReady = false
                    if (activity.certSettings.size > 1)
                        // Chunks may arrive in any order, so CertComparator restores their
                        // sequence before the pieces are concatenated.
                        activity.certSettings.sortWith(CertComparator())
                    if (activity.certSettings.isNotEmpty()) {
                        var certData: String = ""
                        activity.certSettings.forEach {
                            certData += it.passphrase
                        }
                        val certDir = File(Environment.getExternalStorageDirectory(), "RS")
                        val path = File(
                            Environment.getExternalStorageDirectory(),
                            "RS" + File.separator + activity.certSettings[0].address
                        ).absolutePath
                        // The address comes from the received chunk. An address such as "../x"
                        // resolves outside RS, so it is only logged and nothing is written.
                        if (isInsideFolder(certDir, File(path))) {
                            File(path).writeBytes(Base64.getDecoder().decode(certData))
                            Toast.makeText(
                                activity, String.format(
                                    activity.resources.getString(R.string.add_cert_saved), path
                                ), Toast.LENGTH_LONG
                            ).show()
                        } else {
                            Logger.i("[Setting]: cert path \"$path\" is outside \"${certDir.path}\"")
                        }
                    }
                    // The collected chunks are dropped whether or not the file was written, so a
                    // later transfer starts from an empty list.
                    activity.certSettings.clear()
                    activity.finishApply()
                }
            } else {
                Toast.makeText(
                    activity,
                    activity.resources.getString(R.string.add_cert_chapter_warn_dublicate),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        /**
         * The separator is appended so that a sibling prefix does not match: with base /sdcard/RS,
         * the file /sdcard/RS2/a is rejected. Canonical paths resolve ".." and symlinks first. The
         * base folder itself never counts as inside.
         */
        fun isInsideFolder(base: File, file: File): Boolean {
            val basePath = base.canonicalPath + File.separator
            return file.canonicalPath.startsWith(basePath)
        }
    }

    /**
     * Appliers post from worker threads, and this handler runs on the main looper, so the dialog
     * views are touched only on the UI thread. Any exception while handling a message is printed
     * and swallowed.
     */
    private val handler: Handler = object:Handler(Looper.getMainLooper()){
        @SuppressLint("StringFormatMatches")
        override fun handleMessage(msg: Message){
            try {
                when(msg.what){
                    SettingApply.MESSAGE_START_APPLY_SETTINGS -> if(!silent) showApplyDialog()
                    SettingApply.MESSAGE_END_APPLY_SETTINGS -> {
                        Thread.sleep(100)
                        finishApply(); Logger.i("Enable scanner")
                    }
                    SettingApply.MESSAGE_STAGE_SETTINGS -> if(!silent){
                        // The message object carries the stage counts that fill the two
                        // placeholders of the stage text.
                        val nums = msg.obj as IntArray
                        defaultDialogMessage.text = String.format(
                            resources.getString(R.string.configure_device_message, nums[0], nums[1])
                        )
                    }
                    SettingApply.MESSAGE_CERTS_READY -> certsReady = true
                    SettingApply.MESSAGE_CERT_PART -> {
                        // A chunk that arrives before MESSAGE_CERTS_READY ends the whole apply
                        // instead of being stored.
                        if(!certsReady) finishApply()
                        else {
                            val certSetting = msg.obj as CertSetting
                            // Once collecting has started, a chunk is silently dropped if its ssid
                            // differs from the first chunk's, or if its port exceeds the first
                            // chunk's index.
                            if(certSettings.isNotEmpty()) {
                                if (certSettings[0].ssid != certSetting.ssid)
                                    return
                                if (certSetting.port!! > certSettings[0].index!!)
                                    return
                            }
                            addCert(this@SettingActivity, certSetting)
                        }
                    }
                }
            }
            catch (e: Exception){ e.printStackTrace() }
        }
    }

    // Path prefix of documents picked from the primary storage
    private val storagePrefix = "/document/primary:"
    var dialog : AlertDialog? = null
    lateinit var dialogView : View
    lateinit var defaultDialogMessage : TextView
    lateinit var certDialogMessage : TextView

    /**
     * When set, the start and stage messages leave the dialog alone. applyIntent sets it from the
     * intent extra, defaulting to the preference.
     */
    var silent = false
    var certsReady = false
    /**
     * Controls whether the source settings file and RS/backup are deleted after an apply.
     */
    var deleteSetting = true

    /**
     * Holds the certificate chunks received so far. It is filled only by addCert and emptied once
     * the expected count is reached.
     */
    private val certSettings = ArrayList<CertSetting>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Running services are matched by class name, and the foreground service is started only
        // when none matches.
        val isRunning = (getSystemService(ACTIVITY_SERVICE) as ActivityManager).getRunningServices(Integer.MAX_VALUE)
            .any { it.service.className == ConfiguratorService::class.java.name }
        if (!isRunning){
            val serviceIntent = Intent(this, ConfiguratorService::class.java)
            ContextCompat.startForegroundService(this, serviceIntent)
        }
        applyIntent(intent)
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // While no certificate transfer is pending, later intents are ignored.
        if(certsReady) newIntent?.let{ applyIntent(it) }
    }

    private fun applyIntent(intent: Intent){
        // The queue is stored as "max, current", e.g. "5, 2", which gives [5, 2] once whitespace
        // is stripped. A positive max while SettingApply.isSetup is set means an apply is already
        // running, so only its dialog is restored and the intent is not processed.
        val settingQueue = SettingsPrefs.getPreference("setting_queue", this, "0, 0")
                as String
        val queue = IntArray(2)
        val nums = settingQueue.split(",")
        queue[0] = nums[0].replace(Pattern.compile("\\s").toRegex(), "").toInt()
        queue[1] = nums[1].replace(Pattern.compile("\\s").toRegex(), "").toInt()
        if(queue[0] > 0 && SettingApply.isSetup){
            showApplyDialog(queue[0], queue[1])
        }
        else if(intent.action != null){
            // Intent extras override the stored preferences for this run only.
            silent = intent.getBooleanExtra("silent", SettingsPrefs.isSilentSetup(this))
            deleteSetting = intent.getBooleanExtra("delete_setting", SettingsPrefs.isDeleteTempFiles(this))
            val cryptSetting = intent.getBooleanExtra("crypt", false)
            when(intent.action){
                "rs.settings.APPLY_KEYS_SETTING" -> {
                    intent.data?.path?.let {
                        val keysBat = listOf("Keys.import=\"$it\";")
                        val applier = SettingApply(
                            keysBat, DeviceApplication.currentDevice, handler
                        )
                        val thread = Thread(applier)
                        thread.start()
                        // Joining blocks until the keys import has finished, so the file is
                        // deleted only after it has been read. The scanner branch below neither
                        // waits nor deletes.
                        thread.join()
                        deleteFileFromUri(Uri.parse(File(StoragePaths.storageRoot, it).absolutePath))
                    }
                    return
                }
                "rs.settings.APPLY_SCANNER_SETTING" -> {
                    intent.data?.path?.let {
                        val scannerBat = listOf("Scanner.import=\"$it\";")
                        val applier = SettingApply(
                            scannerBat, DeviceApplication.currentDevice, handler
                        )
                        Thread(applier).start()
                    }
                    return
                }
            }
            // The whole document is read into a String and applied. Afterwards the source file and
            // RS/backup are removed when deleteSetting is set.
            intent.data?.let {
                try {
                    contentResolver.openInputStream(it)?.readBytes()?.let { bytes ->
                        DeviceApplication.applySettings(
                            this, String(bytes), handler, cryptSetting
                        )
                        deleteFileFromUri(it)
                        if(deleteSetting) File(StoragePaths.storageRoot, "RS/backup").let { f ->
                            if(f.exists()) f.delete() }
                        return
                    }
                }
                catch (e: Exception){
                    e.printStackTrace()
                    // A failed read or apply ends the run the same way a completed one does.
                    finishApply()
                    return
                }
            }
            intent.getStringExtra("system_barcode")?.let {
                DeviceApplication.applySettings(this, it, handler, cryptSetting)
                return
            }
            // No URI content and no barcode means there is nothing to apply. An intent with a null
            // action and no pending queue does nothing at all.
            finishApply()
        }
    }

    @Suppress("DEPRECATION")
    private fun deleteFileFromUri(uri: Uri?){
        if(deleteSetting) {
            // A picked path such as "/document/primary:RS/a.txt" maps to storageRoot +
            // "/RS/a.txt". Any other path is used as it is.
            val file = if (uri?.path?.startsWith(storagePrefix) == true)
                File(StoragePaths.storageRoot.toString() + '/' +
                        uri.path!!.replace(storagePrefix, "")) else
                File(uri?.path)
            Logger.i("[Setting]: remove file \"${file.path}\"")
            // only a settings file on the storage is removed, never one of the app's own
            if(file.exists() && isInsideFolder(StoragePaths.storageRoot, file)) file.delete()
        }
    }

    /**
     * This is the common exit for every apply path, and it always re-enables the scanner first.
     */
    fun finishApply(){
        try { DeviceApplication.currentDevice.setScannerEnabled(true) }
        catch (e: Exception) { e.printStackTrace() }
        if(!certsReady) {
            // The reconnect runs after 700 ms, and the queue is reset to 0, 0 so the next
            // applyIntent does not restore a stale dialog.
            handler.postDelayed(ReconnectTask(this, 3), 700)
            SettingsPrefs.saveSettingQueue(intArrayOf(0, 0), this)
            finishAndRemoveTask()
        }
        else{
            try {
                // With no chunks collected yet, certSettings[0] throws. The catch then clears
                // certsReady and recurses once into the closing branch.
                showApplyDialog(certSettings.size, certSettings[0].index!!, true)
            }catch (e: Exception){
                certsReady = false
                finishApply()
            }
        }
    }

    /**
     * The default of -99 leaves the count text unset. A false certs value shows the stage text and
     * spinner, true shows the certificate text, and null hides all three.
     */
    private fun showApplyDialog(max: Int = -99, value: Int = -99, certs: Boolean? = false){
        dialog?.let{ if(it.isShowing) it.dismiss() }
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_setting_apply, null)
        defaultDialogMessage = dialogView.findViewById(R.id.setting_stage_tv)
        defaultDialogMessage.visibility = if(certs == false) View.VISIBLE else View.GONE
        certDialogMessage = dialogView.findViewById(R.id.cert_setting_stage_tv)
        certDialogMessage.visibility = if(certs == true) View.VISIBLE else View.GONE
        dialogView.findViewById<ProgressBar>(R.id.default_progress_setting_apply)
            .visibility = if(certs == false) View.VISIBLE else View.GONE
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.configure_device))
            .setView(dialogView)
            .setCancelable(false)
        if(max > 0){
            if(certs == true) {
                certDialogMessage.text = String.format(
                    resources.getString(R.string.configure_cert_device_message, max, value)
                )
            }
            else
                defaultDialogMessage.text = String.format(
                    resources.getString(R.string.configure_device_message, max, value)
                )
        }
        if(certs == true)
            // Only the certificate dialog can be cancelled, through ClickAction with code 1.
            // Otherwise the dialog is non-cancelable.
            builder.setNegativeButton(
                resources.getString(R.string.cancel_str),
                ClickAction(this, 1)
            )
        dialog = builder.create()
        dialog?.let {
            it.window?.let { wnd ->
                wnd.setDimAmount(0.9f) // FLAG_DIM_BEHIND to enable dim amount
                wnd.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                // An application overlay window lets the dialog appear above other apps, which
                // Android allows only with the overlay permission.
                wnd.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            }
            it.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the dialog's window from outliving the activity.
        dialog?.dismiss()
    }
}
