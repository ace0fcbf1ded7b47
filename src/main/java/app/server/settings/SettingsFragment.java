/*
 * Runs the app's own settings screen: switches backed by SettingsPrefs, password and key dialogs,
 * settings import and export through a file chooser, and a link to device backup. onViewCreated
 * binds every view field, syncs the switches from stored preferences, and only then attaches
 * switch and click listeners. onClick routes clicks to showInputDialog or the shared
 * FileChooserDialog, whose pick returns through onFileSelected. The open dialog and the chooser
 * are kept in fields, so dismissDialogs can close both before a new dialog opens and in onStop.
 */
package app.server.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bitvale.switcher.SwitcherX;

import actions.ClickAction;
import app.settings.SettingsImport;
import app.settings.SettingsPrefs;
import app.filechooser.FileChooserDialog;
import app.filechooser.FileSelectListener;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

import rs.device.configurator.R;
import rs.device.configurator.ui.ServerSettingsFragment;
import rs.device.configurator.utils.CryptUtils;
import rs.device.configurator.ui.backup.DeviceBackupActivity;

public final class SettingsFragment extends Fragment implements View.OnClickListener, FileSelectListener {
    public static final Companion companion = new Companion();

    /**
     * onViewCreated binds the view fields below. Reading one earlier throws
     * UninitializedPropertyAccessException naming it; the throw null after each such call is never
     * reached and only ends the branch.
     */
    public ScrollView mainScroll;
    public SwitcherX autoSettings;
    public SwitcherX deleteFileAfterInstall;
    public SwitcherX silentSettings;
    public SwitcherX protectSettings;
    public SwitcherX protectApp;
    public SwitcherX cryptAppSetting;
    public RelativeLayout lockAppBlock;
    public RelativeLayout lockSettingsBlock;
    public LinearLayout cryptSettingsBlock;
    public LinearLayout importSettings;
    public LinearLayout exportSettings;
    public LinearLayout cloneSettings;
    public TextView appPasswordView;
    public TextView settingsLockPasswordView;
    /**
     * The input dialog last built by showInputDialog, kept so that dismissDialogs can close it;
     * null until the first dialog is shown.
     */
    public AlertDialog dialog;
    /**
     * Created in onViewCreated with this fragment as its FileSelectListener, so every import or
     * export pick comes back to onFileSelected.
     */
    public FileChooserDialog fileChooserDialog;

    public static final class Companion {}

