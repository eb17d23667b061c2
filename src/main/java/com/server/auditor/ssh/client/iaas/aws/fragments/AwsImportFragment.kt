/*
 * Builds the screen where a user enters cloud storage access keys, an optional region and an
 * optional bucket name, then checks them against S3 before moving on. Typed values flow through
 * text watchers into a view model that is shared with the activity, and observers write them back
 * to the fields. The view-buckets button starts connectToS3. It checks the credentials on a single
 * background thread and then switches to the main thread for every UI step. With no bucket name it
 * opens the bucket list fragment; with a bucket name it hands a ready connection to the selection
 * callback.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.Bucket
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.cloud.aws.InfoDialog
import com.server.auditor.ssh.client.fragments.base.BaseConnectionFragment
import com.server.auditor.ssh.client.fragments.hostngroups.buckets.BucketSelectionCallbacks
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment
import com.server.auditor.ssh.client.utils.TextWatcherAdapter
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.widget.validation.FieldValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

class AwsImportFragment : BaseConnectionFragment() {
    /**
     * A SupervisorJob keeps one failed connection attempt from cancelling the others; onDestroy
     * cancels it so pending attempts stop with the fragment.
     */
    private val job = SupervisorJob()
    // AWS requests run on a single background thread
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    /**
     * Coroutines launched here run network calls off the main thread, so connectToS3 has to use
     * withContext(Main) before it touches any view.
     */
    private val scope = CoroutineScope(dispatcher + job)

    /**
     * The view model is scoped to the activity, so the typed keys, region and bucket outlive this
     * fragment and are still there after it is replaced by the bucket list.
     */
    private lateinit var awsCredentialsViewModel: AwsCredentialsViewModel
    private lateinit var accessKeyValidationManager: FieldValidator
    private lateinit var secretTokenValidationManager: FieldValidator

    /**
     * Set only through newInstance and never written to the arguments Bundle, so an instance made
     * by the no-argument constructor holds null here and the callback?. calls below do nothing.
     */
    private var callback: BucketSelectionCallbacks.BucketSelectionListener? = null

    companion object Factory {
        fun newInstance(callback: BucketSelectionCallbacks.BucketSelectionListener?): AwsImportFragment {
            return AwsImportFragment().apply {
                this.callback = callback
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let { activity ->
            awsCredentialsViewModel =
                ViewModelProvider(activity).get(AwsCredentialsViewModel::class.java)
        }
        // The forget-credentials menu is offered only when stored values exist
        val keyValueStorage = AppSettings.getInstance().getKeyValueStorage()
        // An empty byte array is the default, so a key that was never stored reads as empty, not
        // null.
        val firstStoredCredential =
            keyValueStorage.read(AwsCredentialsViewModel.EC2_ACCESS_KEY_ID, byteArrayOf())
        val secondStoredCredential =
            keyValueStorage.read(AwsCredentialsViewModel.EC2_SECRET_KEY, byteArrayOf())
        // The menu appears if either stored value is non-empty; for example, a stored access key
        // with no secret still shows it.
        setHasOptionsMenu(firstStoredCredential.isNotEmpty() || secondStoredCredential.isNotEmpty())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return wrapContentView(inflater.inflate(R.layout.aws_import_layout, container, false))
    }

    /**
     * By this point onViewCreated has already run, so the view!! calls inside setupActionViews
     * find an inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupActionViews()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.aws_import_menu, menu)
    }

    /**
     * Returning false for other items lets the hosting activity or other fragments handle them.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.forget_aws_credentials) {
            onForgetCredentialsClicked(item)
            return true
        }

        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<LinearLayout>(R.id.regionLayout).setOnClickListener { onRegionClick() }
        // The fields are filled before the text watchers are attached, so this first fill does not
        // write back into the LiveData.
        view.findViewById<MaterialEditText>(R.id.editForAccessKey).setText(awsCredentialsViewModel.accessKeyLiveData.value)
        view.findViewById<MaterialEditText>(R.id.editForSecretKey).setText(awsCredentialsViewModel.secretKeyLiveData.value)
        view.findViewById<MaterialEditText>(R.id.specific_bucket_name).setText(awsCredentialsViewModel.specificBucketLiveData.value)
        view.findViewById<MaterialEditText>(R.id.editForAccessKey)
            .addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    super.afterTextChanged(s)
                    // Any edit clears the error that a failed connect left on this field.
                    view.findViewById<MaterialEditText>(R.id.editForAccessKey).error = null
                    awsCredentialsViewModel.accessKeyLiveData.value = s.toString()
                }
            })
        view.findViewById<MaterialEditText>(R.id.editForSecretKey)
            .addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    super.afterTextChanged(s)
                    view.findViewById<MaterialEditText>(R.id.editForSecretKey).error = null
                    awsCredentialsViewModel.secretKeyLiveData.value = s.toString()
                }
            })
        view.findViewById<MaterialEditText>(R.id.specific_bucket_name)
            .addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    super.afterTextChanged(s)
                    view.findViewById<MaterialEditText>(R.id.specific_bucket_name).error = null
                    awsCredentialsViewModel.specificBucketLiveData.value = s.toString()
                }
            })
        accessKeyValidationManager = FieldValidator(view.findViewById<MaterialEditText>(R.id.editForAccessKey))
        secretTokenValidationManager = FieldValidator(view.findViewById<MaterialEditText>(R.id.editForSecretKey))
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // do not call view!! on a missing view.
        awsCredentialsViewModel.accessKeyLiveData.observe(viewLifecycleOwner) { accessKey -> accessKey?.let(this::setAccessKeyText) }
        awsCredentialsViewModel.secretKeyLiveData.observe(viewLifecycleOwner) { secretKey -> secretKey?.let(this::setSecretKeyText) }
        awsCredentialsViewModel.regionLiveData.observe(viewLifecycleOwner) { region -> region?.let(this::setRegionText) }
        awsCredentialsViewModel.specificBucketLiveData.observe(viewLifecycleOwner) { bucket ->
            bucket?.let(this::setSpecificBucketText)
            // A non-empty bucket name disables the region label: "backups" disables it, while null
            // or "" enables it again.
            view.findViewById<TextView>(R.id.regionTextView).isEnabled = bucket.isNullOrEmpty()
        }
    }

    override fun onDestroy() {
        // Closing the dispatcher ends its single executor thread; it is shut after the job is
        // cancelled.
        job.cancel()
        dispatcher.close()
        super.onDestroy()
    }

    private fun setAccessKeyText(text: String) {
        // Comparing first breaks the loop between watcher, LiveData and observer: the watcher's
        // own write gives equal text here, so setText is not called again and the cursor does not
        // reset.
        if (view!!.findViewById<MaterialEditText>(R.id.editForAccessKey).text.toString() != text) {
            view!!.findViewById<MaterialEditText>(R.id.editForAccessKey).setText(text)
            updateSaveSwitchVisibility()
        }
    }

    private fun setSecretKeyText(text: String) {
        if (view!!.findViewById<MaterialEditText>(R.id.editForSecretKey).text.toString() != text) {
            view!!.findViewById<MaterialEditText>(R.id.editForSecretKey).setText(text)
            updateSaveSwitchVisibility()
        }
    }

    /**
     * An empty region shows the choose_region placeholder, and a non-empty one shows as given, so
     * "us-east-1" replaces the placeholder; each branch writes only when the text would change.
     */
    private fun setRegionText(text: String) {
        val noRegionString = getString(R.string.choose_region)
        if (TextUtils.isEmpty(text) && noRegionString != view!!.findViewById<TextView>(R.id.regionTextView).text.toString()) {
            view!!.findViewById<TextView>(R.id.regionTextView).setText(R.string.choose_region)
        }
        if (TextUtils.isEmpty(text).not()) {
            if (view!!.findViewById<TextView>(R.id.regionTextView).text.toString() != text) {
                view!!.findViewById<TextView>(R.id.regionTextView).text = text
            }
        }
    }

    private fun setSpecificBucketText(text: String) {
        if (view!!.findViewById<MaterialEditText>(R.id.specific_bucket_name).text.toString() != text) {
            view!!.findViewById<MaterialEditText>(R.id.specific_bucket_name).setText(text)
        }
    }

    private fun onRegionClick() {
        showRegionDialog()
    }

    private fun onForgetCredentialsClicked(item: MenuItem) {
        // The confirm handler dismisses the dialog, wipes the stored credentials, refreshes the
        // save switch and hides this menu item, because nothing is left to forget.
        ConfirmDialogs.showForgetCredentialsDialog(activity) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            awsCredentialsViewModel.clearAwsCredentials()
            updateSaveSwitchVisibility()
            item.isVisible = false
        }
    }

    private fun connectToS3() {
        AnalyticsTracker.getInstance().trackConnectAttempt()
        // Values come from the view model, not the fields, and null becomes "" so the checks below
        // see only strings.
        val accessKey = awsCredentialsViewModel.accessKeyLiveData.value.orEmpty()
        val secretKey = awsCredentialsViewModel.secretKeyLiveData.value.orEmpty()
        val specificBucketName = awsCredentialsViewModel.specificBucketLiveData.value.orEmpty()
        val regionName = awsCredentialsViewModel.regionLiveData.value.orEmpty()

        // A missing key or secret stops here: the validators mark the fields and no network call
        // is made.
        if (accessKey.isEmpty() || secretKey.isEmpty()) {
            setupValidators()
        } else {
            view!!.findViewById<MaterialEditText>(R.id.editForAccessKey).error = null
            view!!.findViewById<MaterialEditText>(R.id.editForSecretKey).error = null
            // An empty region name falls back to the SDK default region, so a user who skipped the
            // region can still connect.
            val region =
                if (regionName.isNotEmpty()) Region.getRegion(regionName) as Region else Region.getRegion(
                    Regions.DEFAULT_REGION
                )
            val credentialsProvider = BasicAWSCredentials(accessKey, secretKey)
            scope.launch {
                // The client is built inside the coroutine, so every network call it makes runs on
                // the background thread.
                val s3Client = AmazonS3Client(credentialsProvider, region)
                if (specificBucketName.isEmpty()) {
                    try {
                        // The bucket listing is only a credential check; its result is dropped,
                        // and reaching the next line means the keys worked.
                        s3Client.listBuckets()
                        withContext(Main) {
                            persistCredentials(accessKey, secretKey, specificBucketName, region.name)
                            navigateToBucketsFragment()
                        }
                        AnalyticsTracker.getInstance().trackConnectSuccess()
                    } catch (e: RuntimeException) {
                        AnalyticsTracker.getInstance().trackConnectFailure(e.message)
                        withContext(Main) {
                            timber.log.Timber.e(e)
                            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                                view!!.findViewById<MaterialEditText>(R.id.editForAccessKey).error =
                                    getString(R.string.aws_s3_access_key_invalid)
                                view!!.findViewById<MaterialEditText>(R.id.editForSecretKey).error =
                                    getString(R.string.aws_s3_secret_token_invalid)
                            }
                        }
                    }
                } else {
                    try {
                        // Listing one named bucket checks both the keys and access to that bucket,
                        // without needing permission to list all buckets.
                        s3Client.listObjects(specificBucketName)
                        withContext(Main) {
                            persistCredentials(accessKey, secretKey, specificBucketName, region.name)
                            AnalyticsTracker.getInstance().trackConnectSuccess()
                            // On success the connection is passed to the callback directly,
                            // skipping the bucket list, and the bucket is identified only by its
                            // name.
                            callback?.onBucketSelected(
                                    HostBucketWrapper(
                                            SftpFragment.S3Connection(
                                                    accessKey,
                                                    secretKey,
                                                    Bucket(specificBucketName),
                                                    region.name
                                            )
                                    )
                            )
                        }
                    } catch (e: RuntimeException) {
                        AnalyticsTracker.getInstance().trackConnectFailure(e.message)
                        withContext(Main) {
                            timber.log.Timber.e(e)
                            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                                view!!.findViewById<MaterialEditText>(R.id.editForAccessKey).error =
                                    getString(R.string.aws_s3_access_key_invalid)
                                view!!.findViewById<MaterialEditText>(R.id.editForSecretKey).error =
                                    getString(R.string.aws_s3_secret_token_invalid)
                                // A failure cannot tell which input was wrong, so all three fields
                                // are marked.
                                view!!.findViewById<MaterialEditText>(R.id.specific_bucket_name).error =
                                    getString(R.string.aws_s3_specific_bucket_name_invalid)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun navigateToBucketsFragment() {
        // The replace is skipped below STARTED, for example when the check finishes after the
        // screen was left, which keeps the transaction from being committed at a bad point in the
        // lifecycle.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            parentFragmentManager.run {
                beginTransaction()
                    .replace(
                        R.id.container,
                        S3BucketsFragment.newInstance(callback)
                    ).commit()
            }
        }
    }

    private fun persistCredentials(
        accessKey: String,
        secretKey: String,
        specificBucketName: String,
        region: String
    ) {
        // Credentials are stored only when the save switch is on; otherwise they live only in the
        // view model for this session.
        if (awsCredentialsViewModel.isKeepCredentials) {
            awsCredentialsViewModel.keepAwsS3Credentials(
                    accessKey,
                    secretKey,
                    specificBucketName,
                    region
            )
        }
    }

    private fun setupValidators() {
        // Each validator flags its field with the required_field message when the key is empty,
        // and isAccessKeyValid and isSecretKeyValid only test for emptiness.
        accessKeyValidationManager.validate(R.string.required_field) { accessKey: String ->
            isAccessKeyValid(
                accessKey
            )
        }
        secretTokenValidationManager.validate(R.string.required_field) { secretKey: String ->
            isSecretKeyValid(
                secretKey
            )
        }
        // The toast about the region appears only on this failed-validation path, even though
        // connectToS3 itself falls back to a default region.
        if (TextUtils.isEmpty(awsCredentialsViewModel.regionLiveData.value)) {
            Toast.makeText(activity, R.string.incorrect_region, Toast.LENGTH_LONG).show()
        }
    }

    private fun showRegionDialog() {
        InfoDialog(activity).show()
    }

    private fun onKeepCredentialsChanged(button: CompoundButton?, isChecked: Boolean) {
        awsCredentialsViewModel.isKeepCredentials = isChecked
    }

    private fun setupActionViews() {
        // The container is emptied before inflating with attachToRoot true, so another call
        // replaces the action views instead of stacking a second copy.
        val inflater = LayoutInflater.from(view!!.findViewById<FrameLayout>(R.id.import_action_container).context)
        view!!.findViewById<FrameLayout>(R.id.import_action_container).removeAllViews()
        inflater.inflate(
            R.layout.aws_view_buckets_action_layout,
            view!!.findViewById<ViewGroup>(R.id.import_action_container),
            true
        )
        // The switch starts from the view model's flag, so its state survives view re-creation
        // while the activity lives.
        view!!.findViewById<SwitchCompat>(R.id.save_credentials_switch).isChecked = awsCredentialsViewModel.isKeepCredentials
        view!!.findViewById<SwitchCompat>(R.id.save_credentials_switch).setOnCheckedChangeListener { button, isChecked ->
            onKeepCredentialsChanged(
                    button,
                    isChecked
            )
        }
        view!!.findViewById<MaterialButton>(R.id.view_buckets_button).setOnClickListener { connectToS3() }
    }

    private fun updateSaveSwitchVisibility() {
        // With both keys non-empty the switch is hidden, and otherwise it is shown: "AKIA…" with
        // an empty secret gives VISIBLE, and two filled values give GONE.
        val accessKey = awsCredentialsViewModel.accessKeyLiveData.value
        val secretKey = awsCredentialsViewModel.secretKeyLiveData.value
        if (accessKey.isNullOrEmpty().not() && secretKey.isNullOrEmpty().not()) {
            view!!.findViewById<SwitchCompat>(R.id.save_credentials_switch).visibility = View.GONE
        } else {
            view!!.findViewById<SwitchCompat>(R.id.save_credentials_switch).visibility = View.VISIBLE
        }
    }

    private fun isAccessKeyValid(accessKey: String?): Boolean {
        // TextUtils.isEmpty treats null and "" the same, so both count as invalid.
        return TextUtils.isEmpty(accessKey).not()
    }

    private fun isSecretKeyValid(secretKey: String?): Boolean {
        return TextUtils.isEmpty(secretKey).not()
    }
}
