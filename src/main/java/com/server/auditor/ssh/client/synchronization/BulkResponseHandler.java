/*
 * Processes the server's reply to a bulk sync request and applies it to local storage.
 * handleBulkResponse is the entry point. A 200 or 201 reply goes through handleBulkBody, which
 * stores the server's sync time in the key-value repository and then runs mergeFromBulk. A 400
 * reply is converted to a BulkBadRequest for the caller's bundle, and if that fails
 * handleErrorBody still tries to store the server's "now" time. mergeFromBulk runs one merger per
 * entity type in a fixed order, so records that others refer to are merged first; each merger gets
 * new AES and RSA cipher wrappers built from the current session's keys.
 */
package com.server.auditor.ssh.client.synchronization;

import okhttp3.ResponseBody;

import android.os.Bundle;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppRegistry;
import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.app.SessionHolder;
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel;
import com.server.auditor.ssh.client.crypto.AesCipher;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.crypto.CryptoParams;
import com.server.auditor.ssh.client.crypto.RsaCipher;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequestWithNow;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.group.ReorderGroupUtil;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SharedSshConfigIdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SharedTelnetConfigIdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SshConfigIdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.TelnetConfigIdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingFullData;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi.MultiKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;
import com.server.auditor.ssh.client.synchronization.merge.BulkDataMergeService;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeChainHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeGroups;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeIdentities;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeKnownHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeMultiKeys;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergePortKnockings;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeProxies;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeRule;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSharedSshConfigIdentities;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSharedTelnetConfigIdentities;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSnippetHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSnippets;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSshConfigIdentities;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSshConfigs;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeSshKeys;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeTagHosts;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeTags;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeTelnetConfigIdentities;
import com.server.auditor.ssh.client.synchronization.merge.BulkMergeTelnetConfigs;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.utils.EncryptionHelper;
import com.server.auditor.ssh.client.utils.SshKeyUsageChecker;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.crystalnix.terminal.utils.logging.ExceptionLogger;

import timber.log.Timber;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Converter;
import retrofit2.Response;

/**
 * Holds only the key-value repository used to record the last bulk sync time; everything else is
 * read from session and dependency singletons on each call.
 */
class BulkResponseHandler {

    /**
     * Receives the "Last Synced Time for bulk" string written by both the success path and the
     * error fallback path.
     */
    private KeyValueRepository mSharedPreferences;

