// Stand-in for the AWS SDK's EC2 model (see AmazonEC2Client): where an instance runs.
package com.amazonaws.services.ec2.model;

public class Placement {

    private final String availabilityZone;

    public Placement(String availabilityZone) {
        this.availabilityZone = availabilityZone;
    }

    public String getAvailabilityZone() {
        return availabilityZone;
    }
}