    /**
     * Called by fileChooserDialog with the picked file; isSaveFile is true for export and false
     * for import. An existing file picked for import is imported, and any file picked for export
     * is written, existing or not.
     */
    @Override
    public final void onFileSelected(File file, boolean isSaveFile) {
        PrintWriter out;
        try {
            // A directory picked for import fails this test and nothing happens; a save target
            // does not need to exist yet.
            if (file.isFile() || isSaveFile) {
                if (file.isFile() && !isSaveFile) {
                    SettingsImport.Importer importer = SettingsImport.importer;
                    String path = file.getPath();
                    Intrinsics.checkNotNullExpressionValue(path, "file.path");

                    // Makes the path relative to external storage by removing the root plus a
                    // slash. For example, with root /sdcard, /sdcard/cfg/a.json becomes
                    // cfg/a.json; a path outside that root passes through unchanged.
                    String fileName = StringsKt.replace(path, Environment.getExternalStorageDirectory().getPath() + "/", "", false);
                    View view = importSettings;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("importSettings");
                        throw null;
                    }
                    Context context = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "importSettings.context");
                    // The import runs before the chooser field is checked, so it is applied even
                    // if fileChooserDialog is unbound and the next step throws.
                    importer.importFile(fileName, context);
                    FileChooserDialog dialog = fileChooserDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        // Order matters. The switches are re-read from the preferences just
                        // imported; then the parent manager's fragment tagged f1, cast to
                        // ServerSettingsFragment, reloads its own fields. If no fragment has that
                        // tag, only this page refreshes.
                        refreshSwitches();
                        FragmentManager fragmentManager = getParentFragmentManager();
                        Fragment fragment = fragmentManager.findFragmentByTag("f1");
                        if (fragment != null) {
                            ((ServerSettingsFragment) fragment).loadSettings();
                        }

                        // The success toast appears only after the import and both refreshes ran
                        // without throwing.
                        Toast.makeText(getContext(), getResources().getString(R.string.import_settings_success), 
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("fileChooserDialog");
                        throw null;
                    }
                } else if (isSaveFile) {
                    String path = file.getPath();
                    Intrinsics.checkNotNullExpressionValue(path, "file.path");
                    String fileName = StringsKt.replace(path, Environment.getExternalStorageDirectory().getPath() + "/", "", false);
                    View view = exportSettings;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("exportSettings");
                        throw null;
                    }
                    Context context = view.getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "exportSettings.context");
                    // The relative name is resolved back against external storage to get the
                    // target file.
                    File externalStorage = Environment.getExternalStorageDirectory();
                    File externalFile = new File(externalStorage, fileName);
                    // Every exported value is read fresh from SettingsPrefs, not from the
                    // switches, so the file reflects stored state.
                    SettingsPrefs.PrefsAccessor prefs = SettingsPrefs.prefs;
                    Boolean useSettingsFolder = prefs.isUseSettingsFolder(context);
                    Boolean barScanner = prefs.isScannerEnabled(context);
                    Boolean silentSetup = prefs.isSilentSetup(context);
                    Boolean tempFiles = prefs.isDeleteTempFiles(context);
                    Boolean lockSetting = prefs.isLockSetting(context);
                    String lockSettingPass = prefs.getLockSettingPass(context);
                    Boolean lockApp = prefs.isLockApp(context);
                    String lockAppPass = prefs.getLockAppPass(context);
                    Boolean useServer = prefs.isUseServer(context);
                    Integer serverInterval = prefs.getServerInterval(context);
                    Boolean useHttp = prefs.isUseHttpServer(context);
                    String address = prefs.getServerAddress(context);
                    Integer port = prefs.getServerPort(context);
                    Boolean useFTP = prefs.isUseFtpServer(context);
                    String ftpAddress = prefs.getFtpServerAddress(context);
                    Integer ftpPort = prefs.getFtpServerPort(context);
                    // The credentials array is read as login at index 0 and password at index 1.
                    String ftpLogin = prefs.getFtpCredentials(context)[0];
                    String ftpPass = prefs.getFtpCredentials(context)[1];
                    String secretKey = prefs.getSecretKey(context);
                    Boolean lockAppSettings = prefs.isLockAppSettingPass(context);
                    // Builds {configurator: {flags, cryptKeySetting, cryptStateSetting,
                    // settingPassword, appPassword, serverSettings: {useServer,
                    // serverCheckTimeout, http, ftp}}}. Android's JSONObject.put drops a key whose
                    // value is null, so a null getter result leaves its key out of the file.
                    JSONObject jsonObject = new JSONObject();
                    JSONObject valueObject = new JSONObject();
                    valueObject.put("autoImport", useSettingsFolder);
                    valueObject.put("barcodeSetting", barScanner);
                    valueObject.put("silentSetting", silentSetup);
                    valueObject.put("removeFileSetting", tempFiles);
                    valueObject.put("cryptKeySetting", secretKey);
                    valueObject.put("cryptStateSetting", lockAppSettings);

                    JSONObject jsonSettingPass = new JSONObject();
                    jsonSettingPass.put("usePassword", lockSetting);
                    jsonSettingPass.put("password", lockSettingPass);

                    valueObject.put("settingPassword", jsonSettingPass);

                    JSONObject jsonAppPass = new JSONObject();
                    jsonAppPass.put("usePassword", lockApp);
                    jsonAppPass.put("password", lockAppPass);

