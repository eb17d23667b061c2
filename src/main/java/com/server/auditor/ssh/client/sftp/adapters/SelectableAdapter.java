/*
 * Tracks selected adapter positions in a sparse map where a position is a key only while selected,
 * so the map's size is the selection count and its keys are the selected positions in ascending
 * order. It also stores an int delay that is set and read apart from the selection.
 */
package com.server.auditor.ssh.client.sftp.adapters;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that keeps which positions are selected. hasSelection() gives the delay the row
 * flip animates with (the value the holders' CheckedChangeListener takes).
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final SparseBooleanArray selectedItems = new SparseBooleanArray();
    private int animationDelay = 0;

    public boolean isSelected(int position) {
        return selectedItems.get(position, false);
    }

    public boolean isItemSelected(int position) {
        return isSelected(position);
    }

    /**
     * Removes the key rather than storing false, which keeps the map's size equal to the selected
     * count; notifying only this position lets just that row rebind.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    public void clearSelections() {
        selectedItems.clear();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }

    public void setAnimationDelay(int animationDelay) {
        this.animationDelay = animationDelay;
    }

    public long hasSelection() {
        return animationDelay;
    }
}
