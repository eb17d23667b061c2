/*
 * Lets the user pick an SSH key type, a size, a passphrase and rounds, then generates the key on
 * one background thread and closes the screen with a result. SshKeyGenViewModel holds the choices
 * as LiveData. Popup-menu handlers write into it, and observers registered in onCreate redraw the
 * type and size rows. The Generate menu item checks the title and asks for overwrite confirmation
 * when a key with that title exists. It then launches a main-scope coroutine that runs
 * SshKeyGenerator on the dispatcher and broadcasts a refresh on success. The progress dialog is
 * shown at launch, shown again in onStart while the job is active and dismissed in onStop; whether
 * it is showing decides if a failure closes the screen.
 */
package com.server.auditor.ssh.client.keymanager

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.textfield.TextInputLayout
import com.crystalnix.terminal.transport.ssh.keys.KeysType
import com.crystalnix.terminal.utils.logging.ExceptionLogger
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.pincode.PinCodeChecker
import com.server.auditor.ssh.client.pincode.PinScreenActivity
import com.server.auditor.ssh.client.utils.mergeissue.DialogUtils
import com.server.auditor.ssh.client.utils.PopupMenuHelper
import com.server.auditor.ssh.client.utils.TextWatcherAdapter
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.utils.ToolbarUtils
import com.server.auditor.ssh.client.widget.UnsyncedDataDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

class SshKeyGenActivity : SshBaseFragmentActivity() {

    /**
     * Parent job of coroutineScope; onDestroy cancels it, which cancels any generation coroutine
     * still waiting for its result.
     */
    private val coroutineJob = SupervisorJob()

    private lateinit var sshKeyGenViewModel: SshKeyGenViewModel
    private lateinit var popupMenuHelper: PopupMenuHelper
    private lateinit var progressDialog: ProgressDialog

    // Holds the current key generation job if active
    private var keyGenJob: Job? = null

    // Single background thread on which keys are generated
    private val dispatcher =
        Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    /**
     * Runs on the main dispatcher, so dialog, result and toast steps touch views on the UI thread;
     * only the generator call moves to the dispatcher.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + coroutineJob)

    /**
     * Invoked by the keyType observer from onCreate, so every write to keyType, including the
     * ED25519 default, redraws the type-dependent rows.
     */
    private val onKeyTypeChanged = { keyType: KeysType ->
        updateKeyTypeUi(keyType)
    }

    /**
     * Invoked by the keySize observer, so a size from either a size popup or a type change reaches
     * the label.
     */
    private val onKeySizeChanged = { keySize: Int? ->
        findViewById<TextView>(R.id.ssh_key_size_value).setText(keySize.toString())
    }

    private val onRsaSizeClick = {
        showRsaKeySizeMenu()
    }

    private val onDsaSizeClick = {
        showDsaKeySizeMenu()
    }

    private val onEcdsaSizeClick = {
        showEcdsaKeySizeMenu()
    }

    /**
     * Unknown item ids leave the size unchanged; returning true marks the click as consumed.
     */
    private val onRsaKeySizeSelected = { menuItem: MenuItem ->
        when (menuItem.itemId) {
            R.id.rsa_key_size_1024 -> sshKeyGenViewModel.keySize.value = 1024
            R.id.rsa_key_size_2048 -> sshKeyGenViewModel.keySize.value = 2048
            R.id.rsa_key_size_4096 -> sshKeyGenViewModel.keySize.value = 4096
        }
        true
    }

    /**
     * Not cancelable by back press or outside touch, so the dialog stays up until
     * launchKeyGeneration or onStop removes it; calling this also shows it.
     */
    private fun configureProgressDialog() {
        progressDialog.setTitle(resources.getString(R.string.title_progressdialog_key_gen))
        progressDialog.setMessage(resources.getString(R.string.progressdialog_key_gen))
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()
    }

