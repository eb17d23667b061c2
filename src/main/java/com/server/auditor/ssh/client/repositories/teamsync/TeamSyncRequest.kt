/*
 * Fetches the whole vault in one blocking bulk request on the given dispatcher, turns its groups
 * and hosts into Gson trees, and builds a GroupItem for each group marked shared. Each item's
 * label comes from TeamSyncRepository decrypting the group's content, and its host count from a
 * recursive walk down parent_group links.
 */
package com.server.auditor.ssh.client.repositories.teamsync

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.server.auditor.ssh.client.app.RestApiClientFactory
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Asks the cloud for the account's vault and picks out the groups the team shares, each with its
 * title and the hosts in it and its nested groups.
 */
class TeamSyncRequest(
    private val localDatabase: RestApiClientFactory,
    private val dispatcher: CoroutineDispatcher,
    private val repository: TeamSyncRepository,
    private val gson: Gson
) {

    /**
     * Throws IOException when the cloud cannot be reached, IllegalStateException when it refuses.
     */
    suspend fun requestSharedGroups(): List<GroupItem> = withContext(dispatcher) {
        val api = localDatabase.getAuthSyncRestInterfaceOrNull() ?: throw IllegalStateException("Not signed in")
        val response = api.getBulk().execute()
        val vault = response.body()
        if (!response.isSuccessful || vault == null) {
            throw IllegalStateException("The vault request ended with ${response.code()}")
        }
        // Converting the typed lists to JsonObjects lets the fields below be read by name.
        val groups = gson.toJsonTree(vault.groups).asJsonArray.map { it.asJsonObject }
        val hosts = gson.toJsonTree(vault.hosts).asJsonArray.map { it.asJsonObject }
        groups.filter { isShared(it) }.map { group ->
            val model = GroupDBModel(repository.readLabel(group.get("content").asString))
            model.setIdInDatabase(group.get("id").asLong)
            model.isShared = true
            model.countAllNestedHosts = countHosts(group.get("id").asLong, groups, hosts)
            GroupItem(model)
        }
    }

    /**
     * A group without the shared key counts as not shared.
     */
    private fun isShared(item: JsonObject) = item.has("shared") && item.get("shared").asBoolean

    private fun reference(item: JsonObject, name: String): Long? {
        val value = item.get(name)
        // Returns the id inside a nested reference object such as {"id": 7}; a missing field or
        // any non-object value gives null, which never matches a group id.
        return if (value == null || !value.isJsonObject) null else value.asJsonObject.get("id").asLong
    }

    /**
     * Counts a group's own hosts plus those of every group below it: group 1 with 2 hosts and a
     * child group 5 holding 3 hosts gives 5.
     */
    private fun countHosts(groupId: Long, groups: List<JsonObject>, hosts: List<JsonObject>): Int =
        hosts.count { reference(it, "group") == groupId } +
            groups.filter { reference(it, "parent_group") == groupId }
                .sumOf { countHosts(it.get("id").asLong, groups, hosts) }
}
