package com.server.auditor.ssh.client.utils.formatters;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.SpanUtils;

/**
 * The second line of a host row: the protocol, the user and the address ("ssh, root@10.0.0.1"),
 * with the search words highlighted.
 */
public class HostFooterFormatter {

    public SpannableStringBuilder formatFooter(Host host, String[] searchSequence) {
        String user = host.getSafeSshProperties().getUser();
        String address = TextUtils.isEmpty(user) ? host.getHost() : user + "@" + host.getHost();
        SpannableStringBuilder footer = new SpannableStringBuilder(host.getType() + ", " + address);
        return SpanUtils.getSpannableStringBuilder(searchSequence, footer);
    }
}
