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

public final class Protocol$PresenceRequest extends GeneratedMessageLite<Protocol$PresenceRequest, Protocol$PresenceRequest.PresenceRequestBuilder> implements MessageLiteOrBuilder {
    public static final int CHANNEL_FIELD_NUMBER = 1;
    private static final Protocol$PresenceRequest DEFAULT_INSTANCE;
    private static volatile Parser<Protocol$PresenceRequest> PARSER;
    private String channel_ = "";

    public static final class PresenceRequestBuilder extends GeneratedMessageLite.Builder<Protocol$PresenceRequest, PresenceRequestBuilder> implements MessageLiteOrBuilder {
        private PresenceRequestBuilder() {
            super(Protocol$PresenceRequest.DEFAULT_INSTANCE);
        }

        public PresenceRequestBuilder setChannel(String value) {
            copyOnWrite();
            Protocol$PresenceRequest.applyChannel((Protocol$PresenceRequest) this.instance, value);
            return this;
        }
    }

    static {
        Protocol$PresenceRequest defaultInstance = new Protocol$PresenceRequest();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Protocol$PresenceRequest.class, defaultInstance);
    }

    private Protocol$PresenceRequest() {
    }

    // Gives the builder access to the private setter.
    static void applyChannel(Protocol$PresenceRequest request, String value) {
        request.setChannel(value);
    }

    private void clearChannel() {
        this.channel_ = getDefaultInstance().getChannel();
    }

    public static Protocol$PresenceRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PresenceRequestBuilder newBuilder() {
        return (PresenceRequestBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Protocol$PresenceRequest parseDelimitedFrom(InputStream inputStream) throws IOException {
        return (Protocol$PresenceRequest) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Protocol$PresenceRequest parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return (Protocol$PresenceRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Parser<Protocol$PresenceRequest> parser() {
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

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Protocol$PresenceRequest();
            case NEW_BUILDER:
                return new PresenceRequestBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"channel_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0001\0\0\u0001\u0001\u0001\0\0\0\u0001\u0208", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Protocol$PresenceRequest> parser = PARSER;
                if (parser == null) {
                    synchronized (Protocol$PresenceRequest.class) {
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

    public static PresenceRequestBuilder newBuilder(Protocol$PresenceRequest prototype) {
        return (PresenceRequestBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Protocol$PresenceRequest parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$PresenceRequest) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Protocol$PresenceRequest parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$PresenceRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static Protocol$PresenceRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (Protocol$PresenceRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Protocol$PresenceRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$PresenceRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Protocol$PresenceRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Protocol$PresenceRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Protocol$PresenceRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$PresenceRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Protocol$PresenceRequest parseFrom(InputStream inputStream) throws IOException {
        return (Protocol$PresenceRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Protocol$PresenceRequest parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$PresenceRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Protocol$PresenceRequest parseFrom(CodedInputStream input) throws IOException {
        return (Protocol$PresenceRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Protocol$PresenceRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$PresenceRequest) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
