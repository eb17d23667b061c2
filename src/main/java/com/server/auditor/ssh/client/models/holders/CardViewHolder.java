package com.server.auditor.ssh.client.models.holders;

/**
 * A card row that the list adapters fill.
 */
public class CardViewHolder extends BaseCardViewHolder {
}
