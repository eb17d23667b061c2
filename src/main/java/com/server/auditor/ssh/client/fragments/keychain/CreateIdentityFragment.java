/*
 * Lets the user edit one identity (username, password, optional SSH key and title) in a form and
 * sends it through the identity API adapter. The caller should call setIdentityData before the
 * view is built, so onCreateView can fill the title and editor from that identity. A localId above
 * zero marks an existing row: it switches the screen title, makes buildModel copy the stored
 * server id, update time and shared flag, and makes saveIdentity use putItem instead of postItem.
 * onSave runs the owner check, editor validation and a duplicate check in that order, then saves
 * at once or after the user confirms. A toggle reveals the password, passing through the PIN
 * screen first when a PIN is set.
 */
package com.server.auditor.ssh.client.fragments.keychain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.fragments.common.settings.BaseEditorFragment;
import com.server.auditor.ssh.client.interfaces.ConnectionStateListener;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.pincode.PinCodeChecker;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.SharingAnalyticsUtils;
import com.server.auditor.ssh.client.utils.TextWatcherAdapter;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.mergeissue.DialogUtils;
import com.server.auditor.ssh.client.widget.UnsyncedDataDialog;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

public class CreateIdentityFragment extends BaseEditorFragment implements ConnectionStateListener {

    /**
     * Starts as an empty Identity so setTitleText and the shared check in onSave have an object
     * even when setIdentityData is never called.
     */
    private Identity identity = new Identity();

    /**
     * -1 means a new identity; getTitleResId, buildModel and saveIdentity treat any value above
     * zero as the local database id of an existing row, so 0 also counts as new.
     */
    private long localId = -1L;

    private IdentityEditorLayout identityEditorLayout;

    private EditText titleEditText;
    private ToggleButton passLockButton;
    private MaterialEditText passwordEditText;

    /**
     * Returns true and shows the exists dialog when the adapter finds an equal identity among
     * non-deleted rows; the dialog's positive button then runs positiveListener, so the caller
     * must not save directly. Returns false with no dialog otherwise.
     */
    private boolean checkDuplicateAndConfirm(IdentityDBModel modelToSave,
                                             DialogInterface.OnClickListener positiveListener) {
        IdentityDBAdapter identityDbAdapter = AppDependencies.getInstance().getIdentityDbAdapter();
        boolean isRepeat = identityDbAdapter.checkOnRepeatInNotDeletedItems(modelToSave);
        if (isRepeat) {
            DialogUtils.showItemExistsDialog(getActivity(), positiveListener);
        }
        return isRepeat;
    }

    /**
     * The steps run in this order: send to the server adapter, record the sharing event for shared
     * items, pop this editor off the back stack, start a full sync, then post IdentitySavedEvent
     * built from the saved model.
     */
    private void saveIdentity(IdentityDBModel modelToSave) {
        // An existing row (localId above zero) is updated with putItem; a new one is created with
        // postItem.
        if (localId > 0) {
            AppDependencies.getInstance().getIdentityApiAdapter().putItem(modelToSave);
        } else {
            AppDependencies.getInstance().getIdentityApiAdapter().postItem(modelToSave);
        }
        if (modelToSave.isShared()) {
            SharingAnalyticsUtils.INSTANCE.onSharedIdentitySaved(modelToSave.getIdInDatabase());
        }
        getParentFragmentManager().popBackStack();
        AppDependencies.getInstance().getSyncServiceHelper().startFullSync();
        EventBus.getInstance().post(new IdentitySavedEvent(modelToSave.convertToIdentity()));
    }

    /**
     * Binds the model built in onSave to the duplicate dialog's confirm button, so confirming
     * saves exactly that model without reading the form again.
     */
    private DialogInterface.OnClickListener createSaveListener(final IdentityDBModel identityDBModel) {
        return (dialogInterface, i) -> onSaveConfirmed(identityDBModel, dialogInterface, i);
    }

