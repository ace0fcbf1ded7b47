/*
 * Only sets the content view; everything shown inside comes from that layout, not from code here.
 */
package rs.device.configurator.ui.backup

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import rs.device.configurator.R

/** Clone device: hosts BackupMainFragment, which leads to the sending or the receiving screen. */
class DeviceBackupActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_backup)
    }
}
