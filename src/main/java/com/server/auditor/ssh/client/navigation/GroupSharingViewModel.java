/*
 * Drives a group-sharing flow. One of three create methods loads the target group, turns host ids
 * into Host objects and stores a continuation in continuationCallback, then signals the view. The
 * view later calls onShareClick or onMoveAndShareClick, which runs that continuation. The
 * continuation is either a move action (MoveHostsToGroupAction, MoveOnlyHostsAction) or one that
 * SharingHelper hands back through a pre-sharing listener. The package-visible fields
 * sharingGroup, mainView and sharingModeInfo are read directly by those action classes. The click
 * handlers and updateFragmentView overloads read mainView or sharingGroup, and only a create
 * method sets them.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.SharingHelper;
import com.server.auditor.ssh.client.fragments.hostngroups.ShareModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.interactors.HostRepository;
import com.server.auditor.ssh.client.utils.SharingModeInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class GroupSharingViewModel extends ViewModel {
    /**
     * Action run when the user confirms. It is replaced by each create path and by listener
     * callbacks, and stays null until one of them runs.
     */
    private Function0<Unit> continuationCallback;
    /**
     * Built from host ids; ids for which the data synchronizer returns no host are skipped, so
     * this can be shorter than the id list.
     */
    private List<? extends Host> hostsToMove;
    /**
     * Set only by the chain-host path; when non-null, the GroupSharingCallback overload of
     * updateFragmentView shows it in place of hostsToMove.
     */
    private List<? extends Host> hostsWithChains;
    private SharingHelper sharingHelper;
    /**
     * Read by MoveHostsToGroupAction to decide whether the group's sharing mode calls for an SSH
     * config update.
     */
    final SharingModeInfo sharingModeInfo = new SharingModeInfo();
    GroupDBModel sharingGroup;
    TeamTrialView mainView;

    /**
     * Full sharing path: loads the group, refreshes its nested host count and sets its mode to
     * no_credentials_sharing before starting SharingHelper, so the helper receives the group with
     * these values.
     */
    public void create(@NotNull TeamTrialView view, long groupId) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.mainView = view;
        // The group must exist locally, because the result is used right away without a null
        // check.
        sharingGroup = (GroupDBModel) AppDependencies.getInstance().getGroupDbAdapter()
                                                     .getItemByLocalId(groupId);

        sharingGroup.setCountAllNestedHosts(calculateNestedHosts(groupId));
        sharingGroup.setSharingMode("no_credentials_sharing");

        prepareSharingModel();
    }

    /**
     * Counts non-deleted hosts directly in the group plus, recursively, those in every descendant
     * group. Example: a group with 2 hosts and one subgroup holding 3 hosts and no further
     * subgroups returns 2 + 3 = 5.
     */
    private int calculateNestedHosts(long groupId){
        int count = AppDependencies.getInstance().getHostsDbAdapter().getItemsCountWhichNotDeleted(groupId);
        Iterable<GroupDBModel> groups = AppDependencies.getInstance().getGroupDbAdapter().getItemsListByGroupId(groupId);

        for (GroupDBModel groupDBModel : groups) {
            count += calculateNestedHosts(groupDBModel.getIdInDatabase());
        }

        return count;
    }

    /**
     * Chain-host path. Unlike create, it does not recompute the nested host count or change the
     * sharing mode, and it does not start SharingHelper.
     */
    public void createMoveChainHostsAndUpdate(@NotNull TeamTrialView view, long groupId, @NotNull List<Long> hostsWithChainIdList,@NotNull List<Long> hostsToMoveIdList, @Nullable Host hostToUpdate) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(hostsWithChainIdList, "hostsWithChainIdList");
        Intrinsics.checkNotNullParameter(hostsToMoveIdList, "hostsToMoveIdList");

        this.mainView = view;
        sharingGroup = (GroupDBModel) AppDependencies.getInstance().getGroupDbAdapter()
                .getItemByLocalId(groupId);

        prepareMoveChainHostsAndUpdateSharedFromGroup(hostsWithChainIdList, hostsToMoveIdList, hostToUpdate);
    }

    /**
     * Move-only path: refreshes the nested count, then prepareOnlyMove sets up MoveOnlyHostsAction
     * without starting SharingHelper.
     */
    public void createOnlyMoveHosts(@NotNull TeamTrialView view, long groupId, @NotNull List<Long> hostsToMoveIdList) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(hostsToMoveIdList, "hostsToMoveIdList");

        this.mainView = view;
        sharingGroup = (GroupDBModel) AppDependencies.getInstance().getGroupDbAdapter()
                                                     .getItemByLocalId(groupId);
        sharingGroup.setCountAllNestedHosts(calculateNestedHosts(groupId));

        prepareOnlyMove(hostsToMoveIdList);
    }

    /**
     * Resolves both id lists through the data synchronizer and appends hostToUpdate to the chain
     * list when it is given. It then stores MoveHostsToGroupAction as the continuation. That
     * action receives the original id list, not the resolved hosts, so ids skipped here are still
     * passed to it.
     */
    private void prepareMoveChainHostsAndUpdateSharedFromGroup(List<Long> hostsWithChainIdList,
                                                               List<Long> hostsToMoveIdList,
                                                               @Nullable Host hostToUpdate) {
        HostRepository dataSynchronizer = AppDependencies.getInstance().getDataSynchronizer();

        List<Host> hostsWithChain = new ArrayList<>();
        for (Long hostId : hostsWithChainIdList) {
            Host host = dataSynchronizer.getHost(hostId);
            if(host != null) hostsWithChain.add(host);
        }

        if(hostToUpdate != null) hostsWithChain.add(hostToUpdate);
        this.hostsWithChains = hostsWithChain;

        List<Host> hostsToMove = new ArrayList<>();
        for (Long hostId: hostsToMoveIdList) {
            Host host = dataSynchronizer.getHost(hostId);
            if(host != null) hostsToMove.add(host);
        }

        this.hostsToMove = hostsToMove;

        continuationCallback = new MoveHostsToGroupAction(hostsToMoveIdList, this);
        // This path signals the view through onFailure, while prepareOnlyMove and onHostsSelected
        // signal it through onSuccess.
        mainView.onFailure();
    }

    private void prepareOnlyMove(List<Long> hostsToMoveIdList) {
        // The continuation is stored before the hosts are resolved, so it is in place by the time
        // onSuccess reaches the view.
        continuationCallback = new MoveOnlyHostsAction(hostsToMoveIdList, this);
        HostRepository dataSynchronizer = AppDependencies.getInstance().getDataSynchronizer();
        List<Host> hostsToMove = new ArrayList<>();
        for (Long hostId: hostsToMoveIdList) {
            Host host = dataSynchronizer.getHost(hostId);
            if(host != null){
                hostsToMove.add(host);
            }
        }
        this.hostsToMove = hostsToMove;
        mainView.onSuccess();
    }

    /**
     * Listener used by create. On a confirmation request it stores SharingHelper's continuation
     * and calls onRetry, so the continuation runs only when the user clicks. On host selection it
     * stores the continuation, resolves the ids into hostsToMove and calls onSuccess.
     */
    private SharingHelper.PreSharingListener preparePreSharingListener() {
        return new SharingHelper.PreSharingListener() {
            @Override
            public void onConfirmationRequired(@NotNull Function0<Unit> continuation) {
                Intrinsics.checkNotNullParameter(continuation, "continuation");
                GroupSharingViewModel.this.continuationCallback = continuation;
                mainView.onRetry();
            }

            @Override
            public void onHostsSelected(@NotNull Long[] hostList, @NotNull Function0<Unit> continuation) {
                Intrinsics.checkNotNullParameter(hostList, "hostList");
                Intrinsics.checkNotNullParameter(continuation, "continuation");
                GroupSharingViewModel.this.continuationCallback = continuation;

                HostRepository dataSynchronizer = AppDependencies.getInstance().getDataSynchronizer();

                List<Host> hostsToMove = new ArrayList<>();
                for (Long hostId : hostList) {
                    Host host = dataSynchronizer.getHost(hostId);
                    if(host != null) hostsToMove.add(host);
                }

                GroupSharingViewModel.this.hostsToMove = hostsToMove;
                mainView.onSuccess();
            }
        };
    }


    /**
     * Variant that runs the confirmation continuation immediately instead of waiting for a click;
     * host selection is handled exactly as in preparePreSharingListener.
     */
    private SharingHelper.PreSharingListener prepareSemiSilentPreSharingListener() {
        return new SharingHelper.PreSharingListener() {
            @Override
            public void onConfirmationRequired(@NotNull Function0<Unit> continuation) {
                Intrinsics.checkNotNullParameter(continuation, "continuation");
                continuation.invoke();
            }

            @Override
            public void onHostsSelected(@NotNull Long[] hostList, @NotNull Function0<Unit> continuation) {
                Intrinsics.checkNotNullParameter(hostList, "hostList");
                Intrinsics.checkNotNullParameter(continuation, "continuation");
                GroupSharingViewModel.this.continuationCallback = continuation;

                HostRepository dataSynchronizer = AppDependencies.getInstance().getDataSynchronizer();

                List<Host> hostsToMove = new ArrayList<>();
                for (Long hostId : hostList) {
                    Host host = dataSynchronizer.getHost(hostId);
                    if(host != null) hostsToMove.add(host);
                }

                GroupSharingViewModel.this.hostsToMove = hostsToMove;
                mainView.onSuccess();
            }
        };
    }

    /**
     * Error text is forwarded to the view. On a successful share, the group's nested host count is
     * recomputed from the database, a full sync starts, and only then is the view told it is done.
     */
    private SharingHelper.SharingErrorCallback prepareSharingProcessListener() {
        return new SharingHelper.SharingErrorCallback() {
            @Override
            public void onError(String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                mainView.showMessage(message);
            }

            @Override
            public void onShared(ShareModel shareModel) {
                Intrinsics.checkNotNullParameter(shareModel, "shareModel");
                sharingGroup.setCountAllNestedHosts(calculateNestedHosts(sharingGroup.getIdInDatabase()));

                AppDependencies.getInstance().getSyncServiceHelper().startFullSync();
                mainView.onDone();
            }
        };
    }

    private void prepareSharingModel() {
        sharingHelper = new SharingHelper();
        // A new SharingHelper replaces any previous one; the second argument is passed as true on
        // both start paths.
        sharingHelper.startSharing(sharingGroup, true, preparePreSharingListener(), prepareSharingProcessListener());
    }

    private void prepareSharingModelWithSilentShare() {
        sharingHelper = new SharingHelper();
        sharingHelper.startSharing(sharingGroup, true, prepareSemiSilentPreSharingListener(), prepareSharingProcessListener());
    }

    /**
     * Runs whatever continuation the latest create path or listener stored, and does nothing when
     * none is set. The field is not cleared afterwards, so a repeated click runs the same
     * continuation again.
     */
    public void onShareClick(){
        Function0<Unit> callback = continuationCallback;
        if (callback != null) {
            callback.invoke();
        }
    }

    public void onCancelClick(){
        mainView.closeWithCancel();
    }

    /**
     * Behaves exactly like onShareClick.
     */
    public void onMoveAndShareClick(){
        Function0<Unit> callback = continuationCallback;
        if (callback != null) {
            callback.invoke();
        }
    }

    public void onDoneClick(){
        mainView.closeSharing();
    }

    /**
     * Passes the learn-more link string resource to the view through onErrorMessage.
     */
    public void onLearnMoreClicked(){
        mainView.onErrorMessage(TermiusApplication.getAppContext()
                                                  .getString(R.string.chain_sharing_learn_more_link));
    }

    public void updateFragmentView(@NotNull GroupSharingCallback view){
        Intrinsics.checkNotNullParameter(view, "view");
        // Chain hosts take precedence, then hostsToMove, then an empty list, so the view never
        // receives a null list.
        List<? extends Host> hostList = hostsWithChains != null ? hostsWithChains : (hostsToMove != null ? hostsToMove : CollectionsKt.emptyList());
        view.showSharingGroup(sharingGroup, hostList);
    }

    public void updateFragmentView(@NotNull GroupSelectionCallback view){
        Intrinsics.checkNotNullParameter(view, "view");
        view.onGroupSelected(sharingGroup);
    }

    public void updateFragmentView(@NotNull SharingGroupCallback view){
        Intrinsics.checkNotNullParameter(view, "view");
        // Ignores chain hosts and falls back to an empty list when no hosts were resolved.
        List<? extends Host> hostList = hostsToMove != null ? hostsToMove : CollectionsKt.emptyList();
        view.showSharingGroup(sharingGroup, hostList);
    }

    public void updateFragmentView(@NotNull GroupSelectionListener view){
        Intrinsics.checkNotNullParameter(view, "view");
        view.onGroupSelected(sharingGroup);
    }

    public void updateFragmentView(@NotNull HostsMoveListener view){
        Intrinsics.checkNotNullParameter(view, "view");
        List<? extends Host> hostsWithChain = hostsWithChains;
        List<? extends Host> hostsToMove = this.hostsToMove;
        // Only the chain-host path sets hostsWithChains, so the view is called only after that
        // path has run; otherwise this returns silently.
        if(hostsWithChain == null || hostsToMove == null){return;}

        view.onHostsMoved(sharingGroup, hostsWithChain, hostsToMove);
    }
}