    private void onSaveConfirmed(IdentityDBModel identityDBModel, DialogInterface dialogInterface, int i) {
        saveIdentity(identityDBModel);
    }

    @Override
    public int getTitleResId() {
        if (localId > 0)
            return R.string.edit_ssh_identity;

        return R.string.create_new_identity;
    }

    @Override
    public boolean canSubmit() {
        // Submitting is allowed while the editor layout reports content.
        return !identityEditorLayout.isEmpty();
    }

    @Override
    public void addUsernameWatcher() {
        // Each keystroke in the username field invalidates the options menu so it is rebuilt and
        // can reflect the new text.
        identityEditorLayout.getUsernameEditText().addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                requireActivity().invalidateOptionsMenu();
            }
        });
    }

    @Override
    protected void onSave() {
        // Only a team owner may change a shared identity; anyone else gets an alert and nothing is
        // validated or saved.
        if (identity.isShared() && !AppSettings.getInstance().isTeamOwner()) {
            new AlertDialog.Builder(getActivity())
                .setMessage(R.string.alert_edit_only_owner)
                .setPositiveButton(android.R.string.ok, null)
                .show();
            return;
        }

        if (!identityEditorLayout.validate()) {
            return;
        }
        IdentityDBModel identityDBModel = buildModel();
        DialogInterface.OnClickListener positiveListener = createSaveListener(identityDBModel);
        // When a duplicate exists, saving waits for the dialog's positive button through
        // positiveListener; otherwise it happens right away.
        boolean isRepeat = checkDuplicateAndConfirm(identityDBModel, positiveListener);
        if (!isRepeat) {
            saveIdentity(identityDBModel);
        }
    }

    /**
     * Builds the model from the editor's username and password and the trimmed title, attaches the
     * chosen SSH key's database id when a key is set, and for an existing row copies server id,
     * update time, local id and shared flag so the save targets the same record. It also hides the
     * soft keyboard, so it needs an attached activity.
     */
    public IdentityDBModel buildModel() {
        IdentityDBModel identityDBModel = new IdentityDBModel(identityEditorLayout.getUsername(),
            identityEditorLayout.getPassword(),
            getTitleText(),
            false);

        if (identityEditorLayout.getIdentity().getSshKey() != null) {
            identityDBModel.setSshKeyId(identityEditorLayout.getIdentity().getSshKey().getIdInDatabase());
        }
        if (localId > 0) {
            // Assumes a row with this local id exists; its stored values, not the form, supply the
            // server-side fields.
            SyncableModel item = AppDependencies.getInstance().getIdentityDbAdapter().getItemByLocalId(localId);
            identityDBModel.setIdOnServer(item.getIdOnServer());
            identityDBModel.setUpdatedAtTime(item.getUpdatedAtTime());
            identityDBModel.setIdInDatabase(localId);
            identityDBModel.setShared(item.isShared());
        }

        // Hides the keyboard using the title field's window token before the dialog or the
        // back-stack pop that follows.
        InputMethodManager in = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(titleEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        identityDBModel.setVisible(true);

        return identityDBModel;
    }

    /**
     * Returns the title field's text with surrounding spaces removed, or an empty string when the
     * field has no text; for example "  prod  " gives "prod".
     */
    public String getTitleText() {
        String text = "";
        Editable title = titleEditText.getText();
        if (title != null) {
            text = title.toString().trim();
        }
        return text;
    }

    /**
     * Call before onCreateView: the id and identity set here are what onCreateView uses to prefill
     * the form, and the id decides between edit and create.
     */
    public void setIdentityData(long identityId, Identity identity) {
        this.localId = identityId;
        this.identity = identity;
    }

    /**
     * A null title becomes an empty string, and other titles are trimmed; the result goes both
     * into the identity and into the title field, so the field must already exist.
     */
    public void setTitleText(String title) {
        if (title != null) {
            title = title.trim();
        } else {
            title = "";
        }
        identity.setTitle(title);
        titleEditText.setText(title);
    }

    /**
     * When the toggle is checked with a PIN set, it is unchecked again and the PIN screen starts
     * with request code 100, and onActivityResult does the reveal. When there is no PIN, the
     * password is shown at once. Unchecking restores the lock icon and masking.
     */
    private final View.OnClickListener passLockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (passLockButton.isChecked()) {
                // Revealing the password requires the PIN code when one is set.
                if (new PinCodeChecker().isPinSet(AppSettings.getInstance().getKeyValueStorage())) {
                    Intent intent = new Intent(getActivity(),
                            PinScreenActivity.class);
                    intent.setAction("pin_screen_action_confirm_4");
                    ((ToggleButton) v).setChecked(false);
                    startActivityForResult(intent, 100);
                } else {
                    // Color scheme 0 uses the blue drawables; any other value uses the green ones.
                    if (AppSettings.getInstance().getColorScheme() == 0) {
                        passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                    } else {
                        passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_green);
                    }
                    // A null transformation method displays the password as plain text.
                    passwordEditText.setTransformationMethod(null);
                }
            } else {
                if (AppSettings.getInstance().getColorScheme() == 0) {
                    passLockButton.setBackgroundResource(R.drawable.btn_pass_lock_blue);
                } else {
                    passLockButton.setBackgroundResource(R.drawable.btn_pass_lock_green);
                }
                passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 100 reveals the password; a cancelled PIN screen
        // leaves the toggle off and the text masked.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            passLockButton.setChecked(true);
            if (AppSettings.getInstance().getColorScheme() == 0) {
                passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
            } else {
                passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_green);
            }
            passwordEditText.setTransformationMethod(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       final Activity activity = getActivity();
       // Sets FLAG_SECURE on the host window while screen security is enabled; onDestroy clears it
       // again.
       if (activity != null && AppSettings.getInstance().isScreenSecurityEnabled()) {
           activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                   WindowManager.LayoutParams.FLAG_SECURE);
       }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The unsynced-data item is added only while the app reports unsynced data;
        // onOptionsItemSelected handles its clicks.
        if (AppSettings.getInstance().hasUnsyncedData()) {
            inflater.inflate(R.menu.unsynced_menu, menu);
        }
        ThemeUtils.applyMenuStyle(menu, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.create_identity, container, false);
        titleEditText = rootView.findViewById(R.id.title_edit_text);
        identityEditorLayout = rootView.findViewById(R.id.identity_editor_layout);
        // Sets up the editor with the parent fragment manager, the same manager saveIdentity later
        // pops.
        identityEditorLayout.setup(getParentFragmentManager(), null);
        identityEditorLayout.setStandaloneMode(true);

        this.passLockButton = identityEditorLayout.findViewById(R.id.pass_lock_button);
        this.passLockButton.setOnClickListener(passLockClickListener);

        passwordEditText = identityEditorLayout.findViewById(R.id.password_edit_text);
        // Fills the form from the identity given to setIdentityData; setTitleText also writes the
        // trimmed title back into that identity.
        if (identity != null) {
            setTitleText(identity.getTitle());
            identityEditorLayout.setIdentity(identity);
        }
        return wrapContentView(rootView);
    }

    @Override
    public void onDestroy() {
        final Activity activity = getActivity();
        if (null != activity) {
            // Removes the secure flag from the host window so it does not stay on after this
            // editor is destroyed.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item except the unsynced-data entry goes to the base class.
        if (item.getItemId() != R.id.unsynced_data) {
            return super.onOptionsItemSelected(item);
        }
        // Fills the dialog title format with the literal word "identity".
        String title = String.format(getString(R.string.unsynced_title),
            "identity");
        new UnsyncedDataDialog(requireActivity(), title, item).show();
        // After the dialog opens, the menu icon changes to the attention variant at the alpha
        // given by the save_item_alpha_50 resource.
        item.setIcon(R.drawable.ic_unsynced_attention);
        item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
        return true;
    }
}
