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

public final class Protocol$Subscribe extends GeneratedMessageLite<Protocol$Subscribe, Protocol$Subscribe.SubscribeBuilder> implements MessageLiteOrBuilder {
    public static final int DATA_FIELD_NUMBER = 7;
    private static final Protocol$Subscribe DEFAULT_INSTANCE;
    public static final int EPOCH_FIELD_NUMBER = 4;
    public static final int OFFSET_FIELD_NUMBER = 5;
    private static volatile Parser<Protocol$Subscribe> PARSER = null;
    public static final int POSITIONED_FIELD_NUMBER = 6;
    public static final int RECOVERABLE_FIELD_NUMBER = 1;
    private long offset_;
    private boolean positioned_;
    private boolean recoverable_;
    private String epoch_ = "";
    private ByteString data_ = ByteString.EMPTY;

    public static final class SubscribeBuilder extends GeneratedMessageLite.Builder<Protocol$Subscribe, SubscribeBuilder> implements MessageLiteOrBuilder {
        private SubscribeBuilder() {
            super(Protocol$Subscribe.DEFAULT_INSTANCE);
        }
    }

    static {
        Protocol$Subscribe defaultInstance = new Protocol$Subscribe();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Protocol$Subscribe.class, defaultInstance);
    }

    private Protocol$Subscribe() {
    }

    private void clearData() {
        this.data_ = getDefaultInstance().getData();
    }

    private void clearEpoch() {
        this.epoch_ = getDefaultInstance().getEpoch();
    }

    private void clearOffset() {
        this.offset_ = 0L;
    }

    private void clearPositioned() {
        this.positioned_ = false;
    }

    private void clearRecoverable() {
        this.recoverable_ = false;
    }

    public static Protocol$Subscribe getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SubscribeBuilder newBuilder() {
        return (SubscribeBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Protocol$Subscribe parseDelimitedFrom(InputStream inputStream) throws IOException {
        return (Protocol$Subscribe) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Protocol$Subscribe parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return (Protocol$Subscribe) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Parser<Protocol$Subscribe> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setData(ByteString value) {
        value.getClass();
        this.data_ = value;
    }

    private void setEpoch(String value) {
        value.getClass();
        this.epoch_ = value;
    }

    private void setEpochBytes(ByteString value) {
        com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
        this.epoch_ = value.toStringUtf8();
    }

    private void setOffset(long value) {
        this.offset_ = value;
    }

    private void setPositioned(boolean value) {
        this.positioned_ = value;
    }

    private void setRecoverable(boolean value) {
        this.recoverable_ = value;
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Protocol$Subscribe();
            case NEW_BUILDER:
                return new SubscribeBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"recoverable_", "epoch_", "offset_", "positioned_", "data_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0005\0\0\u0001\u0007\u0005\0\0\0\u0001\u0007\u0004\u0208\u0005\u0003\u0006\u0007\u0007\n", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Protocol$Subscribe> parser = PARSER;
                if (parser == null) {
                    synchronized (Protocol$Subscribe.class) {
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

    public ByteString getData() {
        return this.data_;
    }

    public String getEpoch() {
        return this.epoch_;
    }

    public ByteString getEpochBytes() {
        return ByteString.copyFromUtf8(this.epoch_);
    }

    public long getOffset() {
        return this.offset_;
    }

    public boolean getPositioned() {
        return this.positioned_;
    }

    public boolean getRecoverable() {
        return this.recoverable_;
    }

    public static SubscribeBuilder newBuilder(Protocol$Subscribe prototype) {
        return (SubscribeBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Protocol$Subscribe parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$Subscribe) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Protocol$Subscribe parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$Subscribe) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static Protocol$Subscribe parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (Protocol$Subscribe) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Protocol$Subscribe parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$Subscribe) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Protocol$Subscribe parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Protocol$Subscribe) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Protocol$Subscribe parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$Subscribe) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Protocol$Subscribe parseFrom(InputStream inputStream) throws IOException {
        return (Protocol$Subscribe) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Protocol$Subscribe parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$Subscribe) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Protocol$Subscribe parseFrom(CodedInputStream input) throws IOException {
        return (Protocol$Subscribe) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Protocol$Subscribe parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$Subscribe) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
