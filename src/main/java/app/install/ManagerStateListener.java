/*
 * Logs the binding state reported to one of three manager listeners. Each listener is a shared
 * constant that differs only in its integer id, and onState picks the log message from that id.
 * The constructor is public, so callers can also create listeners with other ids.
 */
package app.install;

import android.device.InitListener;

import app.settings.Logger;

public final class ManagerStateListener implements InitListener {

    public static final ManagerStateListener APP = new ManagerStateListener(0x01);

    public static final ManagerStateListener DEVICE = new ManagerStateListener(0x02);

    public static final ManagerStateListener NETWORK = new ManagerStateListener(0x00);

    public final int managerId;

    public ManagerStateListener(final int managerId) {
        this.managerId = managerId;
    }

    @Override
    public final void onState(final STATUS state) {
        // Only ids 0x00 and 0x01 have their own case. DEVICE's 0x02, and any other id passed to
        // the constructor, falls to the default branch and logs the deviceManagerEx message.
        switch (managerId) {
            case 0x00: {
                Logger.writer.d(new StringBuilder("[SDK]: binding networkManager state is ")
                        .append(state.name())
                        .toString());
                break;
            }
            case 0x01: {
                Logger.writer.d(new StringBuilder("[SDK]: binding appManager state is ")
                        .append(state.name())
                        .toString());
                break;
            }
            default: {
                Logger.writer.d(new StringBuilder("[SDK]: binding deviceManagerEx state is ")
                        .append(state.name())
                        .toString());
                break;
            }
        }
    }

}
