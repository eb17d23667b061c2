// Stand-in for the AWS SDK's EC2 model (see AmazonEC2Client): instances started together.
package com.amazonaws.services.ec2.model;

import java.util.List;

public class Reservation {

    private final List<Instance> instances;

    public Reservation(List<Instance> instances) {
        this.instances = instances;
    }

    public List<Instance> getInstances() {
        return instances;
    }
}
