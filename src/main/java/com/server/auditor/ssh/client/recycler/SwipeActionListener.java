/*
 * Receives the adapter position of a row whose edit or delete button was tapped.
 */
package com.server.auditor.ssh.client.recycler;

public abstract class SwipeActionListener {
    public abstract void onDelete(int position);
    public abstract void onEdit(int position);
}
