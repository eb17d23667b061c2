package com.server.auditor.ssh.client.synchronization.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The breached-passwords range query: the first five hex digits of a password's SHA-1 in, the
 * rest of every known breached hash with that start out, one "SUFFIX:COUNT" a line.
 */
public interface HaveIBeenPwnedRestInterface {

    @GET("range/{prefix}")
    Call<String> requestHashes(@Path("prefix") String prefix);
}
