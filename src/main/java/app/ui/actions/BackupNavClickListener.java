/*
 * Handles a click in the backup screen by swapping the fragment shown in its container: mode 0
 * opens BackupServerFragment, and any other mode opens BackupClientFragment. The swap is recorded
 * on the back stack, so the back button returns to the previous screen in that container. Each
 * step of the transaction chain is checked for null, and the click does nothing if a step is
 * missing, for example when the fragment is detached and getActivity returns null.
 */
package app.ui.actions;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import rs.device.configurator.R;
import rs.device.configurator.ui.backup.BackupMainFragment;

public final class BackupNavClickListener implements View.OnClickListener {

    /**
     * Selects the target screen: 0 for the server screen, every other value for the client screen.
     */
    public final int mode;
    public final BackupMainFragment fragment;


    public BackupNavClickListener(BackupMainFragment backupMainFragment, int mode) {
        this.mode = mode;
        this.fragment = backupMainFragment;
    }

    @Override  // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                    if (supportFragmentManager != null) {
                        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                        if (transaction != null) {
                            // A new fragment instance is created on every click, and replace
                            // removes whatever fragment the container currently holds.
                            FragmentTransaction replaced = transaction.replace(R.id.backup_fragment_container_view,
                                    new BackupServerFragment());
                            if (replaced != null) {
                                // The back-stack entry is named after BackupMainFragment, so
                                // callers can pop back to this entry by that name.
                                FragmentTransaction stacked = replaced.addToBackStack(BackupMainFragment.class
                                        .getName());
                                if (stacked != null) {
                                    stacked.commit();
                                }
                            }
                        }
                    }
                }
                return;
            }
            default: {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                    if (supportFragmentManager != null) {
                        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                        if (transaction != null) {
                            FragmentTransaction replaced = transaction.replace(R.id.backup_fragment_container_view,
                                    new BackupClientFragment());
                            if (replaced != null) {
                                FragmentTransaction stacked = replaced.addToBackStack(BackupMainFragment.class
                                        .getName());
                                if (stacked != null) {
                                    stacked.commit();
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
