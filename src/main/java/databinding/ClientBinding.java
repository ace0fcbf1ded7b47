/*
 * Looks up the client screen's views once from a root view and holds them in final fields, so
 * callers reach the state text, the description, the buttons and the progress bar without
 * repeating the lookups.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import rs.device.configurator.R;

/** View binding of layout fragment_backup_client. */
public final class ClientBinding {

    public final View rootView;
    public final TextView stateHeader;
    public final TextView descHeader;
    public final Button selectCamSetting;
    public final Button finishBtn;
    public final ProgressBar progressBar;

    /**
     * findViewById gives null for an id that is not in the tree under rootView, and that null is
     * stored as it is.
     */
    private ClientBinding(View rootView) {
        this.rootView = rootView;
        stateHeader = rootView.findViewById(R.id.state_header);
        descHeader = rootView.findViewById(R.id.desc_header);
        selectCamSetting = rootView.findViewById(R.id.select_cam_setting);
        finishBtn = rootView.findViewById(R.id.finish_btn);
        progressBar = rootView.findViewById(R.id.progress_bar);
    }

    public static ClientBinding bind(View rootView) {
        return new ClientBinding(rootView);
    }
}
