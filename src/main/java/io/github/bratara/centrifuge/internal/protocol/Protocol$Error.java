package io.github.bratara.centrifuge.internal.protocol;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Protocol$Error extends GeneratedMessageLite<Protocol$Error, Protocol$Error.ErrorBuilder> implements MessageLiteOrBuilder {
    public static final int CODE_FIELD_NUMBER = 1;
    public static final int MESSAGE_FIELD_NUMBER = 2;
    private static final Protocol$Error DEFAULT_INSTANCE;
    private static volatile Parser<Protocol$Error> PARSER;
    private int code_;
    private String message_ = "";

    public static final class ErrorBuilder extends GeneratedMessageLite.Builder<Protocol$Error, ErrorBuilder> implements MessageLiteOrBuilder {
        private ErrorBuilder() {
            super(Protocol$Error.DEFAULT_INSTANCE);
        }
    }

    static {
        Protocol$Error defaultInstance = new Protocol$Error();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Protocol$Error.class, defaultInstance);
    }

    private Protocol$Error() {
    }

    public static Protocol$Error getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ErrorBuilder newBuilder(Protocol$Error prototype) {
        return (ErrorBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Protocol$Error();
            case NEW_BUILDER:
                return new ErrorBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"code_", "message_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0002\0\0\u0001\u0002\u0002\0\0\0\u0001\u000b\u0002\u0208", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Protocol$Error> parser = PARSER;
                if (parser == null) {
                    synchronized (Protocol$Error.class) {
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

    public int getCode() {
        return this.code_;
    }

    public String getMessage() {
        return this.message_;
    }
}