    /**
     * Blocks a second launch while keyGenJob is active; otherwise generateKey replaces keyGenJob
     * with a new job.
     */
    private fun startKeyGeneration() {
        if (isKeyGenRunning()) {
            Toast.makeText(this, getString(R.string.toast_alreay_generate), Toast.LENGTH_LONG).show()
        } else {
            generateKey()
        }
    }

    /**
     * Confirms an overwrite: a title that already exists still goes through the running-job guard.
     */
    private val onOverwriteConfirmed = { _: DialogInterface, _: Int ->
        startKeyGeneration()
    }

    /**
     * First resets the shared rows (size row visible, rounds hidden) so nothing left from the
     * previous type stays on screen; then each branch sets its own click target.
     */
    private fun updateKeyTypeUi(keyType: KeysType) {
        findViewById<RelativeLayout>(R.id.ssh_key_size_layout).visibility = View.VISIBLE
        findViewById<TextInputLayout>(R.id.ed_keygen_rounds_layout).visibility = View.GONE
        findViewById<TextView>(R.id.ssh_key_type_value).setText(keyType.toString())

        when (keyType) {
            KeysType.RSA -> findViewById<RelativeLayout>(R.id.ssh_key_size_layout).setOnClickListener { onRsaSizeClick() }
            KeysType.DSA -> findViewById<RelativeLayout>(R.id.ssh_key_size_layout).setOnClickListener { onDsaSizeClick() }
            // ED25519 has no size menu, and rounds show only when a passphrase is typed, matching
            // the rule in the passphrase watcher.
            KeysType.ED25519 -> {
                findViewById<RelativeLayout>(R.id.ssh_key_size_layout).setOnClickListener(null)
                findViewById<RelativeLayout>(R.id.ssh_key_size_layout).visibility = View.GONE
                (findViewById<TextInputLayout>(R.id.ed_keygen_rounds_layout)).visibility = if (TextUtils.isEmpty((findViewById<MaterialEditText>(R.id.generate_passphrase)).text)) View.GONE else View.VISIBLE
            }
            KeysType.ECDSA -> findViewById<RelativeLayout>(R.id.ssh_key_size_layout).setOnClickListener { onEcdsaSizeClick() }
            else -> ExceptionLogger.logException(IllegalArgumentException("Key type has unexpected value"))
        }
        findViewById<TextView>(R.id.ssh_key_size_value).setText(sshKeyGenViewModel.keySize.toString())
    }

    /**
     * Each type also sets a default size, e.g. choosing ECDSA writes ECDSA then 521. With the
     * observers active, keyType is written before keySize, so the size observer runs last and its
     * label wins.
     */
    private val onKeyTypeSelected = { menuItem: MenuItem ->
        when (menuItem.itemId) {
            R.id.dsa_key_type -> {
                sshKeyGenViewModel.keyType.value = KeysType.DSA
                sshKeyGenViewModel.keySize.value = 4096
            }
            R.id.ecdsa_key_type -> {
                sshKeyGenViewModel.keyType.value = KeysType.ECDSA
                sshKeyGenViewModel.keySize.value = 521
            }
            R.id.ed25519_key_type -> {
                sshKeyGenViewModel.keyType.value = KeysType.ED25519
                sshKeyGenViewModel.keySize.value = 256
            }
            R.id.rsa_key_type -> {
                sshKeyGenViewModel.keyType.value = KeysType.RSA
                sshKeyGenViewModel.keySize.value = 4096
            }
        }
        true
    }

    /**
     * The popup is anchored to the size label; the chosen item goes to onDsaKeySizeSelected.
     */
    private fun showDsaKeySizeMenu() {
        popupMenuHelper.show(
            R.menu.dsa_key_size_popup_menu,
            findViewById<TextView>(R.id.ssh_key_size_label),
            onDsaKeySizeSelected
        )
    }

    private val onDsaKeySizeSelected = { menuItem: MenuItem ->
        when (menuItem.itemId) {
            R.id.dsa_key_size_1024 -> sshKeyGenViewModel.keySize.value = 1024
            R.id.dsa_key_size_2048 -> sshKeyGenViewModel.keySize.value = 2048
            R.id.dsa_key_size_4096 -> sshKeyGenViewModel.keySize.value = 4096
        }
        true
    }

