/*
 * Lists team members' public keys and lets a tap approve a pending key. Keys arrive in a
 * MutableLiveData chosen by teamPublicKeys(). Each value the observer receives replaces the
 * adapter's items. loadKeys fetches the collection on the IO dispatcher and stores it on the main
 * thread. A tap calls the approve endpoint and then runs loadKeys again, so the list shows the
 * server's new state. Nothing happens when no API key is stored.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.crypto.KeySyncClient
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeyCollection
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the team members' public keys with their state; tapping a key that waits for
 * confirmation approves it on the cloud service, and the list is loaded again.
 */
open class MemberKeyConfirmationFragment : Fragment(R.layout.team_member_keys_fragment) {

    /**
     * Created once for each fragment instance and reused whenever the view is recreated; its items
     * list is cleared and filled again by the observer.
     */
    private val adapter = MemberKeyAdapter(ArrayList())

    /**
     * Open so that a subclass can read the keys from a different ViewModel;
     * ViewModelProvider(this) returns the same instance for this fragment each time.
     */
    protected open fun teamPublicKeys(): MutableLiveData<TeamMemberPublicKeyCollection> =
        ViewModelProvider(this).get(MemberKeyViewModel::class.java).teamPublicKeys

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // Rows are created by the adapter, so click handlers are attached here as rows attach.
        list.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(child: View) {
                // A detaching row can report position -1 (NO_POSITION); getOrNull then returns
                // null and the tap is ignored.
                child.setOnClickListener { onMemberClicked(list.getChildAdapterPosition(child)) }
            }

            override fun onChildViewDetachedFromWindow(child: View) {}
        })
        // Tied to the view's lifecycle, so no updates arrive after the view is gone; a value
        // already held is delivered again to a new view.
        teamPublicKeys().observe(viewLifecycleOwner) { collection ->
            adapter.items.clear()
            adapter.items.addAll(collection.objects)
            adapter.notifyDataSetChanged()
        }
        loadKeys()
    }

    private fun loadKeys() {
        val apiKey = AppSettings.getInstance().apiKey ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Assigning value sets the LiveData, which must happen on the main thread;
                // lifecycleScope resumes here after withContext.
                teamPublicKeys().value = withContext(Dispatchers.IO) {
                    KeySyncClient().apply { this.apiKey = apiKey }.requestTeamMemberPublicKeys()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // On any other failure the list keeps its old items and a toast is shown.
                Toast.makeText(requireContext(), R.string.network_is_unreachable, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun onMemberClicked(position: Int) {
        val member = adapter.items.getOrNull(position) ?: return
        val apiKey = AppSettings.getInstance().apiKey ?: return
        // Only a member with a public key and no team key yet can be approved; other taps do
        // nothing.
        if (member.publicKey == null || member.hasTeamKey) {
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val approved = try {
                withContext(Dispatchers.IO) {
                    // execute() blocks, so it runs on IO; a non-2xx response gives false.
                    RetrofitHelper.getAuthSyncRestInterface(apiKey).approveTeamMemberPublicKey(member).execute().isSuccessful
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                false
            }
            if (!approved) {
                Toast.makeText(requireContext(), R.string.network_is_unreachable, Toast.LENGTH_SHORT).show()
            }
            // The reload runs whether the approval worked or failed.
            loadKeys()
        }
    }
}
