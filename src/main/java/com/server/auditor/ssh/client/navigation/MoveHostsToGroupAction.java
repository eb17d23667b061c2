/*
 * Continuation that GroupSharingViewModel stores on the chain-host path. Invoking it walks the
 * given host ids in order. For each id it moves the host into the view model's sharing group,
 * saves it through the hosts API adapter and shares it according to whether the group is shared.
 * After the loop it tells the view that loading finished.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.SharingHelper;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.EncryptionHelper;
import com.server.auditor.ssh.client.utils.sshconfig.SshConfigUpdater;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MoveHostsToGroupAction extends Lambda implements Function0 {
    final List<Long> hostIds;
    final GroupSharingViewModel viewModel;

    final void moveHostsAndShare() {
        SharingHelper dbHelpers = new SharingHelper();

        Iterator<Long> iterator = hostIds.iterator();

        while (iterator.hasNext()) {
            long id = iterator.next();
            HostDBModel hostDBModel = AppDependencies.getInstance().getHostsDbAdapter().getItemByLocalId(id);
            // The group id is set before the SSH config update and putItem, so the saved record
            // already carries the new group.
            hostDBModel.setGroupId(viewModel.sharingGroup.getIdInDatabase());
            // The SSH config is updated only when encryption is enabled and the group's sharing
            // mode counts as a credentials-sharing destination.
            if (new EncryptionHelper().isEnabled() && CredentialsSharingActivity.Companion.isCredentialsSharingDestination(viewModel.sharingModeInfo.getSharingMode(viewModel.sharingGroup))) {
                Host connection = AppDependencies.getInstance().getDataSynchronizer().getHost(hostDBModel.getIdInDatabase());
                // Null properties are passed when the data synchronizer has no host for this id.
                SshConfigUpdater.update(hostDBModel.getSshConfigId(), connection == null ? null : connection.getSshProperties(), Boolean.TRUE);
            }
            AppDependencies.getInstance().getHostsApiAdapter().putItem(hostDBModel);
            dbHelpers.shareHost(id, viewModel.sharingGroup.isShared());
        }

        // Runs once after all hosts have been processed, including when the id list is empty.
        viewModel.mainView.onLoadingFinished();
    }

    @Override
    public Object invoke() {
        this.moveHostsAndShare();
        return Unit.INSTANCE;
    }

    MoveHostsToGroupAction(List<Long> hostIds, GroupSharingViewModel viewModel) {
        super(0);
        this.hostIds = hostIds;
        this.viewModel = viewModel;
    }
}
