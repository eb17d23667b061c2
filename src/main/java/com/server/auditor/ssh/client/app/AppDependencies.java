/*
 * Builds and caches, on one process-wide holder, the objects that the sync layer and the rest of
 * the app pull out as shared services. There are three kinds: database adapters that work through
 * the Android ContentResolver, API adapters that each wrap one or two database adapters, and bulk
 * adapters that pair a database adapter with local and remote bulk creators. Almost every getter
 * builds its object on the first call and returns the same object afterwards. Getters call each
 * other, so asking for a bulk adapter can build its database adapters, and those in turn build the
 * ContentResolver. Beyond adapters, the holder also reads or creates a persisted device token,
 * reads the app version name, and manages a known-hosts text file in the cache directory.
 */
package com.server.auditor.ssh.client.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.MultiKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedSshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedTelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel;
import com.server.auditor.ssh.client.sync.DataSynchronizer;
import com.server.auditor.ssh.client.interactors.SnippetSyncManager;
import com.server.auditor.ssh.client.sync.SyncEngine;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChainHostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HistoryApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostBulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.KnownHostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.MultiKeyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.PFApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.PortKnockingApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ProxyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetHostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetHostBulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostBulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TelnetConfigApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TelnetConfigIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.credentialssharing.SharedSshConfigIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.credentialssharing.SharedTelnetConfigIdentityApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.converters.ContentPatcher;
import com.server.auditor.ssh.client.synchronization.api.converters.GroupBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.HostBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.IdentityBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.KnownHostBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.MultiKeyBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.PortForwardingBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.PortKnockingBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.ProxyBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.SharedSshConfigIdentityBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.SharedTelnetConfigIdentityBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.SnippetBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.SshConfigBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.SshConfigIdentityBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.SshKeyBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.TagBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.TelnetConfigBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.TelnetConfigIdentityBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SharedSshConfigIdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SharedTelnetConfigIdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SshConfigIdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.TelnetConfigIdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulk;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi.MultiKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulk;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk;
import com.server.auditor.ssh.client.utils.EncryptionHelper;
import com.server.auditor.ssh.client.utils.progress.SyncProgressHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;

import kotlinx.coroutines.Dispatchers;

/**
 * Holds the cached instances as plain fields, where null means not built yet. The whole cache is
 * tied to the application context captured at construction, so replacing the holder in getInstance
 * drops every cached object at once.
 */
public class AppDependencies {

    /**
     * Database adapters. Each is created by its getter from the cached ContentResolver and then
     * reused for as long as this holder lives.
     */
    private LastConnectionCacheDBAdapter lastConnectionCacheDbAdapter;
    private LastConnectionDBAdapter lastConnectionDbAdapter;
    private TagDBAdapter tagDbAdapter;
    private TagHostDBAdapter tagHostDbAdapter;
    private KnownHostsDBAdapter knownHostsDbAdapter;
    private IdentityDBAdapter identityDbAdapter;
    private SshConfigDBAdapter sshConfigDbAdapter;
    private TelnetConfigDBAdapter telnetConfigDbAdapter;
    private HostsDBAdapter hostsDbAdapter;
    private GroupDBAdapter groupDbAdapter;
    private SnippetDBAdapter snippetDbAdapter;
    private SnippetHostDBAdapter snippetHostDbAdapter;
    private ChainHostsDBAdapter chainHostsDbAdapter;
    private LocalConfigDBAdapter localConfigDbAdapter;
    private ShortcutsTrainDBAdapter shortcutsTrainAdapter;
    private SshConfigIdentityDBAdapter sshConfigIdentityDbAdapter;
    private SharedSshConfigIdentityDBAdapter sharedSshConfigIdentityDbAdapter;
    private TelnetConfigIdentityDBAdapter telnetConfigIdentityDbAdapter;
    private SharedTelnetConfigIdentityDBAdapter sharedTelnetConfigIdentityDbAdapter;
    private ProxyDBAdapter proxyDbAdapter;
    /**
     * Built from whatever SyncServiceHelper is passed to the first getSyncProgressHelper call, and
     * kept after that.
     */
    private SyncProgressHelper syncProgressHelper;
    private CompletionDBAdapter completionAdapter;

    /**
     * API adapters. Each is built around the matching database adapter from this holder, so both
     * share the same cached database adapter instance.
     */
    private IdentityApiAdapter identityApiAdapter;
    private HostsApiAdapter hostsApiAdapter;
    private GroupApiAdapter groupApiAdapter;
    private TagApiAdapter tagApiAdapter;
    private TagHostApiAdapter tagHostApiAdapter;
    private SnippetApiAdapter snippetApiAdapter;
    private SnippetHostApiAdapter snippetHostApiAdapter;
    private ChainHostApiAdapter chainHostApiAdapter;
    private SshConfigApiAdapter sshConfigApiAdapter;
    private SshConfigIdentityApiAdapter sshConfigIdentityApiAdapter;
    private SharedSshConfigIdentityApiAdapter sharedSshConfigIdentityApiAdapter;
    private TelnetConfigIdentityApiAdapter telnetConfigIdentityApiAdapter;
    private SharedTelnetConfigIdentityApiAdapter sharedTelnetConfigIdentityApiAdapter;
    private KnownHostsApiAdapter knownHostsApiAdapter;
    private TelnetConfigApiAdapter telnetConfigApiAdapter;
    private ProxyApiAdapter proxyApiAdapter;
    private HistoryApiAdapter historyApiAdapter;

