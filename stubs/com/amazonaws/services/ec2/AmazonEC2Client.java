// Stand-in for the AWS SDK's EC2 client, which no registry serves for Android: DescribeInstances only, sent to the
// region's EC2 endpoint (the SDK's endpoint setting) and signed with the SDK core's signature version 4 signer.
package com.amazonaws.services.ec2;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.regions.Region;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Placement;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.Tag;
import com.amazonaws.util.HttpUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class AmazonEC2Client {

    private final AWSCredentials credentials;
    private Region region;

    public AmazonEC2Client(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    public void setRegion(Region region) {
        if (region == null) {
            throw new IllegalArgumentException("No region provided");
        }
        this.region = region;
    }

    public DescribeInstancesResult describeInstances() {
        DefaultRequest<Object> request = new DefaultRequest<>("AmazonEC2");
        request.setHttpMethod(HttpMethodName.POST);
        // Without a prior setRegion call, region is null here and this throws a
        // NullPointerException, unlike the SDK client, which falls back to its default endpoint.
        request.setEndpoint(URI.create("https://" + region.getServiceEndpoint("ec2")));
        request.addParameter("Action", "DescribeInstances");
        request.addParameter("Version", "2016-11-15");
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName("ec2");
        signer.setRegionName(region.getName());
        signer.sign(request, credentials);
        // One attempt only: a failed or throttled request is not retried, unlike the SDK client
        // with its default retry policy.
        try {
            HttpURLConnection connection = (HttpURLConnection) request.getEndpoint().toURL().openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                if (!"Host".equalsIgnoreCase(header.getKey())) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(HttpUtils.encodeParameters(request).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            Document document;
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            }
            if (status >= 400) {
                AmazonServiceException error = new AmazonServiceException(text(document.getDocumentElement(), "Message"));
                error.setErrorCode(text(document.getDocumentElement(), "Code"));
                error.setStatusCode(status);
                error.setServiceName("AmazonEC2");
                throw error;
            }
            List<Reservation> reservations = new ArrayList<>();
            for (Element reservationItem : children(document.getDocumentElement(), "reservationSet")) {
                List<Instance> instances = new ArrayList<>();
                for (Element item : children(reservationItem, "instancesSet")) {
                    List<Tag> tags = new ArrayList<>();
                    for (Element tag : children(item, "tagSet")) {
                        tags.add(new Tag(text(tag, "key"), text(tag, "value")));
                    }
                    instances.add(new Instance(text(item, "instanceType"),
                            new Placement(text(item, "availabilityZone")), text(item, "platform"), text(item, "architecture"),
                            text(item, "privateIpAddress"), text(item, "dnsName"), tags));
                }
                reservations.add(new Reservation(instances));
            }
            return new DescribeInstancesResult(reservations);
        } catch (AmazonServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new AmazonClientException("Unable to execute HTTP request: " + e.getMessage(), e);
        }
    }

    /** The "item" children of the element's child named setName. */
    private static List<Element> children(Element parent, String setName) {
        List<Element> items = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && setName.equals(child.getNodeName())) {
                for (Node item = child.getFirstChild(); item != null; item = item.getNextSibling()) {
                    if (item instanceof Element && "item".equals(item.getNodeName())) {
                        items.add((Element) item);
                    }
                }
            }
        }
        return items;
    }

    /** Text of the first descendant with the name, or null (an empty text reads as null too). */
    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        String text = nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
        return text == null || text.isEmpty() ? null : text;
    }
}
