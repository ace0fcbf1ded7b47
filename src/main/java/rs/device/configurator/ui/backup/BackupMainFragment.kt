/*
 * Inflates the choice screen and attaches a BackupNavClickListener to each of its two buttons,
 * giving it this fragment and 0 for the send button or 1 for the receive button.
 */
package rs.device.configurator.ui.backup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.actions.BackupNavClickListener
import rs.device.configurator.R

/** Chooses the side of the clone: send this device's settings, or receive another's. */
class BackupMainFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_backup_main, container, false)
        view.findViewById<View>(R.id.backup_send_button).setOnClickListener(BackupNavClickListener(this, 0))
        view.findViewById<View>(R.id.backup_receive_button).setOnClickListener(BackupNavClickListener(this, 1))
        return view
    }
}
