/*
 * Runs on a loader thread. It builds an EC2 client from the bundle's keys, points it at the named
 * region and flattens every reservation's instances into one list.
 */
package com.server.auditor.ssh.client.cloud.aws.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Reservation;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the EC2 instances of the keys and region in its bundle ("access_key", "secret_key",
 * "regions"); null when AWS refuses the request.
 */
public class HostsLoader extends AsyncTaskLoader<List<Instance>> {

    private final Bundle args;

    public HostsLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    @Override
    public List<Instance> loadInBackground() {
        try {
            AmazonEC2Client client = new AmazonEC2Client(new BasicAWSCredentials(args.getString("access_key"), args.getString("secret_key")));
            client.setRegion(Region.getRegion(args.getString("regions")));
            List<Instance> instances = new ArrayList<>();
            // A request with no reservations gives an empty list, which is distinct from the null
            // returned on failure.
            for (Reservation reservation : client.describeInstances().getReservations()) {
                instances.addAll(reservation.getInstances());
            }
            return instances;
        } catch (AmazonClientException | IllegalArgumentException e) {
            timber.log.Timber.e(e);
            return null;
        }
    }
}
