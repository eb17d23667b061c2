package com.server.auditor.ssh.client.models.holders;

/**
 * A card row of a drop-down list.
 */
public class SpinnerCardViewHolder extends CardViewHolder {
}