    /**
     * Shown only when the type is ECDSA, via the click listener set in updateKeyTypeUi.
     */
    private fun showEcdsaKeySizeMenu() {
        popupMenuHelper.show(
            R.menu.ecdsa_key_size_popup_menu,
            findViewById<TextView>(R.id.ssh_key_size_label),
            onEcdsaKeySizeSelected
        )
    }

    /**
     * Offers only 256, 384 or 521; other ids leave the size unchanged.
     */
    private val onEcdsaKeySizeSelected = { menuItem: MenuItem ->
        when (menuItem.itemId) {
            R.id.ecdsa_key_size_256 -> sshKeyGenViewModel.keySize.value = 256
            R.id.ecdsa_key_size_384 -> sshKeyGenViewModel.keySize.value =  384
            R.id.ecdsa_key_size_521 -> sshKeyGenViewModel.keySize.value = 521
        }
        true
    }

    /**
     * Obtained through ViewModelProvider, so the choices survive a configuration change of the
     * activity. Defaults are ED25519, 256 and 100 rounds. passphrase is a plain field and is
     * written only in generateKey.
     */
    class SshKeyGenViewModel: ViewModel() {
        var keyType: MutableLiveData<KeysType> = MutableLiveData()
        var keySize: MutableLiveData<Int> = MutableLiveData()

        var rounds: MutableLiveData<Int> = MutableLiveData()

        var passphrase: String? = null

        init {
            keyType.value = KeysType.ED25519
            keySize.value = 256
            rounds.value = 100
        }
    }

    /**
     * Reads the passphrase, title and checkbox at press time. The fallbacks 4096, RSA and 100
     * apply only when the matching LiveData holds null.
     */
    private fun generateKey() {
        sshKeyGenViewModel.passphrase = (findViewById<MaterialEditText>(R.id.generate_passphrase)).text.toString()
        val title = (findViewById<MaterialEditText>(R.id.title_gen_key)).text.toString()
        val savePassphrase = (findViewById<CheckBox>(R.id.check_box_save_passphrase)).isChecked

        keyGenJob = launchKeyGeneration(
            title,
            sshKeyGenViewModel.passphrase,
            sshKeyGenViewModel.keySize.value ?: 4096,
            sshKeyGenViewModel.keyType.value ?: KeysType.RSA,
            sshKeyGenViewModel.rounds.value ?: 100,
            savePassphrase
        )
    }

