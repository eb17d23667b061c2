/*
 * Moves hosts into a group and shares that group. The companion starts it for a result, with one
 * of three actions and id arrays as extras. onCreate reads those and hands them to one of
 * GroupSharingViewModel's create methods, and the ViewModel then drives the screen through the
 * TeamTrialView callbacks. Those callbacks swap loading, failure, retry, cancel, move-hosts and
 * success fragments into sharing_fragment_container, or finish with RESULT_OK (onDone,
 * closeSharing) or RESULT_CANCELED (closeWithCancel, the failure dialog). The result starts as
 * cancelled, so leaving the screen before onDone reports cancel.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GroupSharingActivity extends TransparentStatusBarActivity implements TeamTrialView {
    public static final Companion Companion = new Companion(null);
    /**
     * Activity-scoped so it survives configuration changes; it is obtained in onCreate before the
     * layout is set.
     */
    private GroupSharingViewModel groupSharingViewModel;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Bit 8 of the mask marks the host as omitted, so it defaults to null.
         */
        public static /* synthetic */ void startMoveChainHostsAndUpdate$default(Companion companion, Fragment fragment, GroupDBModel group, Long[] hostsWithChains, Long[] hostsToMove, Host host, int defaultsMask, Object marker) {
            companion.startMoveChainHostsAndUpdate(fragment, group, hostsWithChains, hostsToMove, (defaultsMask & 8) != 0 ? null : host);
        }

        public final void startMoveChainHosts(Fragment fragment, GroupDBModel group, Long[] hostsWithChains, Long[] hostsToMove) {
            // Same as the update variant, with no host being created.
            startMoveChainHostsAndUpdate(fragment, group, hostsWithChains, hostsToMove, null);
        }

        public final void startMoveChainHostsAndUpdate(Fragment fragment, GroupDBModel group, Long[] hostsWithChains, Long[] hostsToMove, Host host) {
            Intent intent = new Intent(fragment.requireContext(), GroupSharingActivity.class);
            intent.setAction("move_chain_hosts_and_update_shared_from_group");
            // The boxed Long arrays are unboxed to long[] for the Intent; a null element would
            // throw during unboxing.
            intent.putExtra("host_with_chain_id_array", ArraysKt.toLongArray(hostsWithChains));
            intent.putExtra("hosts_to_move_id_array", ArraysKt.toLongArray(hostsToMove));
            intent.putExtra("group_id", group.getIdInDatabase());
            intent.putExtra("creating_host_model", host);
            // The result comes back to the fragment with request code 778. The other starters use
            // 779 and 777, so the caller can tell the three flows apart.
            fragment.startActivityForResult(intent, 778);
        }

        /**
         * Sends no chain array and no host, so onCreate reads only hosts_to_move_id_array for this
         * action.
         */
        public final void startMoveChainHostsNotShare(Fragment fragment, GroupDBModel group, Long[] hostIdArray) {
            Intent intent = new Intent(fragment.requireContext(), GroupSharingActivity.class);
            intent.putExtra("group_id", group.getIdInDatabase());
            intent.putExtra("hosts_to_move_id_array", ArraysKt.toLongArray(hostIdArray));
            intent.setAction("move_chain_hosts_not_share");
            fragment.startActivityForResult(intent, 779);
        }

        public final void startMoveGroupAndShare(FragmentActivity activity, GroupDBModel group) {
            Intent intent = new Intent(activity, GroupSharingActivity.class);
            intent.putExtra("group_id", group.getIdInDatabase());
            intent.setAction("move_group_and_share");
            // Started from an activity rather than a fragment, so the result returns to that
            // activity.
            activity.startActivityForResult(intent, 777);
        }
    }

    /**
     * Ends the activity as cancelled once the sharing-failed dialog is confirmed.
     */
    private static final void onSharingFailedDismissed(GroupSharingActivity groupSharingActivity, DialogInterface dialogInterface, int which) {
        groupSharingActivity.closeWithCancel();
    }

    @Override
    public void closeWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCancel() {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).replace(R.id.sharing_fragment_container, new GroupSharingCancelFragment()).commit();
    }

    @Override
    public void onDone() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onErrorMessage(String linkPath) {
        Uri uri = Uri.parse(getResources().getString(R.string.chain_sharing_learn_more_link));
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // Checking for a handler first avoids the exception startActivity would raise when no app
        // can open the link; the dialog then shows the address as text instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.message_could_not_open_browser).setMessage(uri.toString()).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    @Override
    public void onFailure() {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).replace(R.id.sharing_fragment_container, new GroupSharingFailureFragment()).commit();
    }

    @Override
    public void onLoadingStarted() {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).replace(R.id.sharing_fragment_container, new GroupSharingLoadingFragment()).commit();
    }

    /**
     * The hosts have moved: a shared group shows its success screen, else the move is done.
     */
    @Override
    public void onLoadingFinished() {
        if (groupSharingViewModel.sharingGroup.isShared()) {
            // Unlike the other swaps, this one has no fade animation.
            getSupportFragmentManager().beginTransaction().replace(R.id.sharing_fragment_container, new SharingSuccessFragment()).commit();
        } else {
            closeSharing();
        }
    }

    /**
     * Sends what moved or was shared to the cloud and ends with RESULT_OK.
     */
    @Override
    public void closeSharing() {
        AppDependencies.getInstance().getSyncServiceHelper().startFullSync();
        onDone();
    }

    @Override
    public void onRetry() {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).replace(R.id.sharing_fragment_container, new SharingMessageFragment()).commit();
    }

    @Override
    public void onSuccess() {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).replace(R.id.sharing_fragment_container, new GroupSharingMoveHostsFragment()).commit();
    }

    @Override
    public void showMessage(String message) {
        // Tapping OK closes the whole flow as cancelled; this dialog offers no retry.
        new AlertDialog.Builder(this).setMessage(message).setTitle(R.string.sharing_failed_dialog_message).setPositiveButton(android.R.string.ok, (dialogInterface, which) -> onSharingFailedDismissed(this, dialogInterface, which)).show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set first, so a back press or a failure before onDone reports cancellation to the
        // caller.
        setResult(RESULT_CANCELED);
        this.groupSharingViewModel = new ViewModelProvider(this).get(GroupSharingViewModel.class);
        setContentView(R.layout.group_sharing_activity_layout);
        // -1 marks a missing group id and is passed on unchecked.
        long groupId = getIntent().getLongExtra("group_id", -1L);
        long[] hostsToMoveIds = getIntent().getLongArrayExtra("hosts_to_move_id_array");
        long[] hostsWithChainIds = getIntent().getLongArrayExtra("host_with_chain_id_array");
        Host host = (Host) getIntent().getParcelableExtra("creating_host_model");
        String action = getIntent().getAction();
        if (action != null) {
            // Each case matches on the hash, then confirms with equals. An unknown action leaves
            // the activity with only its layout and no ViewModel flow started.
            switch (action.hashCode()) {
                case -1983374007:
                    if (action.equals("move_group_and_share")) {
                        // Only the group id is used; the host arrays are not read for this action.
                        this.groupSharingViewModel.create(this, groupId);
                        return;
                    }
                    return;
                case 1324805142:
                    if (action.equals("move_chain_hosts_and_update_shared_from_group")) {
                        // Both id arrays are required, otherwise onCreate throws
                        // IllegalArgumentException. The host may be null.
                        if (hostsToMoveIds != null && hostsWithChainIds != null) {
                            this.groupSharingViewModel.createMoveChainHostsAndUpdate(this, groupId, ArraysKt.toList(hostsWithChainIds), ArraysKt.toList(hostsToMoveIds), host);
                            return;
                        } else {
                            throw new IllegalArgumentException("Hosts id list cannot be null");
                        }
                    } else {
                        return;
                    }
                case 1433489555:
                    if (action.equals("move_chain_hosts_not_share")) {
                        if (hostsToMoveIds != null) {
                            // Only the ids of hosts to move are used; the chain array and host are
                            // not read on this path.
                            this.groupSharingViewModel.createOnlyMoveHosts(this, groupId, ArraysKt.toList(hostsToMoveIds));
                            return;
                        } else {
                            throw new IllegalArgumentException("Host id list cannot be null");
                        }
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }
}
