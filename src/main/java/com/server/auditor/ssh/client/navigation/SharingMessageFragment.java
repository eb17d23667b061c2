/*
 * Shows a confirmation screen asking whether to share one group. It has a message with a bold
 * phrase, a learn-more link, a one-row group list, and share and cancel buttons. onCreate gets the
 * GroupSharingViewModel from the activity's ViewModelProvider, so it is the same instance
 * SharingSuccessFragment gets. onViewCreated passes this fragment to the view model's
 * updateFragmentView, and the screen content is filled in onGroupSelected. Every click handler
 * forwards to that view model.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.terminal.utils.CustomTypefaceSpan;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.BaseGroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SharingMessageFragment extends Fragment implements GroupSelectionListener {
    private GroupSharingViewModel viewModel;

    /**
     * Builds the message with the highlight phrase set in the bold font. The phrase is found by a
     * case-sensitive search from index 0 and must occur in the message. For "Share this group"
     * with phrase "group", start is 11 and end is 16.
     */
    private final SpannableStringBuilder createSharingMessage() {
        String unformattedMessageText = getString(R.string.group_sharing_message_simple);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(unformattedMessageText);
        String highlightedPhrase = getString(R.string.group_sharing_message_simple_highlight_word);
        int start = StringsKt.indexOf(stringBuilder, highlightedPhrase, 0, false);
        int end = start + (highlightedPhrase).length();
        CustomTypefaceSpan boldSpan = new CustomTypefaceSpan("circularxx_bold",
                ResourcesCompat.getFont(requireContext(), R.font.circularxx_bold));
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the phrase out of the
        // bold span.
        stringBuilder.setSpan(boldSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    /**
     * Shows the given group as the list's only item. Each call adds one more SpacingItemDecoration
     * to the same RecyclerView while the layout manager and adapter are replaced, so spacing
     * stacks if this runs twice on one view. The view must exist, or the casts yield null and the
     * calls throw.
     */
    private final void setupGroupList(GroupDBModel item) {
        ArrayList<GroupListItem> groupItems = new ArrayList<>();
        groupItems.add(new BaseGroupItem(item));
        int spacing = getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        GroupListAdapter adapter = new GroupListAdapter(groupItems);
        View view = getView();
        ((RecyclerView) (view == null ? null : view.findViewById(R.id.group_list_view))).addItemDecoration(new SpacingItemDecoration(0, spacing));
        View view2 = getView();
        ((RecyclerView) (view2 == null ? null : view2.findViewById(R.id.group_list_view))).setLayoutManager(new LinearLayoutManager(requireActivity()));
        View view3 = getView();
        ((RecyclerView) (view3 != null ? view3.findViewById(R.id.group_list_view) : null)).setAdapter(adapter);
    }



    @Override
    public void onGroupSelected(GroupDBModel sharingGroup) {
        // Fills the whole screen for the chosen group. It looks up every widget through getView,
        // so it works only after onCreateView has returned a view.
        Intrinsics.checkNotNullParameter(sharingGroup, "sharingGroup");
        View view = getView();
        ((AppCompatTextView) (view == null ? null : view.findViewById(R.id.title_text))).setText(getString(R.string.group_sharing_share_question, sharingGroup.getTitle()));
        View view2 = getView();
        ((AppCompatTextView) (view2 == null ? null : view2.findViewById(R.id.message_text))).setText(createSharingMessage(), TextView.BufferType.SPANNABLE);
        View view3 = getView();
        // Adds the underline paint flag to the link text
        ((AppCompatTextView) (view3 == null ? null : view3.findViewById(R.id.chain_hosts_learn_more_link))).setPaintFlags(((TextView) (view3 == null ? null : view3.findViewById(R.id.chain_hosts_learn_more_link))).getPaintFlags() + 8);
        View view4 = getView();
        ((AppCompatTextView) (view4 == null ? null : view4.findViewById(R.id.chain_hosts_learn_more_link))).setOnClickListener((v) -> {
            handleLearnMoreClick(this, v);
        });
        setupGroupList(sharingGroup);
        View view5 = getView();
        ((MaterialButton) (view5 == null ? null : view5.findViewById(R.id.share_group))).setOnClickListener((v) -> {
            handleShareClick(this, v);
        });
        View view6 = getView();
        ((MaterialButton) (view6 != null ? view6.findViewById(R.id.cancel_button) : null)).setOnClickListener((v) -> {
            handleCancelClick(this, v);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creating the view model here, before onViewCreated, means the field is set when
        // updateFragmentView is called. Scoping it to the activity lets it outlive this fragment
        // and be shared with the success screen.
        super.onCreate(savedInstanceState);
        FragmentActivity context  = requireActivity();
        Intrinsics.checkNotNullExpressionValue(context, "requireActivity()");
        ViewModelProvider provider  = new ViewModelProvider(context);
        this.viewModel = (GroupSharingViewModel) provider.get(GroupSharingViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.group_sharing_simple_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Copies the field into a local and fails with an uninitialized-property error if onCreate
        // has not set it.
        GroupSharingViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
            throw null;
        }
        viewModel.updateFragmentView(this);
    }

    /**
     * The three click handlers are static and take the fragment explicitly. Each throws the same
     * uninitialized-property error if the view model is unset, and otherwise forwards the click
     * without arguments.
     */
    private static final void handleLearnMoreClick(SharingMessageFragment fragment, View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        GroupSharingViewModel viewModel = fragment.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
            throw null;
        }
        viewModel.onLearnMoreClicked();
    }

    private static final void handleShareClick(SharingMessageFragment fragment, View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        GroupSharingViewModel viewModel = fragment.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
            throw null;
        }
        viewModel.onShareClick();
    }

    private static final void handleCancelClick(SharingMessageFragment fragment, View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        GroupSharingViewModel viewModel = fragment.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
            throw null;
        }
        viewModel.onCancelClick();
    }
}
