package com.server.auditor.ssh.client.fragments.history;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.LastConnectionDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the connection history, newest first: each history row with the host it connected to.
 * Rows whose host is gone are left out.
 */
public class HistoryLoader extends AsyncTaskLoader<List<UsedHost>> {

    public HistoryLoader(Context context) {
        super(context);
    }

    @Override
    public List<UsedHost> loadInBackground() {
        AppDependencies dependencies = AppDependencies.getInstance();
        List<LastConnectionDBModel> rows = new ArrayList<>(dependencies.getHistoryApiAdapter().getItemListWhichNotDeleted());
        Collections.sort(rows, (a, b) -> DateUtils.parseDate(b.getCreatedAt()).compareTo(DateUtils.parseDate(a.getCreatedAt())));
        List<UsedHost> usedHosts = new ArrayList<>(rows.size());
        for (LastConnectionDBModel row : rows) {
            if (row.getHostId() == null) {
                continue;
            }
            Host host = dependencies.getHostsDbAdapter().getApplicationModel(row.getHostId());
            if (host == null) {
                continue;
            }
            UsedHost usedHost = new UsedHost(row.getIdInDatabase(), host.getAlias(), host.getHost(),
                    host.getGroupId(), host.getType(), host.getSshProperties());
            usedHost.setCreatedAt(row.getCreatedAt());
            usedHosts.add(usedHost);
        }
        return usedHosts;
    }
}
