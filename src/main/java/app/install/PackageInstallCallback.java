/*
 * Receives the platform's package-install callback through its binder stub, logs the installed
 * package name and flags the shared ReceiverState as completed.
 */
package app.install;

import android.content.pm.IPackageInstallObserver;

import app.broadcast.ReceiverState;
import app.settings.Logger;

public final class PackageInstallCallback extends IPackageInstallObserver.Stub {

    public final ReceiverState result;

    public PackageInstallCallback(ReceiverState result) {
        this.result = result;
    }

    @Override
    public final void packageInstalled(final String name, final int status) {
        Logger.writer.d("[installApplication]: package " + name + " installed!");
        // The flag is set for every status value the callback reports.
        result.completed = true;
    }

}
