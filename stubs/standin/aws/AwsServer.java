// Stand-in for AWS (a service that cannot be had here): a small HTTPS server on 127.0.0.1 (free port) answering the
// S3 list-buckets, list-objects (under a prefix, the parts past a delimiter as common prefixes) and an object's
// get, put and delete, and EC2's DescribeInstances, from the accounts, buckets, objects and instances it is given. It
// checks each request's AWS signature version 4 with the SDK's own signer and refuses unknown access keys and wrong
// signatures with AWS's error codes. start() points the AWS SDK's endpoint setting (its regions file
// override) at it and has this JVM trust its certificate.
package standin.aws;

import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.internal.AWSS3V4Signer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class AwsServer {

    private static AwsServer instance;

    /** access key -> account */
    private final Map<String, Account> accounts = new HashMap<>();
    private final HttpsServer server;

    private static final class Account {
        final String secretKey;
        /** bucket -> key -> content */
        final Map<String, java.util.TreeMap<String, byte[]>> buckets = new LinkedHashMap<>();
        /** region -> instances */
        final Map<String, List<Map<String, Object>>> instances = new HashMap<>();

        Account(String secretKey) {
            this.secretKey = secretKey;
        }
    }

    private AwsServer() throws Exception {
        KeyPair keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1");
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(System.currentTimeMillis() - 86_400_000L),
                        new Date(System.currentTimeMillis() + 86_400_000L * 365), name, keyPair.getPublic())
                        .addExtension(Extension.subjectAlternativeName, false,
                                new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")))
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setKeyEntry("aws", keyPair.getPrivate(), new char[0], new X509Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, new char[0]);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

        // The SDK reads its endpoints once per JVM, so the server runs once per JVM too.
        StringBuilder regions = new StringBuilder("<XmlFile><Regions>");
        String host = "127.0.0.1:" + server.getAddress().getPort();
        for (Regions region : Regions.values()) {
            regions.append("<Region><Name>").append(region.getName()).append("</Name>");
            for (String service : new String[]{"s3", "ec2"}) {
                regions.append("<Endpoint><ServiceName>").append(service).append("</ServiceName><Http>false</Http><Https>true</Https><Hostname>")
                        .append(host).append("</Hostname></Endpoint>");
            }
            regions.append("</Region>");
        }
        regions.append("</Regions></XmlFile>");
        File file = File.createTempFile("aws-regions", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), regions.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", file.getAbsolutePath());
    }

    /** Starts the server once per JVM and answers it; each start forgets the accounts of earlier callers. */
    public static synchronized AwsServer start() throws Exception {
        if (instance == null) {
            instance = new AwsServer();
        }
        synchronized (instance) {
            instance.accounts.clear();
        }
        return instance;
    }

    public synchronized void addAccount(String accessKey, String secretKey) {
        accounts.put(accessKey, new Account(secretKey));
    }

    public synchronized void addBucket(String accessKey, String bucket) {
        accounts.get(accessKey).buckets.put(bucket, new java.util.TreeMap<>());
    }

    public synchronized void putObject(String accessKey, String bucket, String key, byte[] content) {
        accounts.get(accessKey).buckets.get(bucket).put(key, content);
    }

    /** An EC2 instance in the region; its zone is the region's "a" zone. */
    public synchronized void addInstance(String accessKey, String region, String instanceType, String privateIp,
                                         String publicDns, Map<String, String> tags) {
        Map<String, Object> instance = new LinkedHashMap<>();
        instance.put("instanceId", "i-" + Integer.toHexString(instanceType.hashCode() ^ privateIp.hashCode()));
        instance.put("instanceType", instanceType);
        instance.put("availabilityZone", region + "a");
        instance.put("architecture", "x86_64");
        instance.put("privateIpAddress", privateIp);
        instance.put("dnsName", publicDns == null ? "" : publicDns);
        instance.put("tags", tags);
        accounts.get(accessKey).instances.computeIfAbsent(region, key -> new ArrayList<>()).add(instance);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // "AWS4-HMAC-SHA256 Credential=<key>/<date>/<region>/<service>/aws4_request, SignedHeaders=..., Signature=..."
            String[] scope = authorization == null ? new String[0]
                    : authorization.replaceAll(".*Credential=([^,]*),.*", "$1").split("/");
            boolean s3 = scope.length < 4 || "s3".equals(scope[3]);
            Account account;
            synchronized (this) {
                account = scope.length == 5 ? accounts.get(scope[0]) : null;
            }
            if (account == null) {
                error(exchange, s3, s3 ? 403 : 401, s3 ? "InvalidAccessKeyId" : "AuthFailure",
                        "The AWS Access Key Id you provided does not exist in our records.");
            } else if (!signatureMatches(exchange, body, authorization, scope, account.secretKey, s3)) {
                error(exchange, s3, s3 ? 403 : 401, s3 ? "SignatureDoesNotMatch" : "AuthFailure",
                        "The request signature we calculated does not match the signature you provided.");
            } else if (s3) {
                s3(exchange, account, body);
            } else {
                ec2(exchange, account, scope[2]);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "<Error><Code>InternalError</Code><Message>" + e + "</Message></Error>");
        } finally {
            exchange.close();
        }
    }

    /** Signs the request again with the account's secret key and the request's own date, as AWS does. */
    private static boolean signatureMatches(HttpExchange exchange, byte[] body, String authorization, String[] scope,
                                            String secretKey, boolean s3) throws IOException {
        String amzDate = exchange.getRequestHeaders().getFirst("X-Amz-Date");
        if (amzDate == null) {
            return false;
        }
        DefaultRequest<Object> request = new DefaultRequest<>(s3 ? "Amazon S3" : "AmazonEC2");
        request.setHttpMethod(HttpMethodName.valueOf(exchange.getRequestMethod()));
        request.setEndpoint(URI.create("https://" + exchange.getRequestHeaders().getFirst("Host")));
        request.setResourcePath(exchange.getRequestURI().getRawPath());
        String query = exchange.getRequestURI().getRawQuery();
        boolean form = !s3 && body.length > 0;
        for (String source : new String[]{query, form ? new String(body, StandardCharsets.UTF_8) : null}) {
            if (source == null || source.isEmpty()) {
                continue;
            }
            for (String parameter : source.split("&")) {
                int equals = parameter.indexOf('=');
                request.addParameter(URLDecoder.decode(equals < 0 ? parameter : parameter.substring(0, equals), "UTF-8"),
                        equals < 0 ? null : URLDecoder.decode(parameter.substring(equals + 1), "UTF-8"));
            }
        }
        String signedHeaders = authorization.replaceAll(".*SignedHeaders=([^,]*),.*", "$1");
        for (String header : signedHeaders.split(";")) {
            // the signer adds these itself
            if (!"host".equals(header) && !"x-amz-date".equals(header) && !"x-amz-content-sha256".equals(header)) {
                request.addHeader(header, exchange.getRequestHeaders().getFirst(header));
            }
        }
        if (!form) {
            request.setContent(new java.io.ByteArrayInputStream(body));
        }
        AWS4Signer signer = s3 ? new DatedS3Signer(amzDate, exchange.getRequestHeaders().getFirst("x-amz-content-sha256"))
                : new DatedSigner(amzDate);
        signer.setServiceName(scope[3]);
        signer.setRegionName(scope[2]);
        signer.sign(request, new BasicAWSCredentials(scope[0], secretKey));
        String expected = request.getHeaders().get("Authorization");
        return expected != null && expected.replaceAll(".*Signature=", "").equals(authorization.replaceAll(".*Signature=", ""));
    }

    private static Date parseDate(String amzDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(amzDate);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static final class DatedSigner extends AWS4Signer {
        DatedSigner(String amzDate) {
            overriddenDate = parseDate(amzDate);
        }
    }

    private static final class DatedS3Signer extends AWSS3V4Signer {
        private final String contentHash;

        DatedS3Signer(String amzDate, String contentHash) {
            overriddenDate = parseDate(amzDate);
            this.contentHash = contentHash;
        }

        /** An upload sent in aws-chunked parts is signed over the hash it names (its parts' signatures are not checked). */
        @Override
        protected String calculateContentHash(com.amazonaws.Request<?> request) {
            if (!STREAMING.equals(contentHash)) {
                return super.calculateContentHash(request);
            }
            request.addHeader("x-amz-content-sha256", "required");
            return contentHash;
        }
    }

    /**
     * GET / lists the account's buckets; GET /<bucket>/ lists the bucket's objects under the query's prefix, those
     * past its delimiter as common prefixes.
     */
    private void s3(HttpExchange exchange, Account account, byte[] body) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/+", "").split("/", 2);
        String bucket = path[0];
        if (bucket.isEmpty()) {
            StringBuilder xml = new StringBuilder("<ListAllMyBucketsResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">"
                    + "<Owner><ID>owner</ID><DisplayName>owner</DisplayName></Owner><Buckets>");
            synchronized (this) {
                for (String name : account.buckets.keySet()) {
                    xml.append("<Bucket><Name>").append(name).append("</Name><CreationDate>2020-01-01T00:00:00.000Z</CreationDate></Bucket>");
                }
            }
            send(exchange, 200, xml.append("</Buckets></ListAllMyBucketsResult>").toString());
            return;
        }
        Map<String, String> query = new HashMap<>();
        for (String parameter : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] pair = parameter.split("=", 2);
            query.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length < 2 ? "" : URLDecoder.decode(pair[1], "UTF-8"));
        }
        String prefix = query.getOrDefault("prefix", "");
        String delimiter = query.getOrDefault("delimiter", "");
        StringBuilder contents = new StringBuilder();
        java.util.Set<String> common = new java.util.TreeSet<>();
        synchronized (this) {
            if (!account.buckets.containsKey(bucket)) {
                error(exchange, true, 404, "NoSuchBucket", "The specified bucket does not exist");
                return;
            }
            if (path.length > 1 && !path[1].isEmpty()) {
                object(exchange, account.buckets.get(bucket), path[1], body);
                return;
            }
            for (Map.Entry<String, byte[]> object : account.buckets.get(bucket).entrySet()) {
                String key = object.getKey();
                if (!key.startsWith(prefix)) {
                    continue;
                }
                int end = delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
                if (end >= 0) {
                    common.add(key.substring(0, end + delimiter.length()));
                } else {
                    contents.append("<Contents><Key>").append(key).append("</Key><LastModified>2020-01-01T00:00:00.000Z</LastModified><Size>")
                            .append(object.getValue().length).append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
                }
            }
        }
        for (String name : common) {
            contents.append("<CommonPrefixes><Prefix>").append(name).append("</Prefix></CommonPrefixes>");
        }
        send(exchange, 200, "<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>" + bucket
                + "</Name><Prefix>" + prefix + "</Prefix><Marker></Marker><MaxKeys>1000</MaxKeys><IsTruncated>false</IsTruncated>"
                + contents + "</ListBucketResult>");
    }

    private static final String STREAMING = "STREAMING-AWS4-HMAC-SHA256-PAYLOAD";

    /** GET, PUT and DELETE of one object; its ETag is the MD5 of its content, as S3 answers for a plain upload. */
    private static void object(HttpExchange exchange, Map<String, byte[]> objects, String key, byte[] body) throws IOException {
        if ("DELETE".equals(exchange.getRequestMethod())) {
            objects.remove(key);
            exchange.sendResponseHeaders(204, -1);
            return;
        }
        byte[] content = objects.get(key);
        if ("PUT".equals(exchange.getRequestMethod())) {
            content = STREAMING.equals(exchange.getRequestHeaders().getFirst("x-amz-content-sha256")) ? unchunk(body) : body;
            objects.put(key, content);
            body = new byte[0];
        } else if (content == null) {
            error(exchange, true, 404, "NoSuchKey", "The specified key does not exist.");
            return;
        } else {
            body = content;
        }
        exchange.getResponseHeaders().set("ETag", "\"" + com.amazonaws.util.BinaryUtils.toHex(com.amazonaws.util.Md5Utils.computeMD5Hash(content)) + "\"");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The data of an aws-chunked body: parts of "<hex size>;chunk-signature=...\r\n<data>\r\n", the last one empty. */
    private static byte[] unchunk(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        for (int at = 0, size; (size = Integer.parseInt(text.substring(at, text.indexOf(';', at)), 16)) > 0; ) {
            int start = text.indexOf("\r\n", at) + 2;
            data.write(body, start, size);
            at = start + size + 2;
        }
        return data.toByteArray();
    }

    /** DescribeInstances: the account's instances in the signed region, one reservation each. */
    @SuppressWarnings("unchecked")
    private void ec2(HttpExchange exchange, Account account, String region) throws IOException {
        StringBuilder xml = new StringBuilder("<DescribeInstancesResponse xmlns=\"http://ec2.amazonaws.com/doc/2016-11-15/\">"
                + "<requestId>request</requestId><reservationSet>");
        synchronized (this) {
            for (Map<String, Object> instance : account.instances.getOrDefault(region, new ArrayList<>())) {
                xml.append("<item><reservationId>r-").append(instance.get("instanceId")).append("</reservationId><instancesSet><item>");
                for (Map.Entry<String, Object> field : instance.entrySet()) {
                    if ("availabilityZone".equals(field.getKey())) {
                        xml.append("<placement><availabilityZone>").append(field.getValue()).append("</availabilityZone></placement>");
                    } else if ("tags".equals(field.getKey())) {
                        xml.append("<tagSet>");
                        for (Map.Entry<String, String> tag : ((Map<String, String>) field.getValue()).entrySet()) {
                            xml.append("<item><key>").append(tag.getKey()).append("</key><value>").append(tag.getValue()).append("</value></item>");
                        }
                        xml.append("</tagSet>");
                    } else {
                        xml.append('<').append(field.getKey()).append('>').append(field.getValue()).append("</").append(field.getKey()).append('>');
                    }
                }
                xml.append("</item></instancesSet></item>");
            }
        }
        send(exchange, 200, xml.append("</reservationSet></DescribeInstancesResponse>").toString());
    }

    private static void error(HttpExchange exchange, boolean s3, int status, String code, String message) throws IOException {
        String error = "<Error><Code>" + code + "</Code><Message>" + message + "</Message></Error>";
        send(exchange, status, s3 ? error : "<Response><Errors>" + error + "</Errors><RequestID>request</RequestID></Response>");
    }

    private static void send(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.getResponseHeaders().set("x-amz-request-id", "request");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
