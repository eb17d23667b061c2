/*
 * Gives RuleDBModel rows the shared write path, so each change is stored for the next sync.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

public class PFApiAdapter extends BaseApiAdapter<RuleDBModel> {

    public PFApiAdapter(PFRulesDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
