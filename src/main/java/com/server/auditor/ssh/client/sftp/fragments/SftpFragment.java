package com.server.auditor.ssh.client.sftp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.services.s3.model.Bucket;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItemActionHelper;
import com.server.auditor.ssh.client.fragments.pager.SftpPagerAdapter;
import com.server.auditor.ssh.client.iaas.aws.fragments.AwsBucketsFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.sessions.RemoteSession;
import com.server.auditor.ssh.client.sftp.FileStore;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The SFTP section: the file sessions opened so far, the stored groups and hosts, and the S3 item.
 * A host or a bucket opens a remote pane beside the local pane (the app's files folder); the
 * copy button copies the selected files of the pane shown to the other pane's folder.
 */
public class SftpFragment extends TitledFragment {

    private List<FilePaneFragment> sftpSessions;
    private Long currentGroupId;
    private FilePaneFragment localPane;
    private FilePaneFragment remotePane;
    private View picker;
    private View panes;
    private ViewPager pager;

    @Override
    public int getTitleResId() {
        return R.string.sftp;
    }

    public void setSftpSessions(List<FilePaneFragment> sessions) {
        sftpSessions = sessions;
        refreshItems();
    }

    /**
     * The section opens groups in its own list, so it hands no taps to the hosts list's helper.
     */
    public void setHostItemActionHelper(HostItemActionHelper hostItemActionHelper) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        picker = (View) view.findViewById(R.id.screen_items).getParent();
        panes = inflater.inflate(R.layout.sftp_panes_layout, view, false);
        view.addView(panes);
        pager = panes.findViewById(R.id.sftp_pager);
        panes.findViewById(R.id.sftp_copy_button).setOnClickListener(button -> {
            FilePaneFragment from = currentPane();
            from.copySelectedTo(from == remotePane ? localPane : remotePane);
        });
        showPanes(remotePane);
        return view;
    }

    @Override
    public void onDestroyView() {
        pager.setAdapter(null);
        pager = null;
        panes = null;
        picker = null;
        super.onDestroyView();
    }

    @Override
    protected void onBindItems() {
        for (FilePaneFragment session : sftpSessions) {
            addItem(session.getLabel(), view -> showPanes(session));
        }
        AppDependencies dependencies = AppDependencies.getInstance();
        for (GroupDBModel group : dependencies.getGroupDbAdapter().getItemListWhichNotDeleted()) {
            if (Objects.equals(group.getParentGroupId(), currentGroupId)) {
                addItem(group.getTitle() + "/", view -> {
                    currentGroupId = group.getIdInDatabase();
                    refreshItems();
                });
            }
        }
        for (HostDBModel model : dependencies.getHostsDbAdapter().getItemListWhichNotDeleted()) {
            if (Objects.equals(model.getGroupId(), currentGroupId)) {
                Host host = dependencies.getHostsDbAdapter().getApplicationModel(model.getIdInDatabase());
                addItem(host.getHeaderText(), view -> open(FilePaneFragment.newInstance(new RemoteSession(host, null),
                        new FileStore.Sftp(TerminalConnectionManager.createSftpSession(requireContext(), host)),
                        "sftp://" + host.getHeaderText())));
            }
        }
        addItem(getString(R.string.amazon_s3), view -> showBucketPicker());
    }

    private void open(FilePaneFragment session) {
        sftpSessions.add(session);
        refreshItems();
        showPanes(session);
    }

    /**
     * Shows the remote pane beside the local pane, or the list when it is null.
     */
    private void showPanes(@Nullable FilePaneFragment remote) {
        remotePane = remote;
        if (pager == null) {
            return;
        }
        picker.setVisibility(remote == null ? View.VISIBLE : View.GONE);
        panes.setVisibility(remote == null ? View.GONE : View.VISIBLE);
        pager.setAdapter(null);
        if (remote == null) {
            return;
        }
        if (localPane == null) {
            localPane = FilePaneFragment.newInstance(null, new FileStore.Local(requireContext().getFilesDir()), null);
        }
        SftpPagerAdapter adapter = new SftpPagerAdapter(getChildFragmentManager());
        adapter.setFragments(Arrays.asList(remote, localPane));
        pager.setAdapter(adapter);
    }

    private FilePaneFragment currentPane() {
        return pager == null || pager.getCurrentItem() == 0 ? remotePane : localPane;
    }

    /**
     * Opens the S3 bucket picker in this section's place; the chosen bucket opens in the remote pane.
     */
    private void showBucketPicker() {
        getParentFragmentManager().beginTransaction()
                .replace(getId(), AwsBucketsFragment.factory.create(bucket -> {
                    S3Connection connection = bucket.getS3Connection();
                    open(FilePaneFragment.newInstance(new RemoteSession(null, connection.getBucket().getName()),
                            connection.openStore(), connection.toString()));
                    getParentFragmentManager().popBackStack();
                }))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Back goes up a folder of the pane shown, from its first folder back to the list, and up a
     * group of the list; true when the list is at its top.
     */
    public boolean handleBackPressed() {
        if (remotePane != null) {
            if (!currentPane().goUp()) {
                showPanes(null);
            }
            return false;
        }
        if (currentGroupId != null) {
            GroupDBModel group = AppDependencies.getInstance().getGroupDbAdapter().getItemByLocalId(currentGroupId);
            currentGroupId = group != null ? group.getParentGroupId() : null;
            refreshItems();
            return false;
        }
        return true;
    }

    /**
     * Deletes the selected entries of the pane shown.
     */
    public void onDeleteKeyPressed() {
        if (remotePane != null) {
            currentPane().deleteSelected();
        }
    }

    /**
     * An S3 bucket with the keys and region that reach it.
     */
    public static final class S3Connection {
        private final String accessKey;
        private final String secretKey;
        private final Bucket bucket;
        private final String region;

        public S3Connection(String accessKey, String secretKey, Bucket bucket, String region) {
            this.accessKey = accessKey;
            this.secretKey = secretKey;
            this.bucket = bucket;
            this.region = region;
        }

        public Bucket getBucket() {
            return bucket;
        }

        /** The bucket's objects, reached with its keys in its region. */
        public FileStore openStore() {
            return new FileStore.S3(accessKey, secretKey, bucket.getName(), region);
        }

        @Override
        public String toString() {
            return "s3://" + bucket.getName() + " (" + region + ")";
        }
    }
}
