package io.github.bratara.centrifuge.internal.protocol;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Protocol$StreamPosition extends GeneratedMessageLite<Protocol$StreamPosition, Protocol$StreamPosition.StreamPositionBuilder> implements MessageLiteOrBuilder {
    public static final int OFFSET_FIELD_NUMBER = 1;
    public static final int EPOCH_FIELD_NUMBER = 2;
    private static final Protocol$StreamPosition DEFAULT_INSTANCE;
    private static volatile Parser<Protocol$StreamPosition> PARSER;
    private long offset_;
    private String epoch_ = "";

    public static final class StreamPositionBuilder extends GeneratedMessageLite.Builder<Protocol$StreamPosition, StreamPositionBuilder> implements MessageLiteOrBuilder {
        private StreamPositionBuilder() {
            super(Protocol$StreamPosition.DEFAULT_INSTANCE);
        }
    }

    static {
        Protocol$StreamPosition defaultInstance = new Protocol$StreamPosition();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Protocol$StreamPosition.class, defaultInstance);
    }

    private Protocol$StreamPosition() {
    }

    public static Protocol$StreamPosition getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static StreamPositionBuilder newBuilder(Protocol$StreamPosition prototype) {
        return (StreamPositionBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Protocol$StreamPosition();
            case NEW_BUILDER:
                return new StreamPositionBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"offset_", "epoch_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0002\0\0\u0001\u0002\u0002\0\0\0\u0001\u0003\u0002\u0208", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Protocol$StreamPosition> parser = PARSER;
                if (parser == null) {
                    synchronized (Protocol$StreamPosition.class) {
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

    public long getOffset() {
        return this.offset_;
    }

    public String getEpoch() {
        return this.epoch_;
    }
}
