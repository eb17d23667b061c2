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

public final class Protocol$Leave extends GeneratedMessageLite<Protocol$Leave, Protocol$Leave.LeaveBuilder> implements MessageLiteOrBuilder {
    public static final int INFO_FIELD_NUMBER = 1;
    private static final Protocol$Leave DEFAULT_INSTANCE;
    private static volatile Parser<Protocol$Leave> PARSER;
    private Protocol$ClientInfo info_;

    public static final class LeaveBuilder extends GeneratedMessageLite.Builder<Protocol$Leave, LeaveBuilder> implements MessageLiteOrBuilder {
        private LeaveBuilder() {
            super(Protocol$Leave.DEFAULT_INSTANCE);
        }
    }

    static {
        Protocol$Leave defaultInstance = new Protocol$Leave();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Protocol$Leave.class, defaultInstance);
    }

    private Protocol$Leave() {
    }

    private void clearInfo() {
        this.info_ = null;
    }

    public static Protocol$Leave getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void mergeInfo(Protocol$ClientInfo value) {
        value.getClass();
        Protocol$ClientInfo current = this.info_;
        if (current == null || current == Protocol$ClientInfo.getDefaultInstance()) {
            this.info_ = value;
        } else {
            this.info_ = Protocol$ClientInfo.newBuilder(this.info_).mergeFrom(value).buildPartial();
        }
    }

    public static LeaveBuilder newBuilder() {
        return (LeaveBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Protocol$Leave parseDelimitedFrom(InputStream inputStream) throws IOException {
        return (Protocol$Leave) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Protocol$Leave parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return (Protocol$Leave) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Parser<Protocol$Leave> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setInfo(Protocol$ClientInfo value) {
        value.getClass();
        this.info_ = value;
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Protocol$Leave();
            case NEW_BUILDER:
                return new LeaveBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"info_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0001\0\0\u0001\u0001\u0001\0\0\0\u0001\t", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Protocol$Leave> parser = PARSER;
                if (parser == null) {
                    synchronized (Protocol$Leave.class) {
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

    public Protocol$ClientInfo getInfo() {
        Protocol$ClientInfo info = this.info_;
        return info == null ? Protocol$ClientInfo.getDefaultInstance() : info;
    }

    public boolean hasInfo() {
        return this.info_ != null;
    }

    public static LeaveBuilder newBuilder(Protocol$Leave prototype) {
        return (LeaveBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Protocol$Leave parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$Leave) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Protocol$Leave parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$Leave) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static Protocol$Leave parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (Protocol$Leave) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Protocol$Leave parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$Leave) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Protocol$Leave parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Protocol$Leave) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Protocol$Leave parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$Leave) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Protocol$Leave parseFrom(InputStream inputStream) throws IOException {
        return (Protocol$Leave) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Protocol$Leave parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$Leave) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Protocol$Leave parseFrom(CodedInputStream input) throws IOException {
        return (Protocol$Leave) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Protocol$Leave parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$Leave) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
