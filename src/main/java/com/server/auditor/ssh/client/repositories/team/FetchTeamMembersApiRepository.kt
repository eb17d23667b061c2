/*
 * Fetches team members through the authenticated sync API and reduces each entry to a TeamMember
 * that carries only its email. The request runs on the injected dispatcher. Every outcome is
 * wrapped in a FetchTeamMembersResult: a missing client gives Failed with an empty message, and a
 * non-success response gives Failed with the error body text. An IOException gives Idle, and any
 * other exception gives Error.
 */
package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.RestApiClientFactory
import com.server.auditor.ssh.client.models.teams.TeamMember
import java.io.IOException
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * This repository is used to fetch team members from the API.
 */
class FetchTeamMembersApiRepository(
    private val restApiClientFactory: RestApiClientFactory,
    private val networkDispatcher: ExecutorCoroutineDispatcher
) {

    companion object {}

    sealed class FetchTeamMembersResult {
        data class Success(val teamMembers: List<TeamMember>) : FetchTeamMembersResult()
        data class Failed(private val error: String) : FetchTeamMembersResult()
        object Idle : FetchTeamMembersResult()
        data class Error(private val exception: Exception) : FetchTeamMembersResult()
    }

    suspend fun fetchTeamMembers(): FetchTeamMembersResult {
        val apiClient = restApiClientFactory.getAuthSyncRestInterfaceOrNull() ?: return FetchTeamMembersResult.Failed("")
        try {
            val response = withContext(networkDispatcher) {
                apiClient.requestTeamMembersAndInvitesNew(100, 0)
            }
            val body = response.body()
            // Success requires both a 2xx status and a non-null body.
            return if (response.isSuccessful && body != null) {
                FetchTeamMembersResult.Success(
                    teamMembers = body.results.map {
                        TeamMember(
                            email = it.email
                        )
                    }
                )
            } else {
                // If errorBody() is null, the failure message falls back to an empty string.
                FetchTeamMembersResult.Failed(response.errorBody()?.string() ?: "")
            }
        } catch (e: IOException) {
            return FetchTeamMembersResult.Idle
        } catch (e: Exception) {
            return FetchTeamMembersResult.Error(e)
        }
    }
}
