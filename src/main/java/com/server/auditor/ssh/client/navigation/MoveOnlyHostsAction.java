/*
 * Continuation for the move-only path. Invoking it reassigns each listed host to the view model's
 * sharing group, saves it through the hosts API adapter, and then signals that loading finished.
 * Unlike MoveHostsToGroupAction, it neither shares hosts nor updates SSH config.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.HostDBModel;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MoveOnlyHostsAction extends Lambda implements Function0 {
    final List<Long> hostIds;
    final GroupSharingViewModel viewModel;

    final void moveHosts() {
        Iterator<Long> iterator = hostIds.iterator();

        while (iterator.hasNext()) {
            long id = iterator.next();
            HostDBModel hostDBModel = AppDependencies.getInstance().getHostsDbAdapter().getItemByLocalId(id);
            hostDBModel.setGroupId(viewModel.sharingGroup.getIdInDatabase());
            AppDependencies.getInstance().getHostsApiAdapter().putItem(hostDBModel);
        }

        // Reached even for an empty id list, so the view always leaves its loading state.
        viewModel.mainView.onLoadingFinished();
    }

    @Override
    public Object invoke() {
        this.moveHosts();
        return Unit.INSTANCE;
    }

    MoveOnlyHostsAction(List<Long> hostIds, GroupSharingViewModel viewModel) {
        super(0);
        this.hostIds = hostIds;
        this.viewModel = viewModel;
    }
}
