/*
 * Edits an existing snippet or creates a new one, together with the hosts linked to it by default.
 * newInstance passes the model through arguments, and onCreate keeps it as `snippet` only when it
 * has a database id. In that case it loads the stored host links off the main thread and shows
 * them as a summary. snippetHostDBModelList is shared state: it is filled by that loader, replaced
 * by the host picker callback, emptied by the clear button and compared with the database by
 * saveSnippet. saveSnippet posts or puts the snippet, syncs the host links, pops this screen,
 * starts a full sync and posts SnippetSavedEvent.
 */
package com.server.auditor.ssh.client.fragments.snippets

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.crystalnix.terminal.utils.logging.ExceptionLogger
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.fragments.editors.base.BaseEditorFragment
import com.server.auditor.ssh.client.interfaces.ConnectionStateListener
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.utils.EventBus
import com.server.auditor.ssh.client.utils.TextWatcherAdapter
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.widget.validation.FieldValidator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateSnippetFragment : BaseEditorFragment(), ConnectionStateListener {

    /**
     * Current default host links for the form. saveSnippet treats this list as the wanted end
     * state when it diffs against the stored links.
     */
    private val snippetHostDBModelList = ArrayList<SnippetHostDBModel>()
    /**
     * Null means a new snippet. This decides the title, whether the create-in section shows, and
     * whether saving posts or puts.
     */
    private var snippet: SnippetDBModel? = null
    /**
     * Set in onViewCreated, so isScriptValid must not run before the view exists.
     */
    private lateinit var scriptValidationManager: FieldValidator

    companion object {
        @JvmStatic
        fun newInstance(model: SnippetDBModel?): CreateSnippetFragment {
            return CreateSnippetFragment().apply {
                model?.let {
                    // The key must match the one read in onCreate. With a null model no arguments
                    // are set, and the fragment opens as a new snippet.
                    arguments = Bundle().apply { putParcelable("bundle_snippet_key", it) }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            val model = arguments.getParcelable<SnippetDBModel>("bundle_snippet_key")
            model?.let {
                // A model with idInDatabase of 0 or less is handled as new: snippet stays null and
                // no host links are loaded.
                if (model.idInDatabase > 0) {
                    // The coroutine starts on the main thread, so the summary is built and shown
                    // on the main thread after the IO query returns.
                    lifecycleScope.launch {
                        initSnippetHostList(model)
                        setDefaultHostsText(buildHostsSummary())
                    }
                    snippet = it
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.snippet_edit, container, false)
        return wrapContentView(v)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.default_hosts_picker_layout)
            .setOnClickListener { v -> onDefaultHostsClick(v) }
        //init the script validation manager:
        initValidationManager()
        // The fields are filled from the stored snippet once per view, before saved view state
        // is restored.
        fillFormFromSnippet()
        //show the "create in" section for new snippets:
        showCreateInSection()
    }

    private fun isScriptValid(): Boolean {
        // The lambda rejects null or empty text, and R.string.required_field is the message passed
        // to the validator for that case.
        return scriptValidationManager.validate(R.string.required_field) {
            isNonEmpty(it)
        }
    }

    private fun isNonEmpty(value: String?): Boolean {
        return !TextUtils.isEmpty(value)
    }

    private fun clearDefaultHosts() {
        val defaultHostsPicker =
            requireView().findViewById<TextView>(R.id.default_hosts_picker)
        // Only the displayed text is cleared; callers clear snippetHostDBModelList themselves.
        defaultHostsPicker.text = null
        setClearButtonVisible(false)
    }

    private fun showCreateInSection() {
        // The section shows only for a new snippet when both the share and team capability
        // settings are on. Otherwise the layout keeps its inflated visibility.
        if (snippet != null) {
            return
        }
        if (!AppSettings.getInstance().isShowShareCapabilities) {
            return
        }
        if (!AppSettings.getInstance().isTeamCapabilitiesAvailable) {
            return
        }
        val createInLayout = requireView().findViewById<LinearLayoutCompat>(R.id.create_in_layout)
        createInLayout.visibility = View.VISIBLE
        val createInSpinner = requireView().findViewById<AppCompatSpinner>(R.id.create_in_spinner)
        // Position 0 is selected by default, and buildSnippetModel reads position 0 as a shared
        // snippet.
        createInSpinner.setSelection(0)
        val createInTitle =
            requireView().findViewById<AppCompatTextView>(R.id.create_in_title)
        createInTitle.setText(R.string.create_in_snippets)
    }

    private fun fillFormFromSnippet() {
        if (snippet != null) {
            val editForTitleOfSnippet =
                requireView().findViewById<MaterialEditText>(R.id.editForTitleOfSnippet)
            editForTitleOfSnippet.setText(snippet!!.getTitle())
            val editForSnippetScript =
                requireView().findViewById<MaterialEditText>(R.id.editForSnippetScript)
            editForSnippetScript.setText(snippet!!.getExpression())
            val closeAfterRunDefault =
                requireView().findViewById<SwitchCompat>(R.id.close_after_run_default)
            closeAfterRunDefault.isChecked = snippet!!.closeAfterRunDefault
        }
        // This runs for new snippets too, so the clear button is hidden while the picker text is
        // empty.
        setupClearDefaultsButton()
    }

    private fun setupClearDefaultsButton() {
        setClearButtonVisible(
            !TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.default_hosts_picker).text)
        )
        val headerColorId = AppSettings.getInstance().getHeaderColorId()
        // A header color id of 0 keeps the button's default background; any other id switches it
        // to the green circle selector.
        if (headerColorId != 0) {
            val clearDefaultsBtn =
                requireView().findViewById<AppCompatImageButton>(R.id.clear_defaults_image_button)
            clearDefaultsBtn.background = ContextCompat.getDrawable(
                requireView().findViewById<LinearLayout>(R.id.default_hosts_picker_layout)
                    .context,
                R.drawable.circle_btn_selector_green
            )
        }
        val clearDefaultsBtn =
            requireView().findViewById<AppCompatImageButton>(R.id.clear_defaults_image_button)
        clearDefaultsBtn.setOnClickListener { view -> onClearDefaultsClick(view) }
    }

    private fun onClearDefaultsClick(view: View) {
        // The list is emptied here, so the next save deletes every stored link for this snippet.
        snippetHostDBModelList.clear()
        clearDefaultHosts()
    }

    private suspend fun initSnippetHostList(model: SnippetDBModel) {
        val db = AppDependencies.getInstance().snippetHostDbAdapter
        snippetHostDBModelList.addAll(withContext(Dispatchers.IO) {
            // For idInDatabase 5 the selection reads "snippet_id=5 and status!=2", which excludes
            // rows whose status is 2.
            val selection = String.format(
                "%s=%s and %s!=%s",
                "snippet_id", model.idInDatabase, "status",
                2
            )
            db.getItemList(selection)
        })
    }

    private fun initValidationManager() {
        scriptValidationManager =
            FieldValidator(requireView().findViewById<MaterialEditText>(R.id.editForSnippetScript))
    }

    private fun isSharedReadOnly(): Boolean {
        // Only an existing shared snippet can be read-only, and only while team capabilities are
        // unavailable.
        return snippet?.isShared == true && !(AppSettings.getInstance().isTeamCapabilitiesAvailable)
    }

    private fun onDefaultHostsClick(view: View) {
        openHostsPicker()
    }

    private fun buildHostsSummary(): String {
        val builder = StringBuilder()
        for (snippetHostDBModel in snippetHostDBModelList) {
            // Each host is looked up on the calling thread, and links whose connection is not
            // found are skipped. Example: aliases "web" and "" with host "db" give "web, db".
            val connection = AppDependencies.getInstance().hostsDbAdapter.getConnectionById(snippetHostDBModel.getHostId())
            if (connection != null) {
                if (builder.isNotEmpty()) {
                    builder.append(", ")
                }
                if (!TextUtils.isEmpty(connection.getAlias())) {
                    builder.append(connection.getAlias())
                } else {
                    builder.append(connection.getHost())
                }
            }
        }
        return builder.toString()
    }

    private fun buildSnippetModel(): SnippetDBModel {
        val snippetTitleView =
            requireView().findViewById<MaterialEditText>(R.id.editForTitleOfSnippet)
        val title = snippetTitleView.text.toString().trim()
        val scriptView =
            requireView().findViewById<MaterialEditText>(R.id.editForSnippetScript)
        val script = scriptView.text.toString().trim()

        val runDefaultView = requireView().findViewById<SwitchCompat>(R.id.close_after_run_default)
        val runDefault = runDefaultView.isChecked
        // Title and script are trimmed before they are stored.
        val model = SnippetDBModel(title, script, runDefault)
        // The identity fields are copied from the loaded snippet so that putItem updates the same
        // record.
        if (snippet != null) {
            model.setIdOnServer(snippet!!.getIdOnServer())
            model.setUpdatedAtTime(snippet!!.updatedAtTime)
            model.setIdInDatabase(snippet!!.idInDatabase)
            model.setShared(snippet!!.isShared)
        }
        if (snippet == null) {
            if (AppSettings.getInstance().isTeamCapabilitiesAvailable && AppSettings.getInstance().isShowShareCapabilities
            ) {
                val createInSpinner = requireView().findViewById<AppCompatSpinner>(R.id.create_in_spinner)
                // Only spinner position 0 marks the new snippet as shared; other positions leave
                // isShared as the constructor set it.
                if (createInSpinner.selectedItemPosition == 0) {
                    model.setShared(
                        createInSpinner.selectedItemPosition == 0
                    )
                }
            }
        }
        return model
    }

    private fun updateHostsCountSetting(isUserEnvironment: Boolean) {
        try {
            // The count is taken after postItem has run. Any exception is logged, so an analytics
            // failure does not stop the save.
            val snippetCount =
                AppDependencies.getInstance().snippetDbAdapter.itemListWhichNotDeleted.size
            AnalyticsTracker.getInstance()
                .reportSnippetCreated(snippetCount, isUserEnvironment)
        } catch (e: Exception) {
            ExceptionLogger.logException(e)
        }
    }

    private fun setDefaultHostsText(hostsText: String) {
        // An empty summary, with no links or none resolved to a connection, clears the picker and
        // hides the clear button.
        if (hostsText.isEmpty()) {
            clearDefaultHosts()
        } else {
            val defaultHostsPicker =
                requireView().findViewById<TextView>(R.id.default_hosts_picker)
            defaultHostsPicker.text = hostsText
            setClearButtonVisible(true)
        }
    }

    private fun openHostsPicker() {
        val fragment = SnippetHostsPickerFragment()
        if (snippet != null) {
            // A new snippet has no SnippetItem to pass, so the picker gets only the selected
            // hosts.
            fragment.setSnippetItem(SnippetItem(snippet!!))
        }
        fragment.setSelectedHosts(
            snippetHostDBModelList as List<SnippetHostDBModel>?
        )
        fragment.setHostsSelectionListener(
            object : HostsSelectionListener {
                override fun onHostsSelected(_snippetHostDBModelList: List<SnippetHostDBModel?>) {
                    // The picker's selection replaces the list wholesale, then the summary is
                    // rebuilt and the picker is popped off the back stack.
                    snippetHostDBModelList.clear()
                    snippetHostDBModelList.addAll(_snippetHostDBModelList as List<SnippetHostDBModel>)
                    setDefaultHostsText(buildHostsSummary())
                    val activity = activity
                    activity?.supportFragmentManager?.popBackStack()
                }
            }
        )
        val activity = activity
        // The picker is added over content_frame and put on the back stack, so going back returns
        // to this form with its state intact.
        activity?.supportFragmentManager?.beginTransaction()?.add(R.id.content_frame, fragment)
            ?.addToBackStack(null)
            ?.commit()
    }

    private fun setClearButtonVisible(isVisible: Boolean) {
        val clearDefaultsBtnLayout =
            requireView().findViewById<View>(R.id.clear_defaults_image_button)
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        clearDefaultsBtnLayout.visibility = visibility
    }

    override fun getTitleRes(): Int {
        return if (snippet == null) R.string.snippet_new else R.string.snippet_edit
    }

    /**
     * Callback through which SnippetHostsPickerFragment hands back the chosen host links.
     */
    interface HostsSelectionListener {
        fun onHostsSelected(snippetHostDBModelList: List<SnippetHostDBModel?>)
    }

    override fun isScriptEmpty(): Boolean {
        val editForSnippetScript =
            requireView().findViewById<MaterialEditText>(R.id.editForSnippetScript)
        // The raw text is checked, so whitespace-only input counts as non-empty here even though
        // buildSnippetModel trims it.
        return editForSnippetScript.text == null || editForSnippetScript.text!!.isEmpty()
    }

    override fun addScriptTextWatcher() {
        val editForSnippetScript =
            requireView().findViewById<MaterialEditText>(R.id.editForSnippetScript)
        editForSnippetScript.addTextChangedListener(object : TextWatcherAdapter() {
            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Work is deferred until the fragment is started. The options menu is refreshed,
                // and the share button is enabled only while its layout is visible and the text is
                // non-empty.
                lifecycleScope.launchWhenStarted {
                    val activity: FragmentActivity? = activity
                    activity?.invalidateOptionsMenu()
                    val share_layout =
                        requireView().findViewById<ConstraintLayout>(R.id.share_snippet_button_layout)
                    if (share_layout.visibility == View.VISIBLE) {
                        val share_button =
                            requireView().findViewById<MaterialButton>(R.id.share_snippet_button)
                        share_button.isEnabled = !TextUtils.isEmpty(charSequence)
                    }
                }
            }
        })
    }

    override fun saveSnippet() {
        // The read-only check comes before validation, so an owner-only snippet shows the alert
        // even when the script field is empty.
        if (isSharedReadOnly()) {
            AlertDialog.Builder(activity)
                .setMessage(R.string.alert_edit_only_owner)
                .setPositiveButton(android.R.string.ok, null).show()
            return
        }
        if (!isScriptValid()) {
            return
        }
        val model = buildSnippetModel()
        if (snippet == null) {
            // For a new snippet, postItem returns the id, and every selected link is pointed at it
            // before the diff below.
            val snippetId = AppDependencies.getInstance().snippetApiAdapter.postItem(model)
            for (hostModel in snippetHostDBModelList) {
                hostModel.setSnippetId(snippetId)
            }
            updateHostsCountSetting(model.isShared)
        } else {
            AppDependencies.getInstance().snippetApiAdapter.putItem(model)
        }
        val hostApiAdapter = AppDependencies.getInstance().snippetHostApiAdapter
        val snippetItem = SnippetItem(model)
        val dbAdapter = AppDependencies.getInstance().snippetHostDbAdapter
        // This is the same selection format as the loader, built from the saved model's id.
        val selectionHostListToDelete = String.format(
            "%s=%s and %s!=%s",
            "snippet_id", snippetItem.id,
            "status",
            2
        )
        val oldSnippetHosts =
            dbAdapter.getItemList(selectionHostListToDelete)
        // The diff relies on SnippetHostDBModel equality. With stored {A, B} and selected {B, C},
        // A is deleted, C is posted and B is left as it is.
        val toDeleteSnippetHosts: MutableList<SnippetHostDBModel> = ArrayList(oldSnippetHosts)
        toDeleteSnippetHosts.removeAll(snippetHostDBModelList)
        val toCreateSnippetHosts: MutableList<SnippetHostDBModel> = ArrayList(snippetHostDBModelList)
        toCreateSnippetHosts.removeAll(oldSnippetHosts)
        for (hostModel in toDeleteSnippetHosts) {
            hostApiAdapter.deleteItem(hostModel)
        }
        for (hostModel in toCreateSnippetHosts) {
            hostApiAdapter.postItem(hostModel)
        }
        // The screen is popped before the sync starts and the event is posted.
        val activity = activity
        if (activity != null) {
            val fm = activity.supportFragmentManager
            fm?.popBackStack()
        }
        AppDependencies.getInstance().syncServiceHelper.startFullSync()
        // The event carries the model built from the form, not the originally loaded snippet.
        EventBus.getInstance().post(SnippetSavedEvent(SnippetItem(model)))
    }

}
