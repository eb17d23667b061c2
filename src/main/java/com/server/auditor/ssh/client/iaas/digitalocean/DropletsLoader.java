/*
 * Fetches the droplets of one personal access token on the loader's background thread and returns
 * the response's list. Null means failure, and isUnreachable tells which kind: true after an I/O
 * error, false after a refused request or a runtime error.
 */
package com.server.auditor.ssh.client.iaas.digitalocean;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * Loads the droplets of a DigitalOcean personal access token; null when DigitalOcean refuses the
 * token or cannot be reached (then isUnreachable()).
 */
public class DropletsLoader extends AsyncTaskLoader<List<Droplet>> {

    private final String token;
    private boolean unreachable;

    public DropletsLoader(Context context, String token) {
        super(context);
        this.token = token;
    }

    @Override
    public List<Droplet> loadInBackground() {
        try {
            Response<Droplet.Droplets> response = RetrofitHelper.getDigitalOceanRestInterface()
                    .getDroplets("Bearer " + token).execute();
            // An error status such as 401, or an empty body, gives null with unreachable still
            // false, which the form shows as a wrong token.
            return response.isSuccessful() && response.body() != null ? response.body().droplets : null;
        } catch (IOException | RuntimeException e) {
            timber.log.Timber.e(e);
            unreachable = e instanceof IOException;
            return null;
        }
    }

    public boolean isUnreachable() {
        return unreachable;
    }
}
