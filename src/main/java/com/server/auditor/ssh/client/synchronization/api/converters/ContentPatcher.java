package com.server.auditor.ssh.client.synchronization.api.converters;

import com.google.gson.Gson;

/**
 * Writes the content part of a bulk payload: the object's own fields (label, address, …) as one
 * JSON text, in the `content` field the server stores without reading.
 */
public class ContentPatcher<T> {

    private final Gson serializer;

    public ContentPatcher(Gson serializer) {
        this.serializer = serializer;
    }

    /**
     * Null fields are left out of the text.
     */
    public String patch(T content) {
        return serializer.toJson(content);
    }
}
