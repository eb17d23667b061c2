// Stand-in for the AWS SDK's EC2 model (see AmazonEC2Client): a key and value given to an instance.
package com.amazonaws.services.ec2.model;

public class Tag {

    private final String key;
    private final String value;

    public Tag(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
