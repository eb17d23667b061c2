package com.server.auditor.ssh.client.fragments.picker.base;

/**
 * A screen that picks an item for another screen.
 */
public interface PickerHost {

    interface OnItemPickListener<T> {
        void onItemPicked(T item);
    }
}