    /**
     * Bulk adapters typed by payload and local model. The host, tag-host and snippet-host fields
     * may hold specialised subclasses that also receive the hosts database adapter.
     */
    private BulkApiAdapter<GroupBulk, GroupDBModel> groupBulkApiAdapter;
    private HostBulkApiAdapter hostBulkApiAdapter;
    private BulkApiAdapter<TagBulk, TagDBModel> tagBulkApiAdapter;
    private BulkApiAdapter<TagHostBulk, TagHostDBModel> tagHostBulkApiAdapter;
    private BulkApiAdapter<SnippetHostBulk, SnippetHostDBModel> snippetHostBulkApiAdapter;
    private BulkApiAdapter<ChainHostBulk, ChainHostsDBModel> chainHostBulkApiAdapter;
    private BulkApiAdapter<KnownHostBulk, KnownHostsDBModel> knownHostBulkApiAdapter;
    private BulkApiAdapter<TelnetConfigBulk, TelnetRemoteConfigDBModel> telnetConfigBulkApiAdapter;
    private BulkApiAdapter<SshConfigBulk, SshRemoteConfigDBModel> sshConfigBulkApiAdapter;
    private BulkApiAdapter<SshConfigIdentityBulk, SshConfigIdentityDBModel> sshConfigIdentityBulkApiAdapter;
    private BulkApiAdapter<SharedSshConfigIdentityBulk, SharedSshConfigIdentityDBModel> sharedSshConfigIdentityBulkApiAdapter;
    private BulkApiAdapter<TelnetConfigIdentityBulk, TelnetConfigIdentityDBModel> telnetConfigIdentityBulkApiAdapter;
    private BulkApiAdapter<SharedTelnetConfigIdentityBulk, SharedTelnetConfigIdentityDBModel> sharedTelnetConfigIdentityBulkApiAdapter;
    private BulkApiAdapter<IdentityBulk, IdentityDBModel> identityBulkApiAdapter;
    private BulkApiAdapter<SshKeyBulk, SshKeyDBModel> sshKeyBulkApiAdapter;
    private BulkApiAdapter<ProxyBulk, ProxyDBModel> proxyBulkApiAdapter;
    private BulkApiAdapter<SnippetBulk, SnippetDBModel> snippetBulkApiAdapter;
    private BulkApiAdapter<PortKnockingBulk, PortKnockingDBModel> portKnockingBulkApiAdapter;

    private BulkApiAdapter<RuleBulk, RuleDBModel> ruleBulkApiAdapter;

    /**
     * Created once from adapters obtained through getInstance(), and afterwards returned
     * unchanged.
     */
    private SyncEngine syncEngine;

    private SshKeyApiAdapter sshKeyApiAdapter;
    private MultiKeyApiAdapter multiKeyApiAdapter;
    private SshKeyDBAdapter sshKeyDbAdapter;
    private PFApiAdapter pfApiAdapter;
    private PortKnockingDBAdapter portKnockingDbAdapter;

    /**
     * Fetched lazily from the context. Every database adapter is constructed with this one
     * resolver.
     */
    private ContentResolver contentResolver;
    private Resources resources;

    private BulkApiAdapter<MultiKeyBulk, MultiKeyDBModel> multiKeyBulkApiAdapter;
    private MultiKeyDBAdapter multiKeyDbAdapter;
    private PFRulesDBAdapter pfRulesDbAdapter;
    private PortKnockingApiAdapter portKnockingApiAdapter;
    /**
     * In-memory copy of the persisted token, so the key-value storage is read at most once per
     * holder once a token exists.
     */
    private String deviceToken;
    private DataSynchronizer dataSynchronizer;

    private SnippetSyncManager snippetSyncManager;

    /**
     * Captured once in the constructor. getInstance compares it by reference against the current
     * application context to decide whether this holder is still valid.
     */
    private final Context context;
    private String appVersionName;
    
    private SyncServiceHelper syncServiceHelper;

    /**
     * Marked volatile so that a holder written by one thread is seen fully constructed by others
     * that read the field.
     */
    private static volatile AppDependencies instance = null;

    private AppDependencies() {
        // Only the context is set here. Every other field starts as null and is filled on demand
        // by its getter.
        context = TermiusApplication.getAppContext();
    }

    /**
     * Builds the holder on the first call in each Application. Every cached adapter lives on the returned object.
     */
    public static AppDependencies getInstance() {
        // The check uses reference inequality, not equals. If the static application context now
        // returns a different object than the one captured earlier, a brand-new holder replaces
        // the old one, and every adapter is rebuilt on its next request.
        if (instance == null || instance.context != TermiusApplication.getAppContext()) {
            instance = new AppDependencies();
        }
        return instance;
    }

    /**
     * Typical lazy getter: when the field is null, the adapter is built with getContentResolver()
     * and stored, and later calls return that same object.
     */
    public LastConnectionDBAdapter getLastConnectionDbAdapter() {
        if(lastConnectionDbAdapter == null) {
            lastConnectionDbAdapter = new LastConnectionDBAdapter(getContentResolver());
        }

        return lastConnectionDbAdapter;
    }

