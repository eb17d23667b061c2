package com.server.auditor.ssh.client.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.ConnectionStateListener;

/**
 * A screen in its plainest form: its title, and below it the lines {@link #onBindItems} adds.
 */
public abstract class TitledFragment extends BaseConnectionFragment implements ConnectionStateListener {

    private LinearLayout items;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.titled_screen_layout, container, false);
        ((TextView) view.findViewById(R.id.screen_title)).setText(getTitleResId());
        items = view.findViewById(R.id.screen_items);
        onBindItems();
        // as the sections of the main screen do: a screen that offers no floating actions hides the menu
        // and the button
        FloatingActionMenu floatingActionMenu = requireActivity().findViewById(R.id.floating_action_menu);
        if (floatingActionMenu != null) {
            floatingActionMenu.removeAllMenuButtons();
            floatingActionMenu.hideMenuButton(false);
        }
        FloatingActionButton floatingActionButton = requireActivity().findViewById(R.id.floating_action_button);
        if (floatingActionButton != null) {
            floatingActionButton.hide(false);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        items = null;
        super.onDestroyView();
    }

    /**
     * Fills the list below the title; called when the view is made and by {@link #refreshItems}.
     */
    protected void onBindItems() {
    }

    protected final void refreshItems() {
        if (items != null) {
            items.removeAllViews();
            onBindItems();
        }
    }

    protected final TextView addItem(CharSequence text, @Nullable View.OnClickListener onClick) {
        TextView item = new TextView(requireContext());
        item.setText(text);
        int padding = getResources().getDimensionPixelSize(R.dimen.list_item_padding);
        item.setPadding(0, padding / 2, 0, padding / 2);
        if (onClick != null) {
            item.setOnClickListener(onClick);
        }
        items.addView(item);
        return item;
    }
}