    /**
     * The repository is stored as given; nothing here checks it for null, so a null value only
     * fails later, when a sync time is written.
     */
    BulkResponseHandler(KeyValueRepository sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    /**
     * Returns the HTTP status code in every case, even when bulk sync is disabled and nothing else
     * happens. Side effects depend on the code: 200/201 store the sync time and merge the data,
     * 400 fills resultBundle or stores the server time, and any other code is only reported to
     * analytics during a full sync.
     */
    int handleBulkResponse(String action, Response<BulkModelFullData> response, Bundle resultBundle) {
        int responseCode = response.code();

        // When the session has bulk sync turned off, the response is ignored completely: no
        // timestamp is saved, no merge runs and the bundle is left untouched.
        if (!SessionHolder.getSession().isBulkSyncEnabled()) {
            return responseCode;
        }
        // A single formatter is created per call and handed to both helpers, so it is never shared
        // between concurrent calls. It parses and formats in the device's default time zone, and
        // parse(String) stops after the seconds field, ignoring any trailing fraction or zone
        // suffix in the server text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        // Both success codes are handled the same way; a success with a null body is skipped
        // inside handleBulkBody.
        if (responseCode == 200 || responseCode == 201) {
            handleBulkBody(action, response, sdf, resultBundle);
        } else if (responseCode == 400 && response.errorBody() != null) {
            ResponseBody errorBody = response.errorBody();
            String errorContent = null;
            try {
                // An OkHttp body can be read only once, so its text is kept in errorContent. The
                // code then re-wraps that text for every later conversion instead of reading
                // errorBody again.
                errorContent = errorBody.string();
                // Uses the app's shared Retrofit instance, so the JSON converter configured there
                // decides how the error text maps onto BulkBadRequest.
                Converter<ResponseBody, BulkBadRequest> responseBodyConverter = RetrofitHelper.getRetrofit()
                        .responseBodyConverter(BulkBadRequest.class, new Annotation[0]);

                // The saved text is turned back into a ResponseBody with the original content
                // type, because the converter consumes a body rather than a string.
                BulkBadRequest bulkBadRequest = responseBodyConverter.convert(
                        ResponseBody.create(errorBody.contentType(), errorContent));

                if (bulkBadRequest != null) {
                    String errorMessage = bulkBadRequest.getErrorMessage();
                    // Only this exact permission message is passed on to analytics as text. Any
                    // other message, or a null one, is reported with a null message while still
                    // sending the status code.
                    if (errorMessage != null && errorMessage.contains("User does not have permission to create shared data.")) {
                        AnalyticsTracker.getInstance().onBulkSyncError(responseCode, errorMessage);
                    } else {
                        AnalyticsTracker.getInstance().onBulkSyncError(responseCode, null);
                    }
                    // Callers read the parsed error from the bundle under the
                    // "bad_request_error_model" key. If the conversion returns null, nothing is
                    // put in the bundle.
                    resultBundle.putParcelable("bad_request_error_model", bulkBadRequest);
                }
            } catch (Exception e) {
                // Any failure in reading, converting or reporting lands here and is logged, and
                // then the fallback below still tries to save the server time.
                ExceptionLogger.INSTANCE.log(e);

                try {
                    // If the body text was read before the failure, a new error Response is built
                    // from it, since the original body is already consumed. If reading itself
                    // failed, errorContent is still null and the original response is passed
                    // through unchanged.
                    Response<BulkModelFullData> errorResponse = errorContent != null
                            ? Response.<BulkModelFullData>error(
                                    ResponseBody.create(errorBody.contentType(), errorContent), response.raw())
                            : response;
                    // Failures in the fallback are only logged, so handleBulkResponse itself never
                    // throws from the 400 path.
                    handleErrorBody(errorResponse, sdf);
                } catch (IOException | ParseException ex) {
                    ExceptionLogger.INSTANCE.log(ex);
                }
            }
        } else if ("action_full_sync".equals(action)) {
            // Non-success codes other than a 400 with a body are reported only for the
            // "action_full_sync" action; for other actions they are silently returned.
            AnalyticsTracker.getInstance().onBulkSyncError(responseCode, null);
        }

        // The caller gets the raw status code and decides from it what to do next.
        return responseCode;
    }

    /**
     * Reads the server's current time from a 400 error body and saves it as the last bulk sync
     * time, so the next request can use the server's clock even though nothing was merged.
     * Conversion and parse errors are passed up to the caller.
     */
    private void handleErrorBody(Response<BulkModelFullData> response, SimpleDateFormat sdf) throws
            IOException, ParseException {
        Converter<ResponseBody, BulkBadRequestWithNow> responseBodyConverter = RetrofitHelper.getRetrofit()
                .responseBodyConverter(BulkBadRequestWithNow.class, new Annotation[0]);

        BulkBadRequestWithNow bulkModelFullData;
        // Without an error body there is nothing to convert, so no time is stored.
        if (response.errorBody() != null) {
            bulkModelFullData = responseBodyConverter.convert(response.errorBody());
        } else {
            bulkModelFullData = null;
        }

        if (bulkModelFullData != null) {
            String serverTime = bulkModelFullData.mNow;
            // The 'T' between date and time in the server value is replaced by a space so the text
            // fits the "yyyy-MM-dd HH:mm:ss" pattern.
            Date date = sdf.parse(serverTime.replace('T', ' '));
            if (date != null) {
                long dateInMillis = date.getTime();
                date.setTime(dateInMillis);
                Timber.i("Sync Now: %s", bulkModelFullData.mNow);
                // The value saved is the parsed time formatted back with the same pattern, so any
                // fraction or zone suffix from the server is dropped, while the seconds are kept.
                mSharedPreferences.edit().putString("Last Synced Time for bulk", sdf.format(date)).apply();
            }
        }
    }

    /**
     * Saves the server's lastSync time and then merges the payload. A time that cannot be parsed
     * is only logged, and the merge still runs with the previously stored time left in place.
     */
    private void handleBulkBody(String action, Response<BulkModelFullData> response, SimpleDateFormat sdf,
                                Bundle resultBundle) {
        BulkModelFullData bulkModel = response.body();

        if (bulkModel != null) {
            try {
                String serverTime = bulkModel.lastSync;
                // Same 'T'-to-space conversion as in handleErrorBody, because the server sends
                // both timestamps in one format.
                Date date = sdf.parse(serverTime.replace('T', ' '));
                if (date != null) {
                    long dateInMillis = date.getTime();
                    date.setTime(dateInMillis);
                    Timber.i("Sync Now: %s", bulkModel.lastSync);
                    mSharedPreferences.edit().putString("Last Synced Time for bulk", sdf.format(date)).apply();
                }
            } catch (ParseException e) {
                ExceptionLogger.INSTANCE.log(e);
            }

            // The merge runs only when the body was present; a null body means no timestamp update
            // and no merge.
            mergeFromBulk(action, bulkModel);
        }
    }

    /**
     * Applies every list in the bulk payload to the local database through one merger per type.
     * The shared deleteSet is passed to each merger, and the order is chosen so that each merger
     * runs after those whose database adapters it receives.
     */
    private void mergeFromBulk(String action, BulkModelFullData bulkModel) {
        List<SshKeyFullData> sshKeys = bulkModel.sshKeys;
        List<IdentityFullData> sshIdentities = bulkModel.sshIdentities;
        List<SshConfigFullData> sshConfigs = bulkModel.sshConfigs;
        List<TelnetConfigFullData> telnetConfigs = bulkModel.telnetConfigs;
        List<ProxyFullData> proxies = bulkModel.proxies;
        List<GroupFullData> groups = bulkModel.groups;
        List<HostFullData> hosts = bulkModel.hosts;
        List<RuleFullData> pfRules = bulkModel.pfRules;
        List<TagFullData> tags = bulkModel.tags;
        List<KnownHostFullData> knownHosts = bulkModel.knownHosts;
        List<TagHostFullData> tagHosts = bulkModel.tagHosts;
        List<SnippetHostFullData> snippetHosts = bulkModel.snippetHosts;
        List<ChainHostFullData> chainHosts = bulkModel.chainHosts;
        List<SnippetFullData> snippets = bulkModel.snippets;
        List<PortKnockingFullData> portKnockings = bulkModel.portKnockings;
        List<SshConfigIdentityFullData> sshConfigIdentitySet = bulkModel.sshConfigIdentitySet;
        List<SharedSshConfigIdentityFullData> sharedSshConfigIdentitySet = bulkModel.sharedSshConfigIdentitySet;
        List<TelnetConfigIdentityFullData> telnetConfigIdentityList = bulkModel.telnetConfigIdentitySet;
        List<SharedTelnetConfigIdentityFullData> sharedTelnetConfigIdentityList = bulkModel.sharedTelnetConfigIdentitySet;
        List<MultiKeyFullData> multiKeySet = bulkModel.multiKeySet;
        DeleteSet deleteSet = bulkModel.deleteSet;

        // Only the "action_get_first_bulk" action uses FirstMerge; every other action, including
        // full sync, uses DefaultMerge.
        SyncIntentService.MergeType mergeType = action.equals("action_get_first_bulk")
                ? SyncIntentService.MergeType.FirstMerge : SyncIntentService.MergeType.DefaultMerge;

        // Decides how keys and identities are handled. When they are synced, all of them are
        // merged. When they are not synced but encryption is enabled, only a selected subset is
        // merged. When neither holds, keys and identities are not merged at all.
        boolean identitySynced = SyncServiceHelper.isIdentitySynced();

        // Keys are merged before identities, since the identity merger also receives the SSH key
        // adapter.
        if (identitySynced) {
            new BulkMergeSshKeys(createRemoteEncryptor(),
                    createTeamEncryptor(),
                    AppDependencies.getInstance().getSshKeyDbAdapter(),
                    AppRegistry.instance.getSyncExecutor()).merge(sshKeys, deleteSet, mergeType);

            new BulkMergeIdentities(createRemoteEncryptor(),
                    createTeamEncryptor(),
                    AppDependencies.getInstance().getSshKeyDbAdapter(),
                    AppDependencies.getInstance().getIdentityDbAdapter(),
                    AppRegistry.instance.getSyncExecutor()).merge(sshIdentities, deleteSet, mergeType);
        } else if (new EncryptionHelper().isEnabled()) {
            // Mergers are created up front so that the selected lists, built below, can be passed
            // to them after filtering.
            BulkDataMergeService<SshKeyFullData> bulkMergeSshKeys = new BulkMergeSshKeys(
                    createRemoteEncryptor(),
                    createTeamEncryptor(),
                    AppDependencies.getInstance().getSshKeyDbAdapter(),
                    AppRegistry.instance.getSyncExecutor());
            // A key is kept if it is marked shared. Otherwise it is kept only if
            // SshKeyUsageChecker finds it used by a proxy or an identity in this same response. A
            // key with a null shared flag follows the unshared path.
            List<SshKeyFullData> shakedKeysToMerge = new ArrayList<>();
            for (SshKeyFullData sshKey : sshKeys) {
                if (sshKey.getShared() != null && sshKey.getShared()) {
                    shakedKeysToMerge.add(sshKey);
                } else {
                    boolean isSshKeyUsed = SshKeyUsageChecker.INSTANCE.isSshKeyUsed(sshKey, proxies, sshIdentities);
                    if (isSshKeyUsed) {
                        shakedKeysToMerge.add(sshKey);
                    }
                }
            }

            BulkDataMergeService<IdentityFullData> bulkMergeIdentities = new BulkMergeIdentities(
                    createRemoteEncryptor(),
                    createTeamEncryptor(),
                    AppDependencies.getInstance().getSshKeyDbAdapter(),
                    AppDependencies.getInstance().getIdentityDbAdapter(),
                    AppRegistry.instance.getSyncExecutor());
            List<IdentityFullData> shakedIdentitiesToMerge = new ArrayList<>();
            // Identities with a null shared flag are skipped entirely. Shared ones are kept. An
            // unshared one is kept only if it has a local id and is tied to a deleted shared
            // config link, or is referenced by a proxy in this response.
            for (IdentityFullData identity : sshIdentities) {
                Boolean shared = identity.getShared();
                if (shared == null) {
                    continue;
                }

                if (shared) {
                    shakedIdentitiesToMerge.add(identity);
                } else {
                    // The local id is needed to match against the identity ids stored in local
                    // shared-link records; an identity never stored locally cannot match, so it is
                    // skipped.
                    Long localIdentityId = identity.getLocalId();
                    if (localIdentityId == null) {
                        continue;
                    }
                    // Checks the remote ids in deleteSet for shared SSH config identities, so an
                    // identity whose shared link is being removed is still synced.
                    checkDeletedSharedSshConfigsToAddIdentityToSync(deleteSet.sharedSshConfigIdentities,
                            shakedIdentitiesToMerge,
                            identity,
                            localIdentityId);

                    // The same check for shared Telnet config links; both checks and the proxy
                    // check guard against adding the identity twice.
                    checkDeletedSharedTelnetConfigsToAddIdentityToSync(deleteSet.sharedTelnetConfigIdentities,
                            shakedIdentitiesToMerge,
                            identity,
                            localIdentityId);
                    // Proxies are compared by remote identity id, so this check works even when
                    // the identity has no local copy yet, but the local-id guard above runs first.
                    checkProxiesToAddIdentityToSync(proxies,
                            shakedIdentitiesToMerge,
                            identity);
                }
            }

            // Each kept identity pulls in the key it points to. For example, an unshared key with
            // id 7 that the usage check rejected is still added when a kept identity has sshKeyId
            // 7. Identities without a key reference add nothing.
            for (IdentityFullData identity : shakedIdentitiesToMerge) {
                for (SshKeyFullData key : sshKeys) {
                    if (identity.getSshKeyId() != null) {
                        if (key.getId() == identity.getSshKeyId().getId()) {
                            if (!shakedKeysToMerge.contains(key)) {
                                shakedKeysToMerge.add(key);
                            }
                        }
                    }
                }
            }

            // Keys are merged before identities so that identity records can resolve the keys they
            // reference.
            bulkMergeSshKeys.merge(shakedKeysToMerge, deleteSet, mergeType);
            bulkMergeIdentities.merge(shakedIdentitiesToMerge, deleteSet, mergeType);
        }

        // Snippets come before SSH configs because the SSH config merger also receives the snippet
        // adapter.
        new BulkMergeSnippets(createRemoteEncryptor(),
                createTeamEncryptor(),
                AppDependencies.getInstance().getSnippetDbAdapter(),
                AppRegistry.instance.getSyncExecutor()).merge(snippets, deleteSet, mergeType);

        // Proxies are merged after identities, since the proxy merger receives the identity
        // adapter, and before SSH configs, which receive the proxy adapter.
        new BulkMergeProxies(createRemoteEncryptor(),
                createTeamEncryptor(),
                AppDependencies.getInstance().getProxyDbAdapter(),
                AppDependencies.getInstance().getIdentityDbAdapter(), AppRegistry.instance.getSyncExecutor()).merge(proxies, deleteSet, mergeType);


        // SSH configs need proxies, snippets and identities already in place, which the steps
        // above provide.
        new BulkMergeSshConfigs(createRemoteEncryptor(),
                createTeamEncryptor(),
                AppDependencies.getInstance().getProxyDbAdapter(),
                AppDependencies.getInstance().getSnippetDbAdapter(),

                AppDependencies.getInstance().getSshConfigDbAdapter(),
                AppDependencies.getInstance().getIdentityDbAdapter(),

                AppRegistry.instance.getSyncExecutor())
                .merge(sshConfigs, deleteSet, mergeType);

        // Telnet configs are merged after identities and before groups and hosts, which both
        // receive the Telnet config adapter.
        new BulkMergeTelnetConfigs(createRemoteEncryptor(),
                createTeamEncryptor(),
                AppDependencies.getInstance().getTelnetConfigDbAdapter(),
                AppDependencies.getInstance().getIdentityDbAdapter(),
                AppRegistry.instance.getSyncExecutor())
                .merge(telnetConfigs, deleteSet, mergeType);

        // Groups take both config adapters and the sync helper, so they run after SSH and Telnet
        // configs.
        BulkDataMergeService<GroupFullData> bulkMergeGroups = new BulkMergeGroups(createRemoteEncryptor(),
                createTeamEncryptor(),
                AppDependencies.getInstance().getSshConfigDbAdapter(),
                AppDependencies.getInstance().getTelnetConfigDbAdapter(),
                AppDependencies.getInstance().getGroupDbAdapter(),
                AppRegistry.instance.getSyncExecutor(),
                AppRegistry.instance.getSyncHelper());

        // Reorder groups
        new ReorderGroupUtil<GroupFullData>().reorderGroupList(groups);
        // The reordering runs on the same groups list object that is merged here.
        bulkMergeGroups.merge(groups, deleteSet, mergeType);

        // Hosts run after configs and groups, whose adapters this merger receives.
        new BulkMergeHosts(createRemoteEncryptor(),
                createTeamEncryptor(),
                AppDependencies.getInstance().getHostsDbAdapter(),
                AppDependencies.getInstance().getSshConfigDbAdapter(),
                AppDependencies.getInstance().getTelnetConfigDbAdapter(),
                AppDependencies.getInstance().getGroupDbAdapter(), AppRegistry.instance.getSyncExecutor()).merge(hosts, deleteSet, mergeType);

        // Port knockings and forwarding rules both receive the hosts adapter, so they run after
        // hosts.
        new BulkMergePortKnockings(createRemoteEncryptor(),
                createTeamEncryptor(),
                AppDependencies.getInstance().getPortKnockingDbAdapter(),
                AppDependencies.getInstance().getHostsDbAdapter(),
                AppRegistry.instance.getSyncExecutor()).merge(portKnockings, deleteSet, mergeType);
        // Forwarding rules are merged from the pfRules list of the payload.
        new BulkMergeRule(createRemoteEncryptor(),
                createTeamEncryptor(),
                AppDependencies.getInstance().getHostsDbAdapter(),
                AppDependencies.getInstance().getPfRulesDbAdapter(),
                AppRegistry.instance.getSyncExecutor()).merge(pfRules, deleteSet, mergeType);

        // Tags come before tag-host links, which connect tags to hosts that are both already
        // merged at that point.
        new BulkMergeTags(createRemoteEncryptor(),
                createTeamEncryptor(),
                AppDependencies.getInstance().getTagDbAdapter(),
                AppRegistry.instance.getSyncExecutor()).merge(tags, deleteSet, mergeType);
        // The tag-host, snippet-host and chain-host mergers get no sync executor, unlike most
        // other mergers here.
        new BulkMergeTagHosts(createRemoteEncryptor(),
                createTeamEncryptor(),
                AppDependencies.getInstance().getTagHostDbAdapter()).merge(tagHosts, deleteSet, mergeType);
        // Snippet-host links run after both snippets and hosts exist locally.
        new BulkMergeSnippetHosts(createRemoteEncryptor(),
                createTeamEncryptor(),
                AppDependencies.getInstance().getSnippetHostDbAdapter()).merge(snippetHosts, deleteSet, mergeType);
        // Chain hosts receive the SSH config and hosts adapters, so they run after both.
        new BulkMergeChainHosts(createRemoteEncryptor(), createTeamEncryptor(), AppDependencies
                .getInstance().getChainHostsDbAdapter(), AppDependencies.getInstance().getSshConfigDbAdapter(),
                AppDependencies.getInstance().getHostsDbAdapter())
                .merge(chainHosts, deleteSet, mergeType);


        // Known hosts do not depend on the other types merged here and use only their own adapter.
        new BulkMergeKnownHosts(createRemoteEncryptor(), createTeamEncryptor(), AppDependencies.getInstance().getKnownHostsDbAdapter(), AppRegistry.instance.getSyncExecutor())
                .merge(knownHosts, deleteSet, mergeType);

        // Links between configs and identities are merged in full only when identities are synced,
        // after configs and identities both exist locally.
        if (identitySynced) {
            new BulkMergeSshConfigIdentities(
                    createRemoteEncryptor(),
                    createTeamEncryptor(),
                    AppDependencies.getInstance().getSshConfigIdentityDbAdapter(),
                    AppDependencies.getInstance().getSshConfigDbAdapter(),
                    AppDependencies.getInstance().getIdentityDbAdapter())
                    .merge(sshConfigIdentitySet, deleteSet, mergeType);

            new BulkMergeTelnetConfigIdentities(
                    createRemoteEncryptor(),
                    createTeamEncryptor(),
                    AppDependencies.getInstance().getTelnetConfigIdentityDbAdapter(),
                    AppDependencies.getInstance().getTelnetConfigDbAdapter(),
                    AppDependencies.getInstance().getIdentityDbAdapter())
                    .merge(telnetConfigIdentityList, deleteSet, mergeType);
        }

        // Shared config-identity links are merged whenever encryption is enabled, whether or not
        // identities are synced, and they use the shared deleteSet lists checked earlier.
        if (new EncryptionHelper().isEnabled()) {
            new BulkMergeSharedSshConfigIdentities(
                    createRemoteEncryptor(),
                    createTeamEncryptor(),
                    AppDependencies.getInstance().getSharedSshConfigIdentityDbAdapter(),
                    AppDependencies.getInstance().getSshConfigDbAdapter(),
                    AppDependencies.getInstance().getIdentityDbAdapter())
                    .merge(sharedSshConfigIdentitySet, deleteSet, mergeType);

            new BulkMergeSharedTelnetConfigIdentities(
                    createRemoteEncryptor(),
                    createTeamEncryptor(),
                    AppDependencies.getInstance().getSharedTelnetConfigIdentityDbAdapter(),
                    AppDependencies.getInstance().getTelnetConfigDbAdapter(),
                    AppDependencies.getInstance().getIdentityDbAdapter())
                    .merge(sharedTelnetConfigIdentityList, deleteSet, mergeType);
        }

        // Multi-keys are merged last, just before the finish event is reported to analytics.
        new BulkMergeMultiKeys(createRemoteEncryptor(),
                createTeamEncryptor(),
                AppDependencies.getInstance().getMultiKeyDbAdapter(), AppRegistry.instance.getSyncExecutor()).merge(multiKeySet, deleteSet, mergeType);

        // Reported after every merge call has returned; an exception thrown by any merger skips
        // this report.
        AnalyticsTracker.getInstance().onBulkMergeFinished();
    }

    /**
     * Adds the identity to the list when a locally stored shared SSH config link, named by a
     * remote id in the delete list, points to this identity's local id. Remote ids with no local
     * record are skipped.
     */
    private void checkDeletedSharedSshConfigsToAddIdentityToSync(
            List<Long> deleteSharedSshConfigsIdentityId,
            List<IdentityFullData> shakedIdentitiesList,
            IdentityFullData identity,
            Long localIdentityId
    ) {
        for (Long sharedSctConfigIdentityId : deleteSharedSshConfigsIdentityId) {
            SharedSshConfigIdentityDBModel sharedSshConfig =
                    AppDependencies.getInstance().getSharedSshConfigIdentityDbAdapter()
                            .getItemByRemoteId(sharedSctConfigIdentityId);
            if (sharedSshConfig == null) {
                continue;
            }
            // The contains check keeps the identity from being added twice, even if several
            // deleted links point to it.
            if (localIdentityId.equals(sharedSshConfig.getIdentityId()) && !shakedIdentitiesList.contains(identity)) {
                shakedIdentitiesList.add(identity);
            }
        }
    }

    /**
     * Mirrors the SSH variant for shared Telnet config links, using the Telnet shared-link adapter
     * for the local lookup.
     */
    private void checkDeletedSharedTelnetConfigsToAddIdentityToSync(
            List<Long> deleteSharedTelnetConfigsIdentityId,
            List<IdentityFullData> shakedIdentitiesList,
            IdentityFullData identity,
            Long localIdentityId
    ) {
        for (Long sharedTelnetConfigIdentityId : deleteSharedTelnetConfigsIdentityId) {
            SharedTelnetConfigIdentityDBModel sharedTelnetConfigIdentityDBModel =
                    AppDependencies.getInstance().getSharedTelnetConfigIdentityDbAdapter()
                            .getItemByRemoteId(sharedTelnetConfigIdentityId);
            if (sharedTelnetConfigIdentityDBModel == null) {
                continue;
            }
            // Matches on the local identity id stored in the shared link record, not on the remote
            // id of the identity.
            if (localIdentityId.equals(sharedTelnetConfigIdentityDBModel.getIdentityId()) && !shakedIdentitiesList.contains(identity)) {
                shakedIdentitiesList.add(identity);
            }
        }
    }

    /**
     * Adds the identity once if any proxy in the response names it by remote id. Proxies without
     * an identity reference are skipped.
     */
    private void checkProxiesToAddIdentityToSync(
            List<ProxyFullData> proxies,
            List<IdentityFullData> shakedIdentitiesList,
            IdentityFullData identity
    ) {
        for (ProxyFullData proxyFullData : proxies) {
            WithRecourseId proxyIdentity = proxyFullData.getIdentityId();
            if (proxyIdentity == null) {
                continue;
            }
            if (proxyIdentity.getId() == identity.getId() && !shakedIdentitiesList.contains(identity)) {
                shakedIdentitiesList.add(identity);
            }
        }
    }

    /**
     * Builds a new RSA-based wrapper on each call, using the team key from the session as it
     * stands at that moment.
     */
    private CipherWrapper createTeamEncryptor() {
        return new CipherWrapper(new RsaCipher(new CryptoParams()), SessionHolder.getSession().getTeamKey());
    }

    /**
     * Builds a new AES-based wrapper on each call with the session's remote key; every merger
     * above gets its own instance.
     */
    private CipherWrapper createRemoteEncryptor() {
        return new CipherWrapper(new AesCipher(new CryptoParams()), SessionHolder.getSession().getRemoteKey());
    }
}
