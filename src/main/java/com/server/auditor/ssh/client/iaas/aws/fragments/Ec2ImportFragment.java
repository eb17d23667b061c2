/*
 * Collects the AWS access and secret keys plus a region, loads the account's EC2 instances with a
 * HostsLoader, and shows them as importable hosts on a result screen. The key fields and the
 * activity-scoped AwsCredentialsViewModel stay in step both ways: text watchers push edits into
 * the LiveData, and observers write values back only when the text differs, which stops a loop.
 * startImport may save the keys and then starts the loader. onLoadFinished either marks the keys
 * wrong on a null result or posts the switch to AwsImportResultFragment.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;

import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Tag;
import com.crystalnix.terminal.utils.debug.logging.ExceptionLogger;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.cloud.aws.InfoDialog;
import com.server.auditor.ssh.client.cloud.aws.loaders.HostsLoader;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.iaas.base.ImportedHost;
import com.server.auditor.ssh.client.iaas.base.fragments.BaseImportFragment;
import com.server.auditor.ssh.client.utils.TextWatcherAdapter;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.TrackerEvents;
import com.server.auditor.ssh.client.widget.validation.FieldValidator;

import java.util.ArrayList;
import java.util.List;

public class Ec2ImportFragment extends BaseImportFragment<Instance> implements LoaderManager.LoaderCallbacks<List<Instance>> {

    private MaterialEditText accessKeyEdit;
    private MaterialEditText secretKeyEdit;

    private FieldValidator accessKeyValidator;
    private FieldValidator secretKeyValidator;

    private TextView regionTextView;
    /**
     * The initial value is overwritten by the view model's region once the region observer set up
     * in initViews becomes active.
     */
    private String region = "us-east-1";

    private AwsCredentialsViewModel viewModel;
    private SwitchCompat saveCredentialsSwitch;

    /**
     * startImport sets this, so onDetach does not report a user cancellation once an import was
     * tried, even one that failed.
     */
    private boolean importStarted = false;

    private void onRegionClicked(View view) {
        showInfoDialog();
    }

    /**
     * Empty input shows the choose-region prompt. The field takes the given value, never the
     * prompt text.
     */
    private void onRegionChanged(String region) {
        timber.log.Timber.d("onChange region=%s", region);
        String chooseRegionMessage = getString(R.string.choose_region);
        // The second check avoids setting the prompt again when it is already shown.
        if (TextUtils.isEmpty(region) && !chooseRegionMessage.equals(regionTextView.getText().toString())) {
            regionTextView.setText(R.string.choose_region);
        } else {
            if (!regionTextView.getText().toString().equals(region)) {
                regionTextView.setText(region);
            }
        }
        // The raw value is kept, so an empty region stays empty here and later makes
        // validateFields show the incorrect-region toast.
        this.region = region;
    }

    private void onKeepCredentialsChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the in-memory flag changes here, and nothing is written until startImport runs.
        viewModel.setKeepCredentials(isChecked);
    }

    private void onImportButtonClicked(View v) {
        startImport();
    }

    /**
     * The flag decides whether the options menu, with its forget-credentials item, is created and
     * shown.
     */
    public static Ec2ImportFragment newInstance(boolean isManageCredentials) {
        Bundle args = new Bundle();
        args.putBoolean("manage_credentials", isManageCredentials);

        Ec2ImportFragment fragment = new Ec2ImportFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Both validators run even when the first one fails. The region is checked separately with a
     * toast because it is shown in a text view, not an edit field.
     */
    private void validateFields() {
        accessKeyValidator.validate(R.string.required_field, s -> !TextUtils.isEmpty(s));
        secretKeyValidator.validate(R.string.required_field, s -> !TextUtils.isEmpty(s));
        if (TextUtils.isEmpty(region)) {
            Toast.makeText(getActivity(), R.string.incorrect_region, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the result screen from the loaded instances plus the group, tags and labels held in
     * importData and the fields from BaseImportFragment.
     */
    private void showImportResult(List<Instance> hosts) {
        Bundle bundle = new Bundle();
        bundle.putString("group_chosen_label", groupChosenLabel);
        bundle.putString("tags_chosen_label", tagsChosenLabel);
        bundle.putInt("count_of_tags", importData.tags.size());

        AwsImportResultFragment importResultFragment = new AwsImportResultFragment();
        importResultFragment.setArguments(bundle);
        importResultFragment.setImportedHosts(convertToImportedHosts(hosts));
        importResultFragment.setGroup(importData.group);
        importResultFragment.setTags(importData.tags);

        try {
            // getActionBar returns null when the activity has no framework action bar. The
            // resulting NullPointerException is logged and the title is left unchanged.
            getActivity().getActionBar().setTitle(importResultFragment.getTitleResId());
        } catch (NullPointerException e) {
            ExceptionLogger.logException(e);
        }

        // The parent manager and R.id.content_frame are used so the result replaces this whole
        // screen, and the back stack entry returns to the key form.
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, importResultFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * setText is skipped when the text is equal, because setText fires the text watcher, which
     * writes the value back to the LiveData and would call this method again.
     */
    private void onAccessKeyChanged(String newAccessKey) {
        timber.log.Timber.d("onChange access=%s", newAccessKey);
        if (!accessKeyEdit.getText().toString().equals(newAccessKey)) {
            accessKeyEdit.setText(newAccessKey);
        }
    }

    private void onSecretKeyChanged(String newSecretKey) {
        // Unlike the access key, the secret value is not logged.
        timber.log.Timber.d("onChange secret");
        if (!secretKeyEdit.getText().toString().equals(newSecretKey)) {
            secretKeyEdit.setText(newSecretKey);
        }
    }

    private void showInfoDialog() {
        new InfoDialog(getActivity()).show();
    }

    /**
     * Disabling also sets TYPE_NULL and makes the field unfocusable, so a stored key cannot be
     * edited or bring up a keyboard.
     */
    private void setAccessKeyEnabled(boolean enabled) {
        if (enabled) {
            accessKeyEdit.setEnabled(true);
            accessKeyEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            accessKeyEdit.setFocusable(true);
            accessKeyEdit.postInvalidate();
        } else {
            accessKeyEdit.setEnabled(false);
            accessKeyEdit.setInputType(InputType.TYPE_NULL);
            accessKeyEdit.setFocusable(false);
        }
    }

    /**
     * This replaces anything already in the container, so a second call does not add a second
     * switch and button, and it does nothing if the layout has no such container. It must run
     * before updateSaveCredentialsVisibility, which uses the switch.
     */
    private void setupImportActionContainer() {
        ViewGroup importActionContainer = requireView().findViewById(R.id.import_action_container);
        if (importActionContainer != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(importActionContainer.getContext());
            importActionContainer.removeAllViews();
            ViewGroup importLayout = (ViewGroup) layoutInflater.inflate(R.layout.aws_import_action_layout, importActionContainer, true);

            saveCredentialsSwitch = importLayout.findViewById(R.id.save_credentials_switch);
            // The initial state comes from the view model, so it survives a rebuild of this view
            // within the same activity.
            saveCredentialsSwitch.setChecked(viewModel.isKeepCredentials());
            saveCredentialsSwitch.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> onKeepCredentialsChanged(buttonView, isChecked)
            );

            importLayout.findViewById(R.id.import_button).setOnClickListener(v -> onImportButtonClicked(v));
        }
    }

    /**
     * This applies the same rule as setAccessKeyEnabled to the secret field.
     */
    private void setSecretKeyEnabled(boolean enabled) {
        if (enabled) {
            secretKeyEdit.setEnabled(true);
            secretKeyEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            secretKeyEdit.setFocusable(true);
            secretKeyEdit.postInvalidate();
        } else {
            secretKeyEdit.setEnabled(false);
            secretKeyEdit.setInputType(InputType.TYPE_NULL);
            secretKeyEdit.setFocusable(false);
        }
    }

    /**
     * The switch is hidden when both keys are present, for example after loading them from
     * storage, and shown when either key is empty. It is checked once after view creation, not on
     * later edits.
     */
    private void updateSaveCredentialsVisibility() {
        String prevAccessKey = viewModel.getAccessKeyLiveData().getValue();
        String prevSecretKey = viewModel.getSecretKeyLiveData().getValue();

        if (!TextUtils.isEmpty(prevAccessKey) && !TextUtils.isEmpty(prevSecretKey)) {
            saveCredentialsSwitch.setVisibility(View.GONE);
        } else {
            saveCredentialsSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This needs viewModel, which onCreate sets before the view is built.
     */
    @Override
    protected void initViews(LayoutInflater layoutInflater, View rootView) {
        ViewGroup content = rootView.findViewById(R.id.container);
        layoutInflater.inflate(R.layout.aws_import_layout, content, true);

        accessKeyEdit = content.findViewById(R.id.editForAccessKey);
        secretKeyEdit = content.findViewById(R.id.editForSecretKey);

        accessKeyValidator = new FieldValidator(accessKeyEdit);
        secretKeyValidator = new FieldValidator(secretKeyEdit);

        rootView.findViewById(R.id.regionLayout).setOnClickListener(view -> onRegionClicked(view));
        regionTextView = rootView.findViewById(R.id.regionTextView);

        // The text is set before the watcher is added, so this initial fill does not write back to
        // the LiveData.
        accessKeyEdit.setText(viewModel.getAccessKeyLiveData().getValue());
        accessKeyEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Any wrong-credentials error from onLoadFinished is cleared as soon as the user
                // edits the field.
                accessKeyEdit.setError(null);
                viewModel.getAccessKeyLiveData().setValue(s.toString());
            }
        });
        secretKeyEdit.setText(viewModel.getSecretKeyLiveData().getValue());
        secretKeyEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                secretKeyEdit.setError(null);
                viewModel.getSecretKeyLiveData().setValue(s.toString());
            }
        });

        // The observers are tied to the view lifecycle, so they stop when the view is destroyed
        // and are not duplicated when it is rebuilt.
        viewModel.getAccessKeyLiveData().observe(getViewLifecycleOwner(), this::onAccessKeyChanged);
        viewModel.getSecretKeyLiveData().observe(getViewLifecycleOwner(), this::onSecretKeyChanged);
        viewModel.getRegionLiveData().observe(getViewLifecycleOwner(), this::onRegionChanged);

        KeyValueStorage keyValueStorage = AppSettings.getInstance().getKeyValueStorage();

        // Fields stay editable only while no key has been stored yet
        byte[] oldAccessKey = keyValueStorage.read(EC2_ACCESS_KEY_ID, new byte[0]);
        boolean isAccessKeyEnabled = oldAccessKey.length == 0 ? true : false;
        setAccessKeyEnabled(isAccessKeyEnabled);

        byte[] oldSecretKey = keyValueStorage.read(EC2_SECRET_KEY, new byte[0]);
        boolean isSecretKeyEnabled = oldSecretKey.length == 0 ? true : false;
        setSecretKeyEnabled(isSecretKeyEnabled);
    }

    /**
     * Null LiveData values count as empty, so missing keys go to validateFields instead of
     * starting the loader.
     */
    protected void startImport() {
        importStarted = true;
        String accessKeyData = viewModel.getAccessKeyLiveData().getValue();
        if (accessKeyData == null) {
            accessKeyData = "";
        }
        String secretKeyData = viewModel.getSecretKeyLiveData().getValue();
        if (secretKeyData == null) {
            secretKeyData = "";
        }
        if (!TextUtils.isEmpty(accessKeyData)
                && !TextUtils.isEmpty(secretKeyData)) {

            // Saving happens before loading, so the keys are stored even if AWS then rejects them.
            if (viewModel.isKeepCredentials()) {
                viewModel.keepAwsEc2Credentials(accessKeyData, secretKeyData, region);
            }

            Bundle bundle = new Bundle();
            bundle.putString("access_key", accessKeyData);
            bundle.putString("secret_key", secretKeyData);
            bundle.putString("regions", region);
            // initLoader reuses an existing loader with the same id and ignores the new bundle.
            // onLoadFinished destroys it, so each import gets a fresh loader with the current
            // keys, and forceLoad starts it.
            LoaderManager.getInstance(this).initLoader(AWS_PROCESS_ID, bundle, this).forceLoad();
        } else {
            validateFields();
        }
    }

    /**
     * A null list means the load failed and is reported as incorrect credentials, while an empty
     * list still goes to the result screen.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<Instance>> loader, List<Instance> hosts) {
        LoaderManager.getInstance(this).destroyLoader(AWS_PROCESS_ID);
        showProgress(false);
        if (hosts == null) {
            AnalyticsTracker.getInstance().trackAwsImportFailure(TrackerEvents.ImportResult.INCORRECT_CREDENTIALS);
            String accessError = getString(R.string.error_wrong_access_secret);
            accessKeyEdit.setError(accessError);
            secretKeyEdit.setError(accessError);
            return;
        }
        // Posting moves the fragment transaction out of the loader callback, where committing
        // fragment transactions can fail. The handler is bound to the current, main, thread.
        final Handler handler = new Handler();

        final List<Instance> finalHosts = hosts;
        handler.post(new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker.getInstance().trackAwsImportSuccess(finalHosts.size());
                showImportResult(finalHosts);
                handler.removeCallbacks(this);
            }
        });
    }

    @Override
    public androidx.loader.content.Loader<List<Instance>> onCreateLoader(int id, Bundle args) {
        showProgress(true);
        return new HostsLoader(getActivity(), args);
    }

    @Override
    public int getTitleResId() {
        return R.string.import_aws_hosts;
    }

    /**
     * For each instance, the extra info lists the type, zone, platform and architecture in that
     * order, skipping empty ones. The host name is the public DNS name if there is one, or else
     * the private IP. The label is the Name tag's value, else the first tag's value, else empty.
     * For example, tags [env=prod] with no Name tag give the label "prod".
     */
    protected List<ImportedHost> convertToImportedHosts(List<Instance> hosts) {
        List<ImportedHost> importedHosts = new ArrayList<>();
        for (Instance host : hosts) {
            List<String> otherInfo = new ArrayList<>();
            String instanceType = host.getInstanceType();
            String zone = host.getPlacement().getAvailabilityZone();
            String platform = host.getPlatform();
            String arch = host.getArchitecture();
            if (!TextUtils.isEmpty(instanceType)) {
                otherInfo.add(instanceType);
            }
            if (!TextUtils.isEmpty(zone)) {
                otherInfo.add(zone);
            }
            if (!TextUtils.isEmpty(platform)) {
                otherInfo.add(platform);
            }
            if (!TextUtils.isEmpty(arch)) {
                otherInfo.add(arch);
            }

            String hostName = host.getPrivateIpAddress();
            if (!TextUtils.isEmpty(host.getPublicDnsName())) {
                hostName = host.getPublicDnsName();
            }
            String label = "";
            for (Tag tag : host.getTags()) {
                if ("Name".equals(tag.getKey())) {
                    label = tag.getValue();
                    break;
                }
            }
            // Fall back to the first tag when there is no "Name" tag
            if (TextUtils.isEmpty(label) && !host.getTags().isEmpty()) {
                label = host.getTags().get(0).getValue();
            }

            ImportedHost importedHost = new ImportedHost(label, hostName, otherInfo, zone);
            importedHosts.add(importedHost);
        }
        return importedHosts;
    }

    /**
     * Clearing the fields fires their watchers, which write empty strings into the view model.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<List<Instance>> loader) {
        accessKeyEdit.setText(null);
        secretKeyEdit.setText(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is the same activity-scoped instance that AwsBucketsFragment gets.
        viewModel = new ViewModelProvider(getActivity()).get(AwsCredentialsViewModel.class);

        Context context = TermiusApplication.getTermiusAppContext();
        // Imported hosts are placed in a new group named with the aws string resource.
        importData.group = new GroupDBModel(context.getString(R.string.aws));

        // This needs arguments, as set by newInstance; without them getArguments() returns null
        // and this line throws.
        setHasOptionsMenu(getArguments().getBoolean("manage_credentials", false));

        Activity hostingActivity = getActivity();
        if (hostingActivity != null) {
            AppSettings appSettings = AppSettings.getInstance();
            // FLAG_SECURE blocks screenshots and screen recording of the window that shows the
            // keys.
            if (appSettings.isSecureModeEnabled()) {
                hostingActivity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE
                );
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.aws_import_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        Activity hostingActivity = getActivity();
        if (hostingActivity != null) {
            // The flag is cleared whether or not secure mode turned it on.
            hostingActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Leaving without ever pressing import is counted as a user cancellation.
        if (!importStarted) {
            AnalyticsTracker.getInstance().trackAwsImportFailure(TrackerEvents.ImportResult.USER_CANCELED);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelected = super.onOptionsItemSelected(item);

        // Forgetting the credentials clears the view model and closes the whole activity, not just
        // this screen.
        if (item.getItemId() == R.id.forget_aws_credentials) {
            viewModel.clearAwsCredentials();

            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        return isSelected;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The item is visible only when the argument is present and true. newInstance always sets
        // it, so its value alone decides.
        menu.findItem(R.id.forget_aws_credentials).setVisible(
                getArguments().containsKey("manage_credentials")
                        && getArguments().getBoolean("manage_credentials", false)
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters here: the switch is created before its visibility is set.
        setupImportActionContainer();
        updateSaveCredentialsVisibility();
    }

    /**
     * This loader id is shared by initLoader and destroyLoader.
     */
    private static final int AWS_PROCESS_ID = 1;
    /**
     * These must match AwsCredentialsViewModel's keys for the stored values to be found.
     */
    private static final String EC2_ACCESS_KEY_ID = "613537C447A8182B3109229DB0C8";
    private static final String EC2_SECRET_KEY = "61CEEB4A59130A82D768BC147474";
}
