/*
 * Shows a dialog that browses folders starting at external storage and hands listing and item
 * clicks to FileChooserAdapter, which calls updateFolderState back through ChooserView.
 * showChooser switches between a plain pick mode and a save mode that shows a file-name field and
 * a Save button. Back moves to the parent folder, and at the root it takes two presses to close
 * the dialog.
 */
package app.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import actions.ClickAction;

import java.io.File;
import java.util.Objects;

import filechooser.FileChooserAdapter;

import rs.device.configurator.R;

public final class FileChooserDialog extends AlertDialog implements ChooserView {

    public static final int NONE = 0;

    public final FileSelectListener listener;
    public final File rootDir = Environment.getExternalStorageDirectory();
    /**
     * Counts the back presses still needed at the root before the dialog closes, and is reset to 2
     * each time it closes.
     */
    public int exitPressCount;
    public ListView listObject;
    public TextView folderEmptyView;
    public RelativeLayout objectListBlock;
    public EditText fileNameInput;
    public LinearLayout settingFileNameBlock;
    public FileChooserAdapter adapter;

    public FileChooserDialog(Context context, final FileSelectListener listener) {
        super(context, R.style.DialogTheme);
        this.listener = listener;
        exitPressCount = 2;
        View view = LayoutInflater.from(context).inflate(R.layout.file_chooser, null);
        setView(view);

        listObject = view.findViewById(R.id.lv_folders);
        folderEmptyView = view.findViewById(R.id.folder_is_empty);
        objectListBlock = view.findViewById(R.id.folder_list_block);
        fileNameInput = view.findViewById(R.id.setting_file_name);
        settingFileNameBlock = view.findViewById(R.id.input_file_name_block);
        // The adapter serves both as list adapter and as item-click listener, and gets this dialog
        // so it can report folder sizes.
        adapter = new FileChooserAdapter(context, listener, this);
        listObject.setDivider(null);
        listObject.setAdapter(adapter);
        listObject.setOnItemClickListener(adapter);
    }

    public void showChooser(String title, boolean isSettingFileName) {
        setTitle(title);
        // create is called here so that getButton below can return the Save button before show.
        create();

        adapter.setSuppressClick(isSettingFileName);

        settingFileNameBlock.setVisibility(isSettingFileName ? View.VISIBLE : View.GONE);

        // Every opening starts again at the external storage root, whatever folder was shown last.
        adapter.loadDirectory(rootDir);
        Button positiveButton = getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) positiveButton.setVisibility(isSettingFileName ? View.VISIBLE : View.GONE);
        show();
    }

    @Override
    public void updateFolderState(int listSize) {
        // A non-empty listing always shows the list and hides the empty-folder message.
        if (listSize == 0 && folderEmptyView.getVisibility() == View.GONE) {
            folderEmptyView.setVisibility(View.VISIBLE);
            objectListBlock.setVisibility(View.GONE);
        } else {
            folderEmptyView.setVisibility(View.GONE);
            objectListBlock.setVisibility(View.VISIBLE);
        }
    }

    // At the root directory the first back press shows a hint, the second one closes the dialog
    @Override
    public void onBackPressed() {
        File nextLoadFile;
        File currentFile = adapter.getCurrentFile();

        // Objects.equals compares the paths and also tolerates a null current file.
        if (!Objects.equals(currentFile, rootDir)) {
            nextLoadFile = adapter.getCurrentFile().getParentFile();
        } else {
            nextLoadFile = currentFile;

            // Starting from 2, the first back press at the root leaves 1 and shows the hint, and
            // the second leaves 0, resets the counter to 2 and closes the dialog.
            int remainExits = exitPressCount - 1 ;
            exitPressCount = remainExits;
            if (remainExits == 0) {
                exitPressCount = 2;
                dismiss();
            } else {

                if (remainExits == 1) {
                    // Toast - макисмально короткое сообщение
                    Toast.makeText(getContext().getApplicationContext(), getContext().getResources().getString(R.string.folder_exit_dialog_text), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // At the root this reloads the root itself, so the listing stays put while the counter
        // runs down.
        adapter.loadDirectory(nextLoadFile);
    }

    @Override
    public void create() {
        // The label gets a trailing space added.
        String saveStr = getContext().getResources().getString(R.string.save_str) + " ";
        setButton(DialogInterface.BUTTON_POSITIVE, saveStr, new ClickAction(this, 3));

        Button positiveButton = getButton(DialogInterface.BUTTON_POSITIVE);
        // The button starts out hidden, and showChooser makes it visible only in save mode.
        if (positiveButton != null) positiveButton.setVisibility(View.GONE);
        super.create();
    }
}
