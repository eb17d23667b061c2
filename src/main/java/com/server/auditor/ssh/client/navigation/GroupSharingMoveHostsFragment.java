/*
 * Shows a group-sharing confirmation screen: a subtitle, two styled messages, a one-row list with
 * the group, a list of hosts, and move-and-share, cancel and learn-more actions. The fragment
 * keeps no screen data of its own. It gets the activity-scoped GroupSharingViewModel in onCreate,
 * passes itself to that view model in onViewCreated, and then draws whatever group and hosts
 * arrive through showSharingGroup. Every user action, including the link inside the styled text,
 * goes back to that same view model.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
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
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItem;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GroupSharingMoveHostsFragment extends Fragment implements SharingGroupView, SharingGroupCallback {
    /**
     * Holds no members beyond a private constructor.
     */
    public static final GroupSharingMoveHostsFragment.Companion Companion = new GroupSharingMoveHostsFragment.Companion();
    /**
     * Set in onCreate, which runs before any view or click handler exists, so the handlers and the
     * link span can read it.
     */
    private GroupSharingViewModel groupSharingViewModel;

    // Builds the call-to-action text: the group title in bold, followed by an accent-coloured clickable "learn more" part.
    private final SpannableStringBuilder createShareCtaText(String groupTitle) {
        SpannableStringBuilder ctaBuilder = (new SpannableStringBuilder(this.getString(R.string.group_sharing_cta_part1))).append(" ");
        // Start offset for the bold span: if part1 were "Share", then "Share " has length 6, so
        // titleStart is 6, and a title "Prod" gives titleEnd 10.
        int titleStart = ctaBuilder.length();
        ctaBuilder.append(groupTitle);
        int titleEnd = ctaBuilder.length();
        ctaBuilder.append(" ").append(this.getString(R.string.group_sharing_cta_part2)).append(" ");
        String fontName = "circularxx_bold";
        Typeface boldTypeface = ResourcesCompat.getFont(this.requireContext(), R.font.circularxx_bold);
        ctaBuilder.setSpan(new CustomTypefaceSpan(fontName, boldTypeface), titleStart, titleEnd, 33);
        // Taken after the trailing space, so the colour, underline, style and click spans cover
        // only the part3 text and not the space before it.
        int linkStart = ctaBuilder.length();
        ctaBuilder.append(this.getString(R.string.group_sharing_cta_part3));
        int linkEnd = ctaBuilder.length();
        Context context = this.requireContext();
        // Resolves the theme's accent attribute against this fragment's context, so the link
        // colour follows the current theme.
        int accentColorRes = ThemeUtils.resolveColorAttr(this.requireContext(), R.attr.colorAccent);
        ctaBuilder.setSpan(new ForegroundColorSpan(accentColorRes), linkStart, linkEnd, 33);
        ctaBuilder.setSpan(new UnderlineSpan(), linkStart, linkEnd, 33);
        ctaBuilder.setSpan(new StyleSpan(1), linkStart, linkEnd, 33);
        // Taps reach this span only because showSharingGroup sets a LinkMovementMethod on the text
        // view.
        ctaBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                GroupSharingViewModel viewModel = GroupSharingMoveHostsFragment.this.groupSharingViewModel;
                viewModel.onLearnMoreClicked();
            }
        }, linkStart, linkEnd, 33);
        return ctaBuilder;
    }

    // Builds the message text with the group title in bold.
    private final SpannableStringBuilder createMessageText(String groupTitle) {
        // Unlike the call-to-action text, nothing is appended after part2, so no trailing space
        // follows.
        SpannableStringBuilder messageBuilder = (new SpannableStringBuilder(this.getString(R.string.group_sharing_message_part1))).append(" ");
        int titleStart = messageBuilder.length();
        messageBuilder.append(groupTitle);
        int titleEnd = messageBuilder.length();
        messageBuilder.append(" ").append(this.getString(R.string.group_sharing_message_part2));
        String fontName = "circularxx_bold";
        Typeface boldTypeface = ResourcesCompat.getFont(this.requireContext(), R.font.circularxx_bold);
        messageBuilder.setSpan(new CustomTypefaceSpan(fontName, boldTypeface), titleStart, titleEnd, 33);
        return messageBuilder;
    }

    /**
     * Wraps the single group in a GroupItem and shows it through the same adapter type as the
     * hosts, with the team vertical spacing applied as an item decoration.
     */
    private final void setupGroupList(GroupDBModel group) {
        ArrayList<GroupListItem> items = new ArrayList<>();
        items.add(new GroupItem(group));
        int spacing = this.getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        GroupListAdapter adapter = new GroupListAdapter(items);
        // getView() is null before the view is created or after it is destroyed, which would make
        // the calls below throw, so this must run while the view exists.
        RecyclerView groupListView = this.getView() == null ? null : (RecyclerView)this.getView().findViewById(R.id.group_list_view);
        groupListView.addItemDecoration(new SpacingItemDecoration(0, spacing));
        ((RecyclerView)(this.getView() == null ? null : this.getView().findViewById(R.id.group_list_view))).setLayoutManager(new LinearLayoutManager(this.requireActivity()));
        ((RecyclerView)(this.getView() == null ? null : this.getView().findViewById(R.id.group_list_view))).setAdapter(adapter);
    }

    /**
     * Turns each host into a HostItem, keeping the list order; an empty list gives an adapter with
     * no rows.
     */
    private final void setupHostsList(List<? extends Host> hosts) {
        ArrayList<GroupListItem> items = new ArrayList<>();
        Iterator<? extends Host> iterator = hosts.iterator();

        while(iterator.hasNext()) {
            Host host = iterator.next();
            items.add(new HostItem(host));
        }

        int spacing = this.getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        GroupListAdapter adapter = new GroupListAdapter(items);
        RecyclerView hostsListView = this.getView() == null ? null : (RecyclerView)this.getView().findViewById(R.id.hosts_list_view);
        hostsListView.addItemDecoration(new SpacingItemDecoration(0, spacing));
        ((RecyclerView)(this.getView() == null ? null : this.getView().findViewById(R.id.hosts_list_view))).setLayoutManager(new LinearLayoutManager(this.requireActivity()));
        ((RecyclerView)(this.getView() == null ? null : this.getView().findViewById(R.id.hosts_list_view))).setAdapter(adapter);
    }

    /**
     * Static handler used by the button lambda; it reads the view model field at click time.
     */
    private static final void onMoveAndShareClicked(GroupSharingMoveHostsFragment fragment, View view) {
        GroupSharingViewModel viewModel = fragment.groupSharingViewModel;
        viewModel.onMoveAndShareClick();
    }

    /**
     * Static cancel handler; like the move-and-share one, it only forwards to the view model.
     */
    private static final void onCancelClicked(GroupSharingMoveHostsFragment fragment, View view) {
        GroupSharingViewModel viewModel = fragment.groupSharingViewModel;
        viewModel.onCancelClick();
    }

    /**
     * Fills the whole screen from one group and its hosts. It does this in order: subtitle,
     * message, call-to-action text, both lists, then both buttons. Every view is looked up through
     * getView(), so a call made while the fragment has no view throws.
     */
    @Override
    public void showSharingGroup(GroupDBModel sharingGroup, List<? extends Host> hostsToMove) {
        ((AppCompatTextView)(this.getView() == null ? null : this.getView().findViewById(R.id.title_text))).setText(this.getString(R.string.group_sharing_subtitle_text, sharingGroup.getTitle()));
        AppCompatTextView messageView = this.getView() == null ? null : (AppCompatTextView)this.getView().findViewById(R.id.move_chain_hosts_message_view);
        String title = sharingGroup.getTitle();
        // SPANNABLE keeps the bold span from createMessageText attached to the displayed text.
        messageView.setText(this.createMessageText(title), TextView.BufferType.SPANNABLE);
        messageView = this.getView() == null ? null : (AppCompatTextView)this.getView().findViewById(R.id.share_message_view);
        title = sharingGroup.getTitle();
        messageView.setText(this.createShareCtaText(title), TextView.BufferType.SPANNABLE);
        ((AppCompatTextView)(this.getView() == null ? null : this.getView().findViewById(R.id.share_message_view))).setMovementMethod(new LinkMovementMethod());
        this.setupGroupList(sharingGroup);
        this.setupHostsList(hostsToMove);
        MaterialButton moveAndShareButton = this.getView() == null ? null : (MaterialButton)this.getView().findViewById(R.id.move_and_share_button);
        moveAndShareButton.setOnClickListener(clicked -> onMoveAndShareClicked(this, clicked));
        ((MaterialButton)(this.getView() == null ? null : this.getView().findViewById(R.id.cancel_button))).setOnClickListener(clicked -> onCancelClicked(this, clicked));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.requireActivity();
        // Uses the activity as scope, so this fragment and others in the same activity share one
        // GroupSharingViewModel.
        this.groupSharingViewModel = new ViewModelProvider(activity).get(GroupSharingViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_sharing_move_hosts_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GroupSharingViewModel viewModel = this.groupSharingViewModel;
        // Runs after super.onViewCreated, when getView() already returns the inflated layout, so
        // view lookups succeed if the view model calls showSharingGroup back right away.
        viewModel.updateFragmentView(this);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