                    valueObject.put("appPassword", jsonAppPass);
                    JSONObject jsonServer = new JSONObject();
                    jsonServer.put("useServer", useServer);
                    jsonServer.put("serverCheckTimeout", serverInterval);
                    JSONObject jsonHttpServer = new JSONObject();
                    jsonHttpServer.put("useServer", useHttp);
                    jsonHttpServer.put("address", address);
                    jsonHttpServer.put("port", port);
                    JSONObject jsonFtpServer = new JSONObject();
                    jsonFtpServer.put("useServer", useFTP);
                    jsonFtpServer.put("address", ftpAddress);
                    jsonFtpServer.put("port", ftpPort);
                    jsonFtpServer.put("user", ftpLogin);
                    jsonFtpServer.put("password", ftpPass);
                    jsonServer.put("http", jsonHttpServer);
                    jsonServer.put("ftp", jsonFtpServer);

                    valueObject.put("serverSettings", jsonServer);

                    jsonObject.put("configurator", valueObject);
                    String json = jsonObject.toString();
                    Intrinsics.checkNotNullExpressionValue(json, "rootObject.toString()");
                    String unescaped = StringsKt.replace(json, "\\/", "/", false);
                    String value = StringsKt.trim(unescaped).toString();
                    try {
                        // FileWriter creates the file or truncates an existing one.
                        out = new PrintWriter(new FileWriter(externalFile));
                        Throwable failure = null;

                        try {
                            // the export is encrypted when settings encryption is switched on
                            if (prefs.isLockAppSettingPass(context)) {
                                value = CryptUtils.Companion.encrypt(context, value);
                            }

                            out.write(value);
                        } catch (Throwable writeError) {
                            // Recording the failure lets closeFinally still close the writer and
                            // attach any close error to it as suppressed.
                            failure = writeError;

                            throw writeError;
                        } finally {
                            CloseableKt.closeFinally(out, failure);
                        }
                    } catch (Exception exception) {
                        // Write and encryption errors end here, including the one rethrown above.
                        // They are only printed, so the caller gets no exception.
                        exception.printStackTrace();
                    }
                }
            }
        } catch (Throwable thrown) {
            // Anything else, such as a checked JSONException from a put, is rethrown unchanged.
            throw sneakyThrow(thrown);
        }

    }

    /**
     * Copies six stored flags onto their switches, then sets the lock-app and lock-settings blocks
     * visible or gone from the protectApp and protectSettings switches just set, so each block
     * shows exactly when its lock is on. It does nothing while the fragment has no view; otherwise
     * every field it uses must be bound. It is also called after an import.
     */
    public final void refreshSwitches() {
        View view = this.getView();
        if (view != null) {
            SwitcherX switcher = autoSettings;
            if (switcher == null) {
                Intrinsics.throwUninitializedPropertyAccessException("autoSettings");
                throw null;
            }
            // Each switch is set right after its own field check, so an unbound field aborts
            // midway and leaves the earlier switches already updated.
            switcher.setChecked(SettingsPrefs.prefs.isUseSettingsFolder(view.getContext()));
            switcher = deleteFileAfterInstall;
            if (switcher != null) {
                switcher.setChecked(SettingsPrefs.prefs.isDeleteTempFiles(view.getContext()));
                switcher = silentSettings;
                if (switcher != null) {
                    switcher.setChecked(SettingsPrefs.prefs.isSilentSetup(view.getContext()));
                    switcher = protectSettings;
                    if (switcher != null) {
                        switcher.setChecked(SettingsPrefs.prefs.isLockSetting(view.getContext()));
                        switcher = protectApp;
                        if (switcher != null) {
                            switcher.setChecked(SettingsPrefs.prefs.isLockApp(view.getContext()));
                            switcher = cryptAppSetting;
                            if (switcher != null) {
                                switcher.setChecked(SettingsPrefs.prefs.isLockAppSettingPass(view.getContext()));
                                View block = lockAppBlock;
                                if (block == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("lockAppBlock");
                                    throw null;
                                }

                                // Visibility is read from the switches after setChecked, so this
                                // step must stay after them.
                                SwitcherX toggle = protectApp;
                                if (toggle != null) {
                                    block.setVisibility(toggle.isChecked() ? View.VISIBLE : View.GONE);
                                    block = lockSettingsBlock;
                                    if (block == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("lockSettingsBlock");
                                        throw null;
                                    }

                                    toggle = protectSettings;
                                    if (toggle != null) {
                                        block.setVisibility(toggle.isChecked() ? View.VISIBLE : View.GONE);
                                        return;
                                    }

                                    Intrinsics.throwUninitializedPropertyAccessException("protectSettings");
                                    throw null;
                                }

                                Intrinsics.throwUninitializedPropertyAccessException("protectApp");
                                throw null;
                            }

                            Intrinsics.throwUninitializedPropertyAccessException("cryptAppSetting");
                            throw null;
                        }

                        Intrinsics.throwUninitializedPropertyAccessException("protectApp");
                        throw null;
                    }

                    Intrinsics.throwUninitializedPropertyAccessException("protectSettings");
                    throw null;
                }

                Intrinsics.throwUninitializedPropertyAccessException("silentSettings");
                throw null;
            }

            Intrinsics.throwUninitializedPropertyAccessException("deleteFileAfterInstall");
            throw null;
        }
    }

    /**
     * All fields are bound first, because refreshSwitches and the handlers read them. The switches
     * are synced before change listeners are attached, so the initial sync goes through no
     * listener. The chooser's context is taken from the bound scroll view.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Each lookup is checked non-null, so a layout missing one of these ids fails here with
        // the lookup text; a view of the wrong type fails at the cast.
        View child = view.findViewById(R.id.main_root_scroll);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.main_root_scroll)");
        mainScroll = (ScrollView) child;
        child = view.findViewById(R.id.auto_import_settings_switch);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.a\u2026o_import_settings_switch)");
        autoSettings = (SwitcherX) child;
        child = view.findViewById(R.id.remove_file_setting_switch);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.remove_file_setting_switch)");
        deleteFileAfterInstall = (SwitcherX) child;
        child = view.findViewById(R.id.silent_install_switch);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.silent_install_switch)");
        silentSettings = (SwitcherX) child;
        child = view.findViewById(R.id.protect_setting_apply_switch);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.p\u2026ect_setting_apply_switch)");
        protectSettings = (SwitcherX) child;
        child = view.findViewById(R.id.protect_app_switch);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.protect_app_switch)");
        protectApp = (SwitcherX) child;
        child = view.findViewById(R.id.crypt_app_switch);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.crypt_app_switch)");
        cryptAppSetting = (SwitcherX) child;
        child = view.findViewById(R.id.lock_app_child_block);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.lock_app_child_block)");
        lockAppBlock = (RelativeLayout) child;
        child = view.findViewById(R.id.settings_lock_child_block);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.settings_lock_child_block)");
        lockSettingsBlock = (RelativeLayout) child;
        child = view.findViewById(R.id.crypt_setting);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.crypt_setting)");
        cryptSettingsBlock = (LinearLayout) child;
        child = view.findViewById(R.id.app_password);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.app_password)");
        appPasswordView = (TextView) child;
        child = view.findViewById(R.id.settings_lock_password);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.settings_lock_password)");
        settingsLockPasswordView = (TextView) child;
        child = view.findViewById(R.id.import_app_setting);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.import_app_setting)");
        importSettings = (LinearLayout) child;
        child = view.findViewById(R.id.export_app_setting);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.export_app_setting)");
        exportSettings = (LinearLayout) child;
        child = view.findViewById(R.id.clone_device_setting);
        Intrinsics.checkNotNullExpressionValue(child, "view.findViewById(R.id.clone_device_setting)");
        cloneSettings = (LinearLayout) child;
        Context context = null;
        ScrollView scroll = mainScroll;
        if (scroll != null) {
            context = scroll.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "mainScroll.context");
            // One chooser serves both import and export; onClick picks the mode on each
            // showChooser call.
            this.fileChooserDialog = new FileChooserDialog(context, this);
            this.refreshSwitches();
            child = lockSettingsBlock;
            if (child == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lockSettingsBlock");
                throw null;
            }

            // All six clickable blocks share this fragment as click listener, and onClick tells
            // them apart by id.
            child.setOnClickListener(this);
            child = cryptSettingsBlock;
            if (child == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cryptSettingsBlock");
                throw null;
            }

            child.setOnClickListener(this);
            child = importSettings;
            if (child == null) {
                Intrinsics.throwUninitializedPropertyAccessException("importSettings");
                throw null;
            }

            child.setOnClickListener(this);
            child = exportSettings;
            if (child == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exportSettings");
                throw null;
            }

            child.setOnClickListener(this);
            child = cloneSettings;
            if (child == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cloneSettings");
                throw null;
            }

            child.setOnClickListener(this);
            child = lockAppBlock;
            if (child == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lockAppBlock");
                throw null;
            }

            child.setOnClickListener(this);
            SwitcherX switcher = autoSettings;
            if (switcher != null) {
                // Each switch gets its own listener that writes one preference; the lock and crypt
                // listeners also receive this fragment.
                switcher.setOnCheckedChangeListener(new UseSettingsFolderListener(view));
                switcher = deleteFileAfterInstall;
                if (switcher != null) {
                    switcher.setOnCheckedChangeListener(new DeleteTempFilesListener(view));
                    switcher = silentSettings;
                    if (switcher != null) {
                        switcher.setOnCheckedChangeListener(new SilentSetupListener(view));
                        switcher = protectSettings;
                        if (switcher != null) {
                            switcher.setOnCheckedChangeListener(new LockSettingListener(view, this));
                            switcher = protectApp;
                            if (switcher != null) {
                                switcher.setOnCheckedChangeListener(new LockAppListener(view, this));
                                switcher = this.cryptAppSetting;
                                if (switcher != null) {

                                    switcher.setOnCheckedChangeListener(new CryptSettingListener(view, this));
                                    // The superclass call is reached only when every switch field
                                    // was bound.
                                    super.onViewCreated(view, savedInstanceState);
                                    return;
                                }

                                Intrinsics.throwUninitializedPropertyAccessException("cryptAppSetting");
                                throw null;
                            }

                            Intrinsics.throwUninitializedPropertyAccessException("protectApp");
                            throw null;
                        }

                        Intrinsics.throwUninitializedPropertyAccessException("protectSettings");
                        throw null;
                    }

                    Intrinsics.throwUninitializedPropertyAccessException("silentSettings");
                    throw null;
                }

                Intrinsics.throwUninitializedPropertyAccessException("deleteFileAfterInstall");
                throw null;
            }

            Intrinsics.throwUninitializedPropertyAccessException("autoSettings");
            throw null;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mainScroll");
            throw null;
        }
    }

    // Opens the input dialog with "admin" as the stored default; mask bits 0x80..0x400 select the defaults
    public static void showAdminDialog(
            SettingsFragment fragment, String title, String key, TextView textView, boolean setPass, String[] hint,
            boolean singleField, boolean setPassFromStorage, int mask) {
        // Worked example: onClick passes 7680 (4096+2048+1024+512) for the app lock. Bit 128 is
        // clear, so showRepeat is true; bit 256 is clear, so the hints stay; bit 512 forces two
        // fields; bit 1024 turns prefilling off. 6144 (4096+2048) leaves showRepeat true and every
        // passed argument unchanged.
        boolean showRepeat = (mask & 128) == 0;

        if ((mask & 256) != 0) {
            hint = null;
        }

        if ((mask & 512) != 0) {
            singleField = false;
        }

        if ((mask & 1024) != 0) {
            setPassFromStorage = false;
        }

        // min and max are null, so admin dialogs pass no numeric bounds.
        fragment.showInputDialog(title, key, "admin", textView, setPass, showRepeat, hint, singleField, setPassFromStorage, null, null);
    }

    /**
     * Closes the current input dialog and the file chooser if they exist. A chooser not yet
     * created is skipped without throwing. showInputDialog calls this first so at most one input
     * dialog is open, and onStop calls it too.
     */
    public final void dismissDialogs() {
        if (dialog != null) {
            AlertDialog current = dialog;
            if (current != null) {
                current.dismiss();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("dialog");
                throw null;
            }
        }

        FileChooserDialog chooser = fileChooserDialog;
        if (chooser != null) {
            chooser.dismiss();
        }

    }

    /**
     * Builds one text dialog from dialog_main for the preference key. The number picker and its
     * description are always hidden, the second field and its label are hidden when singleField is
     * true, and both fields are masked when setPass is true. Any failure while building or showing
     * is only printed.
     */
    public final void showInputDialog(
            String title,
            String key,
            String defaultValue,
            TextView textView,
            boolean setPass,
            boolean showRepeat,
            String[] hint,
            boolean singleField,
            boolean setPassFromStorage,
            Integer min, Integer max) {
        try {
            // Closing any open dialog and the chooser first keeps dialog pointing at the only one
            // on screen.
            this.dismissDialogs();
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this.getContext(), R.style.DialogTheme);
            builder.setTitle(title);
            // Back presses and outside taps do not close it; only its buttons or dismissDialogs
            // do.
            builder.setCancelable(false);
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            View view = inflater.inflate(R.layout.dialog_main, (ViewGroup) null);
            Intrinsics.checkNotNullExpressionValue(
                    view, "from(context).inflate(R.layout.dialog_main, null)");
            EditText valueEt = (EditText) view.findViewById(R.id.value_et);
            EditText valueTwoEt = (EditText) view.findViewById(R.id.value_two_et);
            NumberPicker valuePicker = (NumberPicker) view.findViewById(R.id.value_picker);
            TextView descValueSelected = (TextView) view.findViewById(R.id.desc_value_selected);
            TextView nameOne = (TextView) view.findViewById(R.id.name_one);
            TextView nameTwo = (TextView) view.findViewById(R.id.name_two);
            valueEt.setTextAppearance(R.style.DialogEditStyle);
            // With setPassFromStorage true, the first field, and the second when shown, start with
            // getPreference's result for key, given defaultValue, as text.
            if (setPassFromStorage) {
                SettingsPrefs.PrefsAccessor prefs = SettingsPrefs.prefs;
                valueEt.setText(prefs.getPreference(key, view.getContext(), defaultValue).toString());
            }

            if (singleField) {
                valueTwoEt.setVisibility(View.GONE);
            } else {
                if (setPassFromStorage) {
                    SettingsPrefs.PrefsAccessor prefs = SettingsPrefs.prefs;
                    valueTwoEt.setText(prefs.getPreference(key, view.getContext(), defaultValue).toString());
                }
                valueTwoEt.setTextAppearance(R.style.DialogEditStyle);
            }

            if (singleField) {
                nameTwo.setVisibility(View.GONE);
            }

            valuePicker.setVisibility(View.GONE);
            descValueSelected.setVisibility(View.GONE);
            if (setPass) {
                // The password input type masks typed characters; without setPass both fields take
                // plain text.
                valueEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                valueTwoEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                valueEt.setInputType(InputType.TYPE_CLASS_TEXT);
                valueTwoEt.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // hint[0] labels the first field, and hint[1] is read only when two fields are shown.
            // A one-element hint therefore needs singleField true, as in the crypt and
            // settings-lock dialogs.
            if (hint != null) {
                if (!singleField) {
                    nameTwo.setText(hint[1]);
                    nameTwo.setVisibility(TextView.VISIBLE);
                }

                nameOne.setText(hint[0]);
                nameOne.setVisibility(TextView.VISIBLE);
            }

            builder.setView(view);
            // Save gets no click listener here. The views, key, bounds and target text view go to
            // SetupDialogShowListener, which is attached before show so it runs when the dialog
            // appears.
            builder.setPositiveButton(this.getResources().getString(R.string.save_str), null);
            builder.setNegativeButton(this.getResources().getString(R.string.cancel_str), new ClickAction(this, 4));
            AlertDialog created = builder.create();
            Intrinsics.checkNotNullExpressionValue(created, "builder.create()");
            // Stored before show so that dismissDialogs can close this dialog later.
            this.dialog = created;
            created.setOnShowListener(new SetupDialogShowListener(
                    this, min, max, valueEt, singleField, key, view, textView, showRepeat, valueTwoEt, valuePicker));

            created = dialog;
            if (created != null) {
                created.show();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("dialog");
                throw null;
            }
        } catch (Throwable error) {
            // Errors such as a missing id in dialog_main are printed, and the dialog simply does
            // not appear.
            error.printStackTrace();
        }

    }

    /**
     * Dispatches clicks from the six blocks bound in onViewCreated by view id; a null view or an
     * unknown id does nothing.
     */
    @Override
    public final void onClick(View v) {
        if (v != null) {
            String title;
            Intent intent;
            FileChooserDialog chooser;
            switch (v.getId()) {
                case R.id.clone_device_setting:
                    intent = new Intent(getContext(), DeviceBackupActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case R.id.crypt_setting:
                    title = this.getResources().getString(R.string.crypt_settings);
                    Intrinsics.checkNotNullExpressionValue(title, "resources.getString(R.string.crypt_settings)");
                    // One visible text field for secret_key, with no repeat, no prefill and both
                    // bounds set to 16.
                    showInputDialog(title, "secret_key", "Demo123", null, false, false, new String[]{this.getResources().getString(R.string.crypt_app_size_settings_desc)}, true, false, 16, 16);
                    break;
                case R.id.export_app_setting:
                    chooser = fileChooserDialog;
                    if (chooser != null) {
                        title = getResources().getString(R.string.export_app_settings);
                        Intrinsics.checkNotNullExpressionValue(title, "resources.getString(R.string.export_app_settings)");
                        // true opens the chooser in save mode, so the pick reaches the export
                        // branch of onFileSelected; false below leads to the import branch.
                        chooser.showChooser(title, true);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("fileChooserDialog");
                        throw null;
                    }
                    break;
                case R.id.import_app_setting:
                    chooser = fileChooserDialog;
                    if (chooser != null) {
                        title = getResources().getString(R.string.import_app_settings);
                        Intrinsics.checkNotNullExpressionValue(title, "resources.getString(R.string.import_app_settings)");
                        chooser.showChooser(title, false);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("fileChooserDialog");
                        throw null;
                    }
                    break;
                case R.id.lock_app_child_block:
                    title = getResources().getString(R.string.lock_app_settings);
                    TextView appPassword = appPasswordView;
                    if (appPassword == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("appPasswordView");
                        throw null;
                    }
                    // Two masked fields labelled password and repeat, not prefilled; mask 7680
                    // keeps these choices, as traced in showAdminDialog.
                    showAdminDialog(this, title, "lock_app_pass", appPassword, 
                        true, new String[]{this.getResources().getString(R.string.password_text), this.getResources().getString(R.string.password_repeat_text)}, false, false, 7680);
                    break;
                case R.id.settings_lock_child_block:
                    TextView passwordView = settingsLockPasswordView;
                    if (passwordView != null) {
                        // One plain field labelled code, prefilled from lock_setting_pass; mask
                        // 6144 changes none of the passed choices.
                        showAdminDialog(
                            this, getResources().getString(R.string.lock_apply_settings), "lock_setting_pass",
                                passwordView, false, new String[]{this.getResources().getString(R.string.code)},
                                true, true, 6144);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("settingsLockPasswordView");
                        throw null;
                    }
            }
        }

    }

    /**
     * The layout is inflated without attaching it to container, because the fragment manager adds
     * the returned view itself.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_main_settings, container, false);
    }

    /**
     * Closes any input dialog and the chooser when the fragment stops, so none stays shown over a
     * stopped screen.
     */
    @Override
    public final void onStop() {
        super.onStop();
        this.dismissDialogs();
    }

    // Rethrows a checked exception (such as a JSONException) without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so any Throwable is thrown as is. The RuntimeException
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
