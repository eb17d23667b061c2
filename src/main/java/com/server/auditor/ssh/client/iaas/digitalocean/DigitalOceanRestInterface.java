package com.server.auditor.ssh.client.iaas.digitalocean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * DigitalOcean's API: the droplets of the account whose personal access token signs the request
 * ("Bearer " and the token).
 */
public interface DigitalOceanRestInterface {

    @GET("v2/droplets?per_page=200")
    Call<Droplet.Droplets> getDroplets(@Header("Authorization") String authorization);
}
