// Stand-in for the AWS SDK's EC2 model (see AmazonEC2Client): the DescribeInstances answer.
package com.amazonaws.services.ec2.model;

import java.util.List;

public class DescribeInstancesResult {

    private final List<Reservation> reservations;

    public DescribeInstancesResult(List<Reservation> reservations) {
        this.reservations = reservations;
    }

    public List<Reservation> getReservations() {
        return reservations;
    }
}
