package io.github.bratara.centrifuge.internal.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Protocol$ClientInfo extends GeneratedMessageLite<Protocol$ClientInfo, Protocol$ClientInfo.ClientInfoBuilder> implements MessageLiteOrBuilder {
    public static final int USER_FIELD_NUMBER = 1;
    public static final int CLIENT_FIELD_NUMBER = 2;
    public static final int CONN_INFO_FIELD_NUMBER = 3;
    public static final int CHAN_INFO_FIELD_NUMBER = 4;
    private static final Protocol$ClientInfo DEFAULT_INSTANCE;
    private static volatile Parser<Protocol$ClientInfo> PARSER;
    private String user_ = "";
    private String client_ = "";
    private ByteString connInfo_ = ByteString.EMPTY;
    private ByteString chanInfo_ = ByteString.EMPTY;

    public static final class ClientInfoBuilder extends GeneratedMessageLite.Builder<Protocol$ClientInfo, ClientInfoBuilder> implements MessageLiteOrBuilder {
        private ClientInfoBuilder() {
            super(Protocol$ClientInfo.DEFAULT_INSTANCE);
        }
    }

    static {
        Protocol$ClientInfo defaultInstance = new Protocol$ClientInfo();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Protocol$ClientInfo.class, defaultInstance);
    }

    private Protocol$ClientInfo() {
    }

    public static Protocol$ClientInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ClientInfoBuilder newBuilder(Protocol$ClientInfo prototype) {
        return (ClientInfoBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Protocol$ClientInfo();
            case NEW_BUILDER:
                return new ClientInfoBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"user_", "client_", "connInfo_", "chanInfo_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0004\0\0\u0001\u0004\u0004\0\0\0\u0001\u0208\u0002\u0208\u0003\n\u0004\n", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Protocol$ClientInfo> parser = PARSER;
                if (parser == null) {
                    synchronized (Protocol$ClientInfo.class) {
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

    public String getUser() {
        return this.user_;
    }

    public String getClient() {
        return this.client_;
    }

    public ByteString getConnInfo() {
        return this.connInfo_;
    }

    public ByteString getChanInfo() {
        return this.chanInfo_;
    }
}