    /**
     * Returns the launched Job, which generateKey stores so that isKeyGenRunning and onStart can
     * see it.
     */
    private fun launchKeyGeneration(
        title: String,
        passphrase: String?,
        keySize: Int,
        keyType: KeysType,
        rounds: Int,
        savePassphrase: Boolean
    ) = coroutineScope.launch {
        // The dialog is shown before the work starts and stays up until the result arrives.
        // Whether it is still showing decides below whether a failure may close this screen.
        configureProgressDialog()
        // Suspends the main coroutine while the generator runs on the single executor thread; the
        // Boolean it returns picks the branch below.
        val result = withContext(dispatcher) {
            SshKeyGenerator(title, passphrase, keySize, keyType, rounds, savePassphrase).generate()
        }
        if (result) {
            // The dialog is closed only if still showing; the result is set and the screen
            // closed either way.
            if (canShowKeyGenResult()) {
                progressDialog.cancel()
            }
            setResult(Activity.RESULT_OK)
            finish()

            // Sent after finish(), which only schedules the close, so the broadcast still goes out
            // from this coroutine.
            val intent = Intent("com.crystalnix.gloria.SA_REFRESH_SSH_KEYS")
            LocalBroadcastManager.getInstance(this@SshKeyGenActivity).sendBroadcast(intent)
        } else {
            // On failure the screen is closed with RESULT_CANCELED only while the dialog is
            // showing. If onStop already dismissed it, the screen stays open, and the toast is
            // shown in both cases.
            if (canShowKeyGenResult()) {
                progressDialog.cancel()
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            Toast.makeText(this@SshKeyGenActivity, R.string.key_generation_has_been_failed, Toast.LENGTH_LONG).show()
        }
    }

    private fun showRsaKeySizeMenu() {
        popupMenuHelper.show(
            R.menu.rsa_key_size_popup_menu,
            findViewById<TextView>(R.id.ssh_key_size_label),
            onRsaKeySizeSelected
        )
    }

    private fun showKeyTypeMenu() {
        popupMenuHelper.show(
            R.menu.key_type_popup_menu,
            findViewById<TextView>(R.id.ssh_key_type_label),
            onKeyTypeSelected
        )
    }

    /**
     * Tied to dialog visibility, which onStop clears, so this is false once the user has left the
     * screen during generation.
     */
    private fun canShowKeyGenResult() = isProgressDialogShowing()

    /**
     * False when no job was ever launched, and false once the job has completed or been cancelled.
     */
    private fun isKeyGenRunning(): Boolean =
        keyGenJob?.isActive ?: false

    private fun isProgressDialogShowing(): Boolean =
        progressDialog.isShowing

    /**
     * Passed to the key-exists dialog; whichever button the dialog attaches it to starts
     * generation through onOverwriteConfirmed.
     */
    private fun createCancelListener(): DialogInterface.OnClickListener =
        DialogInterface.OnClickListener { dialog, which -> onOverwriteConfirmed(dialog, which) }

    /**
     * Revealing the passphrase needs PIN confirmation when a PIN is set. In that case the toggle
     * is reset to unchecked and PinScreenActivity is started with request code 100;
     * onActivityResult checks it again on success. Without a PIN it is revealed at once. A
     * lockType of 0 picks blue drawables and any other value picks green.
     */
    private fun onPassLockToggled(isPinSet: Boolean, toggleButton: ToggleButton) {
        if (toggleButton.isChecked) {
            if (isPinSet) {
                val verifyPasswordIntent = Intent(this, PinScreenActivity::class.java)
                verifyPasswordIntent.action = "pin_screen_action_confirm_4"
                toggleButton.isChecked = false
                startActivityForResult(verifyPasswordIntent, 100)
            } else {
                if (AppSettings.getInstance().lockType == 0) {
                    findViewById<ToggleButton>(R.id.pass_lock_button).setBackgroundResource(R.drawable.btn_pass_unlock_blue)
                } else {
                    findViewById<ToggleButton>(R.id.pass_lock_button).setBackgroundResource(R.drawable.btn_pass_unlock_green)
                }
                (findViewById<MaterialEditText>(R.id.generate_passphrase)).transformationMethod = null
            }
        } else {
            if (AppSettings.getInstance().lockType == 0) {
                findViewById<ToggleButton>(R.id.pass_lock_button).setBackgroundResource(R.drawable.btn_pass_lock_blue)
            } else {
                findViewById<ToggleButton>(R.id.pass_lock_button).setBackgroundResource(R.drawable.btn_pass_lock_green)
            }
            (findViewById<MaterialEditText>(R.id.generate_passphrase)).transformationMethod = PasswordTransformationMethod()
        }
    }

    /**
     * The comparison breaks the loop between the rounds observer and the rounds watcher: setText
     * fires the watcher, which writes rounds, which fires this observer again.
     */
    private fun updateRoundsText(integer: Int?) {
        val roundsString = integer.toString()
        if ((findViewById<MaterialEditText>(R.id.ed_keygen_rounds_text)).text.toString() != roundsString) {
            (findViewById<MaterialEditText>(R.id.ed_keygen_rounds_text)).setText(roundsString)
        }
    }

    /**
     * Registers the passphrase, lock-toggle and rounds listeners. It needs sshKeyGenViewModel
     * already assigned, because the watchers and observer read it.
     */
    private fun setupViews() {
        (findViewById<MaterialEditText>(R.id.generate_passphrase)).addTextChangedListener(
            object : TextWatcherAdapter() {
                override fun afterTextChanged(editable: Editable?) {
                    // An empty passphrase disables the save-passphrase checkbox and hides the
                    // rounds field.
                    val isEnabled = !TextUtils.isEmpty(editable)
                    (findViewById<CheckBox>(R.id.check_box_save_passphrase)).isEnabled = isEnabled
                    (findViewById<TextInputLayout>(R.id.ed_keygen_rounds_layout)).visibility = if (isEnabled && sshKeyGenViewModel.keyType.value == KeysType.ED25519) View.VISIBLE else View.GONE
                }
            }
        )

        val pinCodeChecker = PinCodeChecker()
        val keyValueStorage = AppSettings.getInstance().keyValueStorage
        // Computed once here and captured by the toggle listener below.
        val isPinSet = pinCodeChecker.isPinSet(keyValueStorage)

        findViewById<ToggleButton>(R.id.pass_lock_button).setOnClickListener { onPassLockToggled(isPinSet, it as ToggleButton) }

        (findViewById<MaterialEditText>(R.id.ed_keygen_rounds_text)).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Only non-empty, all-digit text is accepted, so "" or "12a" leaves rounds
                    // unchanged. toIntOrNull gives null for values past Int range, such as
                    // "99999999999", and those are ignored too.
                    if (s != null && TextUtils.isDigitsOnly(s) && s.isNotEmpty()) {
                        val roundsValue = s.toString().toIntOrNull()
                        // Skips writing an unchanged value, so the observer is not triggered again
                        // for the same number.
                        if (roundsValue != null && (sshKeyGenViewModel.rounds.value == null || sshKeyGenViewModel.rounds.value != roundsValue)) {
                            sshKeyGenViewModel.rounds.value = roundsValue
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            }
        )

        // The observer also fills the field with the initial 100 once the activity starts.
        sshKeyGenViewModel.rounds.observe(this) { integer ->
            updateRoundsText(integer)
        }
    }

    /**
     * The title is required; the error on the layout is set or cleared to match, and a false
     * return stops the Generate action.
     */
    private fun validateTitle(): Boolean {
        return if (!(findViewById<MaterialEditText>(R.id.title_gen_key)).text.isNullOrEmpty()) {
            (findViewById<TextInputLayout>(R.id.title_gen_key_layout)).error = null
            true
        } else {
            (findViewById<TextInputLayout>(R.id.title_gen_key_layout)).error = getString(R.string.required_field)
            false
        }
    }

    /**
     * Dims the save icon to the 50 alpha resource while the title is empty; this is display only,
     * because validateTitle does the real check.
     */
    private fun updateSaveIconAlpha(item: MenuItem) {
        if (!TextUtils.isEmpty((findViewById<MaterialEditText>(R.id.title_gen_key)).text)) {
            item.icon.alpha = resources.getInteger(R.integer.save_item_alpha_100)
        } else {
            item.icon.alpha = resources.getInteger(R.integer.save_item_alpha_50)
        }
    }

    /**
     * Sets the alpha once now, then again on every title edit.
     */
    private fun addTitleWatcher(item: MenuItem) {
        updateSaveIconAlpha(item)
        (findViewById<MaterialEditText>(R.id.title_gen_key)).addTextChangedListener(
            object : TextWatcherAdapter() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updateSaveIconAlpha(item)
                }
            }
        )
    }

    /**
     * popupMenuHelper is created here, before any row can be clicked, because every show-menu
     * function uses it.
     */
    private fun setupKeyTypeMenu() {
        popupMenuHelper = PopupMenuHelper(this)
        findViewById<RelativeLayout>(R.id.ssh_key_type_layout).setOnClickListener { showKeyTypeMenu() }
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(R.string.key_generator)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        ToolbarUtils.tintToolbar(toolbar, ThemeUtils.resolveColorAttr(this, R.attr.toolbarElementColor))
    }

    /**
     * Order matters: the ViewModel must exist before setupViews and the observers use it.
     * progressDialog is created before the observers and menus can trigger generation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays when the
        // setting is on.
        if (AppSettings.getInstance().isSecureWindow()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        setContentLayout(R.layout.ssh_key_gen_layout)

        sshKeyGenViewModel = ViewModelProvider(this).get(SshKeyGenViewModel::class.java)

        setupToolbar()
        setupViews()
        setupKeyTypeMenu()

        // The save-passphrase checkbox starts unchecked each time the activity is created.
        progressDialog = ProgressDialog(this)
        (findViewById<CheckBox>(R.id.check_box_save_passphrase)).isChecked = false

        sshKeyGenViewModel.keyType.observe(this) { keyType ->
            onKeyTypeChanged(keyType)
        }

        sshKeyGenViewModel.keySize.observe(this) { keySize ->
            onKeySizeChanged(keySize)
        }
    }

    /**
     * The optional unsynced menu is inflated first, so the last item always comes from
     * generate_key_menu; index size - 1 picks it for the title watcher.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val settings = AppSettings.getInstance()
        if (settings.hasUnsyncedData()) {
            menuInflater.inflate(R.menu.unsynced_menu, menu)
        }
        menuInflater.inflate(R.menu.generate_key_menu, menu)
        addTitleWatcher(menu!!.getItem(menu.size() - 1))
        ThemeUtils.tintMenuIcons(menu, false)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.generate -> {
                if (validateTitle()) {
                    val sshKeyDBAdapter = AppDependencies.getInstance().getSshKeyDbAdapter()
                    // Existence is checked by title text; a match asks for confirmation before
                    // generating.
                    if (sshKeyDBAdapter.isSshKeyExists((findViewById<MaterialEditText>(R.id.title_gen_key)).text.toString())) {
                        DialogUtils.showKeyExistsDialog(this, createCancelListener())
                    } else {
                        startKeyGeneration()
                    }
                }
                true
            }

            R.id.unsynced_data -> {
                // Opening the dialog swaps the icon to the attention drawable at 50 alpha.
                UnsyncedDataDialog(this, String.format(getString(R.string.unsynced_title), "key"), item).show()
                item.setIcon(R.drawable.ic_unsynced_attention)
                item.icon.alpha = resources.getInteger(R.integer.save_item_alpha_50)
                true
            }

            else -> {
                // Other items, such as home-as-up, go to the base activity.
                super.onOptionsItemSelected(item)
            }
        }

    /**
     * Request code 100 matches the PIN check launched in onPassLockToggled; on success the toggle
     * is checked and the passphrase shown in plain text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            findViewById<ToggleButton>(R.id.pass_lock_button).isChecked = true
            if (AppSettings.getInstance().lockType == 0) {
                findViewById<ToggleButton>(R.id.pass_lock_button).setBackgroundResource(R.drawable.btn_pass_unlock_blue)
            } else {
                findViewById<ToggleButton>(R.id.pass_lock_button).setBackgroundResource(R.drawable.btn_pass_unlock_green)
            }
            (findViewById<MaterialEditText>(R.id.generate_passphrase)).transformationMethod = null
        }
    }

    /**
     * Shows the dialog again after onStop dismissed it, while generation is still running.
     */
    override fun onStart() {
        super.onStart()
        if (isKeyGenRunning()) {
            progressDialog.show()
        }
    }

    /**
     * Dismissing here makes canShowKeyGenResult false while the screen is not visible.
     */
    override fun onStop() {
        super.onStop()
        if (progressDialog.isShowing)
            progressDialog.dismiss()
    }

    /**
     * Cancels the scope before closing the executor, so no coroutine is left waiting on the thread
     * that is being shut down.
     */
    override fun onDestroy() {
        coroutineJob.cancel()
        dispatcher.close()
        super.onDestroy()
    }

    companion object
}