    /**
     * Looks up the installed package by this app's own package name and caches its versionName. If
     * versionName comes back null, the field stays null and the lookup runs again on the next
     * call.
     */
    public String getAppVersionName() {
        if (appVersionName == null) {
            PackageInfo packageInfo = null;
            try {
                // Flags value 0 asks the PackageManager for the basic package record only, with no
                // optional sections such as activities or signatures.
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            appVersionName = packageInfo.versionName;
        }
        return appVersionName;
    }

    public LocalConfigDBAdapter getLocalConfigDbAdapter() {
        if (localConfigDbAdapter == null) {
            localConfigDbAdapter = new LocalConfigDBAdapter(getContentResolver());
        }

        return localConfigDbAdapter;
    }

    /**
     * The API adapter receives the multi-key database adapter through its getter, so both objects
     * share one database adapter instance.
     */
    public MultiKeyApiAdapter getMultiKeyApiAdapter() {
        if (multiKeyApiAdapter == null) {
            multiKeyApiAdapter = new MultiKeyApiAdapter(getMultiKeyDbAdapter());
        }
        return multiKeyApiAdapter;
    }

    /**
     * One creator object is passed twice, as both the local and the remote creator, so the same
     * converter handles both directions for multi-key bulks.
     */
    public BulkApiAdapter<MultiKeyBulk, MultiKeyDBModel> getMultiKeyBulkApiAdapter() {
        if (multiKeyBulkApiAdapter == null) {
            // The creator gets the storage singleton and a fresh ContentPatcher wrapping the
            // registry's serializer. Each bulk getter builds its own patcher instead of sharing
            // one.
            MultiKeyBulkCreator creator = new MultiKeyBulkCreator(
                    TermiusStorage.getInstance(),
                    new ContentPatcher<>(AppRegistry.INSTANCE.getSerializer())
            );
            multiKeyBulkApiAdapter = new BulkApiAdapter<>(getMultiKeyDbAdapter(), creator, creator);
        }
        return multiKeyBulkApiAdapter;
    }

    public MultiKeyDBAdapter getMultiKeyDbAdapter() {
        if (multiKeyDbAdapter == null) {
            multiKeyDbAdapter = new MultiKeyDBAdapter(getContentResolver());
        }
        return multiKeyDbAdapter;
    }

    /**
     * Calling this also builds the hosts database adapter, because the port-forwarding creator
     * needs it. The records themselves go through the PF rules database adapter.
     */
    public BulkApiAdapter<RuleBulk, RuleDBModel> getRuleBulkApiAdapter() {
        if (ruleBulkApiAdapter == null) {
            PortForwardingBulkCreator creator = new PortForwardingBulkCreator(getHostsDbAdapter(),
                    TermiusStorage.getInstance(),
                    new ContentPatcher<>(AppRegistry.INSTANCE.getSerializer()));

            ruleBulkApiAdapter = new BulkApiAdapter<>(getPfRulesDbAdapter(), creator, creator);
        }
        return ruleBulkApiAdapter;
    }

    /**
     * Shares the PF rules database adapter with getRuleBulkApiAdapter, so both sync paths work on
     * the same adapter object.
     */
    public PFApiAdapter getPfApiAdapter() {
        if (pfApiAdapter == null) {
            pfApiAdapter = new PFApiAdapter(getPfRulesDbAdapter());
        }
        return pfApiAdapter;
    }

    public PFRulesDBAdapter getPfRulesDbAdapter() {
        if (pfRulesDbAdapter == null) {
            pfRulesDbAdapter = new PFRulesDBAdapter(getContentResolver());
        }

        return pfRulesDbAdapter;
    }

    public PortKnockingApiAdapter getPortKnockingApiAdapter() {
        if (portKnockingApiAdapter == null) {
            portKnockingApiAdapter = new PortKnockingApiAdapter(getPortKnockingDbAdapter());
        }
        return portKnockingApiAdapter;
    }

    /**
     * Mirrors the rule bulk setup: the creator is built with the hosts database adapter, the
     * storage singleton and a patcher, and the records live in the port-knocking table adapter.
     */
    public BulkApiAdapter<PortKnockingBulk, PortKnockingDBModel> getPortKnockingBulkApiAdapter() {
        if (portKnockingBulkApiAdapter == null) {
            PortKnockingBulkCreator creator = new PortKnockingBulkCreator(getHostsDbAdapter(),
                    TermiusStorage.getInstance(),
                    new ContentPatcher<>(AppRegistry.INSTANCE.getSerializer()));
            portKnockingBulkApiAdapter = new BulkApiAdapter<>(getPortKnockingDbAdapter(), creator, creator);
        }
        return portKnockingBulkApiAdapter;
    }

    public PortKnockingDBAdapter getPortKnockingDbAdapter() {
        if (portKnockingDbAdapter == null) {
            portKnockingDbAdapter = new PortKnockingDBAdapter(getContentResolver());
        }

        return portKnockingDbAdapter;
    }

    public ProxyApiAdapter getProxyApiAdapter() {
        if (proxyApiAdapter == null) {
            proxyApiAdapter = new ProxyApiAdapter(getProxyDbAdapter());
        }
        return proxyApiAdapter;
    }

    /**
     * The identity database adapter and the static SyncServiceHelper::isIdentitySynced method
     * reference go into the creator. Because a method reference is passed, no SyncServiceHelper
     * instance is built on this path.
     */
    public BulkApiAdapter<ProxyBulk, ProxyDBModel> getProxyBulkApiAdapter() {
        if (proxyBulkApiAdapter == null) {
            ProxyBulkCreator creator = new ProxyBulkCreator(getIdentityDbAdapter(),
                    TermiusStorage.getInstance(), new ContentPatcher<>(AppRegistry.INSTANCE.getSerializer()),
                    SyncServiceHelper::isIdentitySynced);
            proxyBulkApiAdapter = new BulkApiAdapter<>(getProxyDbAdapter(), creator, creator);
        }
        return proxyBulkApiAdapter;
    }

    public ProxyDBAdapter getProxyDbAdapter() {
        if(proxyDbAdapter == null) {
            proxyDbAdapter = new ProxyDBAdapter(getContentResolver());
        }

        return proxyDbAdapter;
    }

    /**
     * Resources are read from the captured context on the first call and then reused.
     */
    public Resources getResources() {
        if (resources == null) {
            resources = context.getResources();
        }
        return resources;
    }

    public SharedSshConfigIdentityApiAdapter getSharedSshConfigIdentityApiAdapter() {
        if (sharedSshConfigIdentityApiAdapter == null) {
            sharedSshConfigIdentityApiAdapter = new SharedSshConfigIdentityApiAdapter(getSharedSshConfigIdentityDbAdapter());
        }
        return sharedSshConfigIdentityApiAdapter;
    }

    /**
     * Unlike most other creators, this one gets no storage or patcher. It takes only the SSH
     * config and identity database adapters, and building it builds both of those if needed.
     */
    public BulkApiAdapter<SharedSshConfigIdentityBulk, SharedSshConfigIdentityDBModel> getSharedSshConfigIdentityBulkApiAdapter() {
        if (sharedSshConfigIdentityBulkApiAdapter == null) {
            SharedSshConfigIdentityBulkCreator creator = new SharedSshConfigIdentityBulkCreator(getSshConfigDbAdapter(), getIdentityDbAdapter());
            sharedSshConfigIdentityBulkApiAdapter = new BulkApiAdapter<>(getSharedSshConfigIdentityDbAdapter(), creator, creator);
        }
        return sharedSshConfigIdentityBulkApiAdapter;
    }

    /**
     * Each shared-identity database adapter gets its own new EncryptionHelper, so the SSH and
     * Telnet variants do not share a helper instance.
     */
    public SharedSshConfigIdentityDBAdapter getSharedSshConfigIdentityDbAdapter() {
        if (sharedSshConfigIdentityDbAdapter == null) {
            EncryptionHelper encryptionHelper = new EncryptionHelper();
            sharedSshConfigIdentityDbAdapter = new SharedSshConfigIdentityDBAdapter(getContentResolver(), encryptionHelper);
        }
        return sharedSshConfigIdentityDbAdapter;
    }

    public SharedTelnetConfigIdentityApiAdapter getSharedTelnetConfigIdentityApiAdapter() {
        if (sharedTelnetConfigIdentityApiAdapter == null) {
            sharedTelnetConfigIdentityApiAdapter = new SharedTelnetConfigIdentityApiAdapter(getSharedTelnetConfigIdentityDbAdapter());
        }
        return sharedTelnetConfigIdentityApiAdapter;
    }

    /**
     * Telnet counterpart of the shared SSH identity bulk adapter: the creator takes the Telnet
     * config adapter instead of the SSH config adapter, along with the identity adapter.
     */
    public BulkApiAdapter<SharedTelnetConfigIdentityBulk, SharedTelnetConfigIdentityDBModel> getSharedTelnetConfigIdentityBulkApiAdapter() {
        if (sharedTelnetConfigIdentityBulkApiAdapter == null) {
            SharedTelnetConfigIdentityBulkCreator creator = new SharedTelnetConfigIdentityBulkCreator(getTelnetConfigDbAdapter(), getIdentityDbAdapter());
            sharedTelnetConfigIdentityBulkApiAdapter = new BulkApiAdapter<>(getSharedTelnetConfigIdentityDbAdapter(), creator, creator);
        }
        return sharedTelnetConfigIdentityBulkApiAdapter;
    }

    /**
     * Built the same way as the shared SSH identity adapter, with the resolver and a separate new
     * EncryptionHelper.
     */
    public SharedTelnetConfigIdentityDBAdapter getSharedTelnetConfigIdentityDbAdapter() {
        if (sharedTelnetConfigIdentityDbAdapter == null) {
            EncryptionHelper encryptionHelper = new EncryptionHelper();
            sharedTelnetConfigIdentityDbAdapter = new SharedTelnetConfigIdentityDBAdapter(getContentResolver(), encryptionHelper);
        }
        return sharedTelnetConfigIdentityDbAdapter;
    }


    /**
     * The field name lacks the Db infix that the getter has, but it caches the same way as the
     * other database adapters.
     */
    public ShortcutsTrainDBAdapter getShortcutsTrainDbAdapter() {
        if (shortcutsTrainAdapter == null) {
            shortcutsTrainAdapter = new ShortcutsTrainDBAdapter(getContentResolver());
        }

        return shortcutsTrainAdapter;
    }

    public SnippetApiAdapter getSnippetApiAdapter() {
        if (snippetApiAdapter == null) {
            snippetApiAdapter = new SnippetApiAdapter(getSnippetDbAdapter());
        }
        return snippetApiAdapter;
    }

    public BulkApiAdapter<SnippetBulk, SnippetDBModel> getSnippetBulkApiAdapter() {
        if (snippetBulkApiAdapter == null) {
            SnippetBulkCreator creator = new SnippetBulkCreator(
                    TermiusStorage.getInstance(),
                    new ContentPatcher<>(AppRegistry.INSTANCE.getSerializer())
            );
            snippetBulkApiAdapter = new BulkApiAdapter<>(getSnippetDbAdapter(), creator, creator);
        }
        return snippetBulkApiAdapter;
    }

    public SnippetDBAdapter getSnippetDbAdapter() {
        if (snippetDbAdapter == null) {
            snippetDbAdapter = new SnippetDBAdapter(getContentResolver());
        }

        return snippetDbAdapter;
    }

    /**
     * Fetches its adapters through getInstance() rather than this. If the context changed, those
     * adapters come from the new holder, while the manager itself is cached on this one.
     */
    public SnippetSyncManager getSnippetSyncManager() {
        if (snippetSyncManager == null) {
            snippetSyncManager = new SnippetSyncManager(getInstance().getSnippetDbAdapter(), getInstance().getSnippetApiAdapter());
        }
        return snippetSyncManager;
    }

    public SnippetHostApiAdapter getSnippetHostApiAdapter() {
        if (snippetHostApiAdapter == null) {
            snippetHostApiAdapter = new SnippetHostApiAdapter(getSnippetHostDbAdapter());
        }
        return snippetHostApiAdapter;
    }

    public ChainHostApiAdapter getChainHostApiAdapter() {
        if (chainHostApiAdapter == null) {
            chainHostApiAdapter = new ChainHostApiAdapter(getChainHostsDbAdapter());
        }
        return chainHostApiAdapter;
    }

    /**
     * Uses the SnippetHostBulkApiAdapter subclass, which also receives the hosts database adapter.
     * The conversions use two separate static BULK_CREATOR constants, one for local and one for
     * remote, instead of one shared creator object.
     */
    public BulkApiAdapter<SnippetHostBulk, SnippetHostDBModel> getSnippetHostBulkApiAdapter() {
        if (snippetHostBulkApiAdapter == null) {
            snippetHostBulkApiAdapter = new SnippetHostBulkApiAdapter(getSnippetHostDbAdapter(),
                    getHostsDbAdapter(), SnippetHostBulkLocal.BULK_CREATOR, SnippetHostBulkRemote.BULK_CREATOR);
        }
        return snippetHostBulkApiAdapter;
    }

    /**
     * A plain BulkApiAdapter with the static local and remote chain-host creators. Unlike the
     * snippet-host and tag-host cases, no hosts adapter is passed in.
     */
    public BulkApiAdapter<ChainHostBulk, ChainHostsDBModel> getChainHostBulkApiAdapter() {
        if (chainHostBulkApiAdapter == null) {
            chainHostBulkApiAdapter = new BulkApiAdapter<>(getChainHostsDbAdapter(),
                    ChainHostBulkLocal.BULK_CREATOR,
                    ChainHostBulkRemote.BULK_CREATOR);
        }

        return chainHostBulkApiAdapter;
    }

    public SnippetHostDBAdapter getSnippetHostDbAdapter() {
        if(snippetHostDbAdapter == null) {
            snippetHostDbAdapter = new SnippetHostDBAdapter(getContentResolver());
        }

        return snippetHostDbAdapter;
    }

    public ChainHostsDBAdapter getChainHostsDbAdapter() {
        if(chainHostsDbAdapter == null) {
            chainHostsDbAdapter = new ChainHostsDBAdapter(getContentResolver());
        }
        return chainHostsDbAdapter;
    }

    /**
     * Wraps the SSH config database adapter. The same adapter is reused by the SSH config bulk
     * adapter and by the creators that depend on it.
     */
    public SshConfigApiAdapter getSshConfigApiAdapter() {
        if (sshConfigApiAdapter == null) {
            sshConfigApiAdapter = new SshConfigApiAdapter(getSshConfigDbAdapter());
        }
        return sshConfigApiAdapter;
    }

    public CompletionDBAdapter getCompletionDbAdapter() {
        if (completionAdapter == null) {
            completionAdapter = new CompletionDBAdapter(getContentResolver());
        }
        return completionAdapter;
    }

    /**
     * The SSH config creator needs the proxy and snippet database adapters as well as the storage
     * and patcher, so the first call here can build up to three database adapters.
     */
    public BulkApiAdapter<SshConfigBulk, SshRemoteConfigDBModel> getSshConfigBulkApiAdapter() {
        if (sshConfigBulkApiAdapter == null) {
            SshConfigBulkCreator creator = new SshConfigBulkCreator(
                    getProxyDbAdapter(), getSnippetDbAdapter(),
                    TermiusStorage.getInstance(), new ContentPatcher<>(AppRegistry.INSTANCE.getSerializer())
            );
            sshConfigBulkApiAdapter = new BulkApiAdapter<>(getSshConfigDbAdapter(), creator, creator);
        }
        return sshConfigBulkApiAdapter;
    }

    /**
     * Every database adapter getter goes through this method, so the resolver is taken from the
     * context once and then shared by all of them.
     */
    public ContentResolver getContentResolver() {
        if(contentResolver == null) {
            contentResolver = context.getContentResolver();
        }

        return contentResolver;
    }

    public SshConfigDBAdapter getSshConfigDbAdapter() {
        if (sshConfigDbAdapter == null) {
            sshConfigDbAdapter = new SshConfigDBAdapter(getContentResolver());
        }

        return sshConfigDbAdapter;
    }

    // Reads the stored device token; on first use a random one is generated and persisted.
    public String getDeviceToken() {
        // The storage key is a fixed constant used for both the read and the write, so a token
        // written here is the one read back later. An empty byte array is given as the fallback
        // argument to read.
        if (deviceToken == null) {
            // The same UTF-8 charset decodes the stored bytes and encodes the new token, so a
            // write followed by a later read returns the identical string.
            Charset charset = kotlin.text.Charsets.UTF_8;
            deviceToken = new String(
                TermiusStorage.getInstance().getKeyValueStorage().read("6170695F6465766963655F746F6B656E", new byte[0]),
                charset
            );

            // An empty decoded string is treated as no token, which is the case when the fallback
            // empty array comes back.
            if (deviceToken.equals("")) {
                // UUID.toString gives 36 characters: 32 hex digits in groups of 8-4-4-4-12 joined
                // by hyphens. The token is written back right away so later holders and later
                // processes read the same value.
                deviceToken = UUID.randomUUID().toString();
                TermiusStorage.getInstance().getKeyValueStorage().write(
                  "6170695F6465766963655F746F6B656E",
                  deviceToken.getBytes(charset)
                );
            }
        }
        return deviceToken;
    }

    public SshConfigIdentityApiAdapter getSshConfigIdentityApiAdapter() {
        if (sshConfigIdentityApiAdapter == null) {
            sshConfigIdentityApiAdapter = new SshConfigIdentityApiAdapter(getSshConfigIdentityDbAdapter());
        }
        return sshConfigIdentityApiAdapter;
    }

    public GroupApiAdapter getGroupApiAdapter() {
        if (groupApiAdapter == null) {
            groupApiAdapter = new GroupApiAdapter(getGroupDbAdapter());
        }
        return groupApiAdapter;
    }

    /**
     * Same wiring as the Telnet identity bulk adapter, but using the SSH config adapter: the
     * creator gets the config and identity adapters plus the isIdentitySynced method reference.
     */
    public BulkApiAdapter<SshConfigIdentityBulk, SshConfigIdentityDBModel> getSshConfigIdentityBulkApiAdapter() {
        if (sshConfigIdentityBulkApiAdapter == null) {
            SshConfigIdentityBulkCreator creator = new SshConfigIdentityBulkCreator(
                    getSshConfigDbAdapter(), getIdentityDbAdapter(),
                    SyncServiceHelper::isIdentitySynced
            );

            sshConfigIdentityBulkApiAdapter = new BulkApiAdapter<>(getSshConfigIdentityDbAdapter(), creator, creator);
        }

        return sshConfigIdentityBulkApiAdapter;
    }

    /**
     * The group database adapter is used twice, passed into the creator and also as the adapter
     * the bulk records are stored through. The creator also needs both the SSH and Telnet config
     * adapters.
     */
    public BulkApiAdapter<GroupBulk, GroupDBModel> getGroupBulkApiAdapter() {
        if (groupBulkApiAdapter == null) {
            GroupBulkCreator creator = new GroupBulkCreator(
                    getSshConfigDbAdapter(), getTelnetConfigDbAdapter(),
                    getGroupDbAdapter(), TermiusStorage.getInstance(),
                    new ContentPatcher<>(AppRegistry.INSTANCE.getSerializer())
            );

            groupBulkApiAdapter = new BulkApiAdapter<>(getGroupDbAdapter(), creator, creator);
        }

        return groupBulkApiAdapter;
    }

    public SshConfigIdentityDBAdapter getSshConfigIdentityDbAdapter() {
        if (sshConfigIdentityDbAdapter == null) {
            sshConfigIdentityDbAdapter = new SshConfigIdentityDBAdapter(getContentResolver());
        }

        return sshConfigIdentityDbAdapter;
    }

    public GroupDBAdapter getGroupDbAdapter() {
        if(groupDbAdapter == null) {
            groupDbAdapter = new GroupDBAdapter(getContentResolver());
        }

        return groupDbAdapter;
    }

    /**
     * The identity creator needs the SSH key database adapter, so building identity bulks also
     * builds the SSH key adapter if it does not exist yet.
     */
    public BulkApiAdapter<IdentityBulk, IdentityDBModel> getIdentityBulkApiAdapter() {
        if (identityBulkApiAdapter == null) {
            IdentityBulkCreator creator = new IdentityBulkCreator(
                    getSshKeyDbAdapter(),
                    TermiusStorage.getInstance(),
                    new ContentPatcher<>(AppRegistry.INSTANCE.getSerializer())
            );
            identityBulkApiAdapter = new BulkApiAdapter<>(getIdentityDbAdapter(), creator, creator);
        }

        return identityBulkApiAdapter;
    }

    /**
     * Returns the same engine on every later call. Its adapters are fetched through getInstance(),
     * so they come from whichever holder is current at that moment.
     */
    public SyncEngine getSyncEngine() {
        if (syncEngine == null) {
            // The sync engine is built from the group DB and API adapters, the hosts DB adapter,
            // and the value returned by Dispatchers.getIO() at the time of the first call.
            syncEngine = new SyncEngine(getInstance().getGroupDbAdapter(), getInstance().getGroupApiAdapter(), getInstance().getHostsDbAdapter(), Dispatchers.getIO());
        }

        return syncEngine;
    }

    public SshKeyApiAdapter getSshKeyApiAdapter() {
        if (sshKeyApiAdapter == null) {
            sshKeyApiAdapter = new SshKeyApiAdapter(getSshKeyDbAdapter());
        }

        return sshKeyApiAdapter;
    }

    /**
     * The only API adapter built from two database adapters: the last-connection cache and the
     * last-connection table.
     */
    public HistoryApiAdapter getHistoryApiAdapter() {
        if (historyApiAdapter == null) {
            historyApiAdapter = new HistoryApiAdapter(getLastConnectionCacheDbAdapter(),
                    getLastConnectionDbAdapter());
        }
        return historyApiAdapter;
    }

    public BulkApiAdapter<SshKeyBulk, SshKeyDBModel> getSshKeyBulkApiAdapter() {
        if (sshKeyBulkApiAdapter == null) {
            SshKeyBulkCreator creator = new SshKeyBulkCreator(
                    TermiusStorage.getInstance(),
                    new ContentPatcher<>(AppRegistry.INSTANCE.getSerializer())
            );
            sshKeyBulkApiAdapter = new BulkApiAdapter<>(getSshKeyDbAdapter(), creator, creator);
        }
        return sshKeyBulkApiAdapter;
    }

    /**
     * Uses the HostBulkApiAdapter subclass. The creator is given the same set of adapters as
     * GroupBulkCreator: SSH config, Telnet config, group, storage and patcher.
     */
    public BulkApiAdapter<HostBulk, HostDBModel> getHostBulkApiAdapter() {
        if (hostBulkApiAdapter == null) {
            HostBulkCreator creator = new HostBulkCreator(
                    getSshConfigDbAdapter(), getTelnetConfigDbAdapter(),
                    getGroupDbAdapter(), TermiusStorage.getInstance(),
                    new ContentPatcher<>(AppRegistry.INSTANCE.getSerializer())
            );
            hostBulkApiAdapter = new HostBulkApiAdapter(getHostsDbAdapter(), creator, creator);
        }
        return hostBulkApiAdapter;
    }

    public SshKeyDBAdapter getSshKeyDbAdapter() {
        if (sshKeyDbAdapter == null) {
            sshKeyDbAdapter = new SshKeyDBAdapter(getContentResolver());
        }

        return sshKeyDbAdapter;
    }

    public HostsDBAdapter getHostsDbAdapter() {
        if (hostsDbAdapter == null) {
            hostsDbAdapter = new HostsDBAdapter(getContentResolver());
        }
        return hostsDbAdapter;
    }

    /**
     * Built with this holder's captured context on the first call and reused after that.
     */
    public SyncServiceHelper getSyncServiceHelper() {
        if (syncServiceHelper == null) {
            syncServiceHelper = new SyncServiceHelper(context);
        }

        return syncServiceHelper;
    }

    /**
     * Passes thirteen database adapters by position, so their order must match the
     * DataSynchronizer constructor. The first call builds any of them that are not built yet, on
     * the holder returned by getInstance().
     */
    public DataSynchronizer getDataSynchronizer() {
        if (dataSynchronizer == null) {
            dataSynchronizer = new DataSynchronizer(
                    getInstance().getHostsDbAdapter(), getInstance().getGroupDbAdapter(),
                    getInstance().getLocalConfigDbAdapter(), getInstance().getSshConfigDbAdapter(),
                    getInstance().getSshConfigIdentityDbAdapter(), getInstance().getTelnetConfigDbAdapter(),
                    getInstance().getTelnetConfigIdentityDbAdapter(), getInstance().getIdentityDbAdapter(),
                    getInstance().getSshKeyDbAdapter(), getInstance().getProxyDbAdapter(),
                    getInstance().getSnippetDbAdapter(), getInstance().getSharedSshConfigIdentityDbAdapter(),
                    getInstance().getSharedTelnetConfigIdentityDbAdapter()
            );
        }

        return dataSynchronizer;
    }

    public TagApiAdapter getTagApiAdapter() {
        if (tagApiAdapter == null) {
            tagApiAdapter = new TagApiAdapter(getTagDbAdapter());
        }
        return tagApiAdapter;
    }

    /**
     * The argument is used only when the helper does not exist yet. Later calls return the cached
     * helper and ignore whatever serviceHelper they pass in.
     */
    public SyncProgressHelper getSyncProgressHelper(SyncServiceHelper serviceHelper) {
        if (syncProgressHelper == null) {
            syncProgressHelper = new SyncProgressHelper(serviceHelper);
        }

        return syncProgressHelper;
    }

    /**
     * The tag creator needs no other database adapters, only the storage singleton and a new
     * patcher.
     */
    public BulkApiAdapter<TagBulk, TagDBModel> getTagBulkApiAdapter() {
        if (tagBulkApiAdapter == null) {
            TagBulkCreator creator = new TagBulkCreator(
                    TermiusStorage.getInstance(),
                    new ContentPatcher<>(AppRegistry.INSTANCE.getSerializer())
            );
            tagBulkApiAdapter = new BulkApiAdapter<>(getTagDbAdapter(), creator, creator);
        }

        return tagBulkApiAdapter;
    }

    public HostsApiAdapter getHostsApiAdapter() {
        if (hostsApiAdapter == null) {
            hostsApiAdapter = new HostsApiAdapter(getHostsDbAdapter());
        }
        return hostsApiAdapter;
    }

    public TagDBAdapter getTagDbAdapter() {
        if (tagDbAdapter == null) {
            tagDbAdapter = new TagDBAdapter(getContentResolver());
        }

        return tagDbAdapter;
    }

    public IdentityApiAdapter getIdentityApiAdapter() {
        if (identityApiAdapter == null) {
            identityApiAdapter = new IdentityApiAdapter(getIdentityDbAdapter());
        }
        return identityApiAdapter;
    }

    public TagHostApiAdapter getTagHostApiAdapter() {
        if (tagHostApiAdapter == null) {
            tagHostApiAdapter = new TagHostApiAdapter(getTagHostDbAdapter());
        }
        return tagHostApiAdapter;
    }

    public IdentityDBAdapter getIdentityDbAdapter() {
        if (identityDbAdapter == null) {
            identityDbAdapter = new IdentityDBAdapter(getContentResolver());
        }

        return identityDbAdapter;
    }

    /**
     * Uses the TagHostBulkApiAdapter subclass with the hosts database adapter and the static local
     * and remote tag-host creators, the same pattern as the snippet-host bulk adapter.
     */
    public BulkApiAdapter<TagHostBulk, TagHostDBModel> getTagHostBulkApiAdapter() {
        if (tagHostBulkApiAdapter == null) {
            tagHostBulkApiAdapter = new TagHostBulkApiAdapter(getTagHostDbAdapter(),
                    getHostsDbAdapter(), TagHostBulkLocal.BULK_CREATOR,
                    TagHostBulkRemote.BULK_CREATOR);
        }
        return tagHostBulkApiAdapter;
    }

    public TagHostDBAdapter getTagHostDbAdapter() {
        if(tagHostDbAdapter == null) {
            tagHostDbAdapter = new TagHostDBAdapter(getContentResolver());
        }

        return tagHostDbAdapter;
    }

    public KnownHostsApiAdapter getKnownHostsApiAdapter() {
        if(knownHostsApiAdapter == null) {
            knownHostsApiAdapter = new KnownHostsApiAdapter(getKnownHostsDbAdapter());
        }

        return knownHostsApiAdapter;
    }

    public TelnetConfigApiAdapter getTelnetConfigApiAdapter() {
        if (telnetConfigApiAdapter == null) {
            telnetConfigApiAdapter = new TelnetConfigApiAdapter(getTelnetConfigDbAdapter());
        }
        return telnetConfigApiAdapter;
    }

    /**
     * Known-host bulks are converted by one creator object that serves as both the local and the
     * remote creator, and are stored through the known-hosts database adapter.
     */
    public BulkApiAdapter<KnownHostBulk, KnownHostsDBModel> getKnownHostBulkApiAdapter() {
        if (knownHostBulkApiAdapter == null) {
            KnownHostBulkCreator creator = new KnownHostBulkCreator(
                    TermiusStorage.getInstance(),
                    new ContentPatcher<>(AppRegistry.INSTANCE.getSerializer())
            );
            knownHostBulkApiAdapter = new BulkApiAdapter<>(getKnownHostsDbAdapter(), creator, creator);
        }
        return knownHostBulkApiAdapter;
    }

    /**
     * Telnet config bulks use one creator built only from the storage singleton and a patcher,
     * unlike SSH config, which also needs the proxy and snippet adapters.
     */
    public BulkApiAdapter<TelnetConfigBulk, TelnetRemoteConfigDBModel> getTelnetConfigBulkApiAdapter() {
        if(telnetConfigBulkApiAdapter == null) {
            TelnetConfigBulkCreator creator = new TelnetConfigBulkCreator(
                    TermiusStorage.getInstance(),
                    new ContentPatcher<>(AppRegistry.INSTANCE.getSerializer())
            );
            telnetConfigBulkApiAdapter = new BulkApiAdapter<>(getTelnetConfigDbAdapter(), creator, creator);
        }

        return telnetConfigBulkApiAdapter;
    }

    public KnownHostsDBAdapter getKnownHostsDbAdapter() {
        if (knownHostsDbAdapter == null) {
            knownHostsDbAdapter = new KnownHostsDBAdapter(getContentResolver());
        }

        return knownHostsDbAdapter;
    }

    public TelnetConfigDBAdapter getTelnetConfigDbAdapter() {
        if (telnetConfigDbAdapter == null) {
            telnetConfigDbAdapter = new TelnetConfigDBAdapter(getContentResolver());
        }
        return telnetConfigDbAdapter;
    }

    /**
     * Not cached. Each call builds a File for known_hosts.txt in the app cache directory and
     * creates it empty if it is absent. A failed creation is only printed, and the File object is
     * still returned.
     */
    public File getKnownHostsFile() {
        File dir = context.getCacheDir();
        // Concatenating the directory File uses its path string, giving the form
        // cacheDir/known_hosts.txt with the platform separator.
        String path = dir + File.separator + "known_hosts.txt";
        File file = new File(path);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }

    public TelnetConfigIdentityApiAdapter getTelnetConfigIdentityApiAdapter() {
        if(telnetConfigIdentityApiAdapter == null) {
            telnetConfigIdentityApiAdapter = new TelnetConfigIdentityApiAdapter(getTelnetConfigIdentityDbAdapter());
        }

        return telnetConfigIdentityApiAdapter;
    }

    /**
     * Builds the lines from the database rather than from the cache file, taking only rows not
     * marked deleted. With no such rows the result is an empty array.
     */
    public String[] getKnownHostLines() {
        List<KnownHostsDBModel> hostsList = getKnownHostsDbAdapter().getItemListWhichNotDeleted();

        String[] lines = new String[hostsList.size()];
        for (int i = 0; i < hostsList.size(); i++) {
            // Each line is the hostname, one space, then the public key. For example, hostname h1
            // and key k1 give "h1 k1". A null field is printed as the text null by %s.
            lines[i] = String.format("%s %s", hostsList.get(i).getHostname(), hostsList.get(i).getPublicKey());
        }
        return lines;
    }

    /**
     * The creator gets the Telnet config and identity adapters plus the isIdentitySynced method
     * reference. Records are stored through the Telnet config identity database adapter.
     */
    public BulkApiAdapter<TelnetConfigIdentityBulk, TelnetConfigIdentityDBModel> getTelnetConfigIdentityBulkApiAdapter() {
        if (telnetConfigIdentityBulkApiAdapter == null) {
            TelnetConfigIdentityBulkCreator creator = new TelnetConfigIdentityBulkCreator(
                    getTelnetConfigDbAdapter(), getIdentityDbAdapter(),
                    SyncServiceHelper::isIdentitySynced
            );

            telnetConfigIdentityBulkApiAdapter = new BulkApiAdapter<>(getTelnetConfigIdentityDbAdapter(), creator, creator);
        }
        return telnetConfigIdentityBulkApiAdapter;

    }

    /**
     * Shared with getHistoryApiAdapter, which wraps this cache adapter together with the
     * last-connection adapter.
     */
    public LastConnectionCacheDBAdapter getLastConnectionCacheDbAdapter() {
        if(lastConnectionCacheDbAdapter == null) {
            lastConnectionCacheDbAdapter = new LastConnectionCacheDBAdapter(getContentResolver());
        }

        return lastConnectionCacheDbAdapter;
    }

    public TelnetConfigIdentityDBAdapter getTelnetConfigIdentityDbAdapter() {
        if (telnetConfigIdentityDbAdapter == null) {
            telnetConfigIdentityDbAdapter = new TelnetConfigIdentityDBAdapter(getContentResolver());
        }
        return telnetConfigIdentityDbAdapter;
    }

    /**
     * Static, so it works on whichever holder getInstance() returns. Going through
     * getKnownHostsFile first guarantees the file exists before it is truncated.
     */
    public static void clearKnownHosts() {
        File file = getInstance().getKnownHostsFile();
        try {
            // FileWriter opened without the append flag truncates the file to zero length as it
            // opens, which is what empties it. The empty write that follows adds no bytes.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write("");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
