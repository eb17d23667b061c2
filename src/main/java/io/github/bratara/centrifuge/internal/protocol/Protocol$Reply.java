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

public final class Protocol$Reply extends GeneratedMessageLite<Protocol$Reply, Protocol$Reply.ReplyBuilder> implements MessageLiteOrBuilder {
    public static final int ERROR_FIELD_NUMBER = 2;
    public static final int ID_FIELD_NUMBER = 1;
    private static final Protocol$Reply DEFAULT_INSTANCE;
    private static volatile Parser<Protocol$Reply> PARSER = null;
    public static final int RESULT_FIELD_NUMBER = 3;
    private Protocol$Error error_;
    private int id_;
    private ByteString result_ = ByteString.EMPTY;

    public static final class ReplyBuilder extends GeneratedMessageLite.Builder<Protocol$Reply, ReplyBuilder> implements MessageLiteOrBuilder {
        private ReplyBuilder() {
            super(Protocol$Reply.DEFAULT_INSTANCE);
        }
    }

    static {
        Protocol$Reply defaultInstance = new Protocol$Reply();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Protocol$Reply.class, defaultInstance);
    }

    private Protocol$Reply() {
    }

    private void clearError() {
        this.error_ = null;
    }

    private void clearId() {
        this.id_ = 0;
    }

    private void clearResult() {
        this.result_ = getDefaultInstance().getResult();
    }

    public static Protocol$Reply getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void mergeError(Protocol$Error value) {
        value.getClass();
        Protocol$Error current = this.error_;
        if (current == null || current == Protocol$Error.getDefaultInstance()) {
            this.error_ = value;
        } else {
            this.error_ = Protocol$Error.newBuilder(this.error_).mergeFrom(value).buildPartial();
        }
    }

    public static ReplyBuilder newBuilder() {
        return (ReplyBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Protocol$Reply parseDelimitedFrom(InputStream inputStream) throws IOException {
        return (Protocol$Reply) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Protocol$Reply parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return (Protocol$Reply) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Parser<Protocol$Reply> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setError(Protocol$Error value) {
        value.getClass();
        this.error_ = value;
    }

    private void setId(int value) {
        this.id_ = value;
    }

    private void setResult(ByteString value) {
        value.getClass();
        this.result_ = value;
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Protocol$Reply();
            case NEW_BUILDER:
                return new ReplyBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"id_", "error_", "result_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0003\0\0\u0001\u0003\u0003\0\0\0\u0001\u000b\u0002\t\u0003\n", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Protocol$Reply> parser = PARSER;
                if (parser == null) {
                    synchronized (Protocol$Reply.class) {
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

    public Protocol$Error getError() {
        Protocol$Error error = this.error_;
        return error == null ? Protocol$Error.getDefaultInstance() : error;
    }

    public int getId() {
        return this.id_;
    }

    public ByteString getResult() {
        return this.result_;
    }

    public boolean hasError() {
        return this.error_ != null;
    }

    public static ReplyBuilder newBuilder(Protocol$Reply prototype) {
        return (ReplyBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Protocol$Reply parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$Reply) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Protocol$Reply parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$Reply) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static Protocol$Reply parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (Protocol$Reply) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Protocol$Reply parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$Reply) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Protocol$Reply parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Protocol$Reply) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Protocol$Reply parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$Reply) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Protocol$Reply parseFrom(InputStream inputStream) throws IOException {
        return (Protocol$Reply) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Protocol$Reply parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$Reply) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Protocol$Reply parseFrom(CodedInputStream input) throws IOException {
        return (Protocol$Reply) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Protocol$Reply parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$Reply) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
