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

public final class Protocol$Join extends GeneratedMessageLite<Protocol$Join, Protocol$Join.JoinBuilder> implements MessageLiteOrBuilder {
    public static final int INFO_FIELD_NUMBER = 1;
    private static final Protocol$Join DEFAULT_INSTANCE;
    private static volatile Parser<Protocol$Join> PARSER;
    private Protocol$ClientInfo info_;

    public static final class JoinBuilder extends GeneratedMessageLite.Builder<Protocol$Join, JoinBuilder> implements MessageLiteOrBuilder {
        private JoinBuilder() {
            super(Protocol$Join.DEFAULT_INSTANCE);
        }
    }

    static {
        Protocol$Join defaultInstance = new Protocol$Join();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Protocol$Join.class, defaultInstance);
    }

    private Protocol$Join() {
    }

    private void clearInfo() {
        this.info_ = null;
    }

    public static Protocol$Join getDefaultInstance() {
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

    public static JoinBuilder newBuilder() {
        return (JoinBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Protocol$Join parseDelimitedFrom(InputStream inputStream) throws IOException {
        return (Protocol$Join) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Protocol$Join parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return (Protocol$Join) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Parser<Protocol$Join> parser() {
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
                return new Protocol$Join();
            case NEW_BUILDER:
                return new JoinBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"info_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0001\0\0\u0001\u0001\u0001\0\0\0\u0001\t", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Protocol$Join> parser = PARSER;
                if (parser == null) {
                    synchronized (Protocol$Join.class) {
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

    public static JoinBuilder newBuilder(Protocol$Join prototype) {
        return (JoinBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Protocol$Join parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$Join) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Protocol$Join parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$Join) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static Protocol$Join parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (Protocol$Join) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Protocol$Join parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$Join) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Protocol$Join parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Protocol$Join) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Protocol$Join parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$Join) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Protocol$Join parseFrom(InputStream inputStream) throws IOException {
        return (Protocol$Join) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Protocol$Join parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$Join) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Protocol$Join parseFrom(CodedInputStream input) throws IOException {
        return (Protocol$Join) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Protocol$Join parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$Join) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
