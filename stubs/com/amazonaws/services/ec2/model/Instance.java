// Stand-in for the AWS SDK's EC2 model (see AmazonEC2Client): one EC2 instance.
package com.amazonaws.services.ec2.model;

import java.util.List;

public class Instance {

    private final String instanceType;
    private final Placement placement;
    private final String platform;
    private final String architecture;
    private final String privateIpAddress;
    private final String publicDnsName;
    private final List<Tag> tags;

    /**
     * The SDK's Instance is built with a no-argument constructor and setters. This one takes every
     * field at once and has no setters.
     */
    public Instance(String instanceType, Placement placement, String platform, String architecture,
                    String privateIpAddress, String publicDnsName, List<Tag> tags) {
        this.instanceType = instanceType;
        this.placement = placement;
        this.platform = platform;
        this.architecture = architecture;
        this.privateIpAddress = privateIpAddress;
        this.publicDnsName = publicDnsName;
        this.tags = tags;
    }

    public String getInstanceType() {
        return instanceType;
    }

    public Placement getPlacement() {
        return placement;
    }

    public String getPlatform() {
        return platform;
    }

    public String getArchitecture() {
        return architecture;
    }

    public String getPrivateIpAddress() {
        return privateIpAddress;
    }

    public String getPublicDnsName() {
        return publicDnsName;
    }

    public List<Tag> getTags() {
        return tags;
    }
}
