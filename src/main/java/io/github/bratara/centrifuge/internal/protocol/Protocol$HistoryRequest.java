package io.github.bratara.centrifuge.internal.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Protocol$HistoryRequest extends GeneratedMessageLite<Protocol$HistoryRequest, Protocol$HistoryRequest.HistoryRequestBuilder> implements MessageLiteOrBuilder {
    public static final int CHANNEL_FIELD_NUMBER = 1;
    private static final Protocol$HistoryRequest DEFAULT_INSTANCE;
    public static final int LIMIT_FIELD_NUMBER = 7;
    private static volatile Parser<Protocol$HistoryRequest> PARSER = null;
    public static final int REVERSE_FIELD_NUMBER = 9;
    public static final int SINCE_FIELD_NUMBER = 8;
    private int limit_;
    private boolean reverse_;
    private Protocol$StreamPosition since_;
    private String channel_ = "";

    public static final class HistoryRequestBuilder extends GeneratedMessageLite.Builder<Protocol$HistoryRequest, HistoryRequestBuilder> implements MessageLiteOrBuilder {
        private HistoryRequestBuilder() {
            super(Protocol$HistoryRequest.DEFAULT_INSTANCE);
        }
    }

    static {
        Protocol$HistoryRequest defaultInstance = new Protocol$HistoryRequest();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Protocol$HistoryRequest.class, defaultInstance);
    }

    private Protocol$HistoryRequest() {
    }

    private void clearChannel() {
        this.channel_ = getDefaultInstance().getChannel();
    }

    private void clearLimit() {
        this.limit_ = 0;
    }

    private void clearReverse() {
        this.reverse_ = false;
    }

    private void clearSince() {
        this.since_ = null;
    }

    public static Protocol$HistoryRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void mergeSince(Protocol$StreamPosition value) {
        value.getClass();
        Protocol$StreamPosition current = this.since_;
        if (current == null || current == Protocol$StreamPosition.getDefaultInstance()) {
            this.since_ = value;
        } else {
            this.since_ = Protocol$StreamPosition.newBuilder(this.since_).mergeFrom(value).buildPartial();
        }
    }

    public static HistoryRequestBuilder newBuilder() {
        return (HistoryRequestBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Protocol$HistoryRequest parseDelimitedFrom(InputStream inputStream) throws IOException {
        return (Protocol$HistoryRequest) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Protocol$HistoryRequest parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return (Protocol$HistoryRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Parser<Protocol$HistoryRequest> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setChannel(String value) {
        value.getClass();
        this.channel_ = value;
    }

    private void setChannelBytes(ByteString value) {
        com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
        this.channel_ = value.toStringUtf8();
    }

    private void setLimit(int value) {
        this.limit_ = value;
    }

    private void setReverse(boolean value) {
        this.reverse_ = value;
    }

    private void setSince(Protocol$StreamPosition value) {
        value.getClass();
        this.since_ = value;
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Protocol$HistoryRequest();
            case NEW_BUILDER:
                return new HistoryRequestBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"channel_", "limit_", "since_", "reverse_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0004\0\0\u0001\t\u0004\0\0\0\u0001\u0208\u0007\u0004\b\t\t\u0007", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Protocol$HistoryRequest> parser = PARSER;
                if (parser == null) {
                    synchronized (Protocol$HistoryRequest.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public String getChannel() {
        return this.channel_;
    }

    public ByteString getChannelBytes() {
        return ByteString.copyFromUtf8(this.channel_);
    }

    public int getLimit() {
        return this.limit_;
    }

    public boolean getReverse() {
        return this.reverse_;
    }

    public Protocol$StreamPosition getSince() {
        Protocol$StreamPosition since = this.since_;
        return since == null ? Protocol$StreamPosition.getDefaultInstance() : since;
    }

    public boolean hasSince() {
        return this.since_ != null;
    }

    public static HistoryRequestBuilder newBuilder(Protocol$HistoryRequest prototype) {
        return (HistoryRequestBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Protocol$HistoryRequest parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$HistoryRequest) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Protocol$HistoryRequest parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$HistoryRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static Protocol$HistoryRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (Protocol$HistoryRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Protocol$HistoryRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$HistoryRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Protocol$HistoryRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Protocol$HistoryRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Protocol$HistoryRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$HistoryRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Protocol$HistoryRequest parseFrom(InputStream inputStream) throws IOException {
        return (Protocol$HistoryRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Protocol$HistoryRequest parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$HistoryRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Protocol$HistoryRequest parseFrom(CodedInputStream input) throws IOException {
        return (Protocol$HistoryRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Protocol$HistoryRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$HistoryRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
