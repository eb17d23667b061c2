package io.github.bratara.centrifuge.internal.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class Protocol$HistoryResult extends GeneratedMessageLite<Protocol$HistoryResult, Protocol$HistoryResult.HistoryResultBuilder> implements MessageLiteOrBuilder {
    public static final int EPOCH_FIELD_NUMBER = 2;
    private static final Protocol$HistoryResult DEFAULT_INSTANCE;
    public static final int OFFSET_FIELD_NUMBER = 3;
    private static volatile Parser<Protocol$HistoryResult> PARSER = null;
    public static final int PUBLICATIONS_FIELD_NUMBER = 1;
    private long offset_;
    private Internal.ProtobufList<Protocol$Publication> publications_ = GeneratedMessageLite.emptyProtobufList();
    private String epoch_ = "";

    public static final class HistoryResultBuilder extends GeneratedMessageLite.Builder<Protocol$HistoryResult, HistoryResultBuilder> implements MessageLiteOrBuilder {
        private HistoryResultBuilder() {
            super(Protocol$HistoryResult.DEFAULT_INSTANCE);
        }
    }

    static {
        Protocol$HistoryResult defaultInstance = new Protocol$HistoryResult();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Protocol$HistoryResult.class, defaultInstance);
    }

    private Protocol$HistoryResult() {
    }

    private void addAllPublications(Iterable<? extends Protocol$Publication> iterable) {
        ensurePublicationsIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll((Iterable) iterable, (List) this.publications_);
    }

    private void addPublications(Protocol$Publication publication) {
        publication.getClass();
        ensurePublicationsIsMutable();
        this.publications_.add(publication);
    }

    private void clearEpoch() {
        this.epoch_ = getDefaultInstance().getEpoch();
    }

    private void clearOffset() {
        this.offset_ = 0L;
    }

    private void clearPublications() {
        this.publications_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void ensurePublicationsIsMutable() {
        Internal.ProtobufList<Protocol$Publication> publications = this.publications_;
        if (publications.isModifiable()) {
            return;
        }
        this.publications_ = GeneratedMessageLite.mutableCopy(publications);
    }

    public static Protocol$HistoryResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static HistoryResultBuilder newBuilder() {
        return (HistoryResultBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Protocol$HistoryResult parseDelimitedFrom(InputStream inputStream) throws IOException {
        return (Protocol$HistoryResult) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Protocol$HistoryResult parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return (Protocol$HistoryResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    public static Parser<Protocol$HistoryResult> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void removePublications(int index) {
        ensurePublicationsIsMutable();
        this.publications_.remove(index);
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

    private void setPublications(int index, Protocol$Publication publication) {
        publication.getClass();
        ensurePublicationsIsMutable();
        this.publications_.set(index, publication);
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Protocol$HistoryResult();
            case NEW_BUILDER:
                return new HistoryResultBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"publications_", Protocol$Publication.class, "epoch_", "offset_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\0\u0003\0\0\u0001\u0003\u0003\0\u0001\0\u0001\u001b\u0002\u0208\u0003\u0003", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Protocol$HistoryResult> parser = PARSER;
                if (parser == null) {
                    synchronized (Protocol$HistoryResult.class) {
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

    public String getEpoch() {
        return this.epoch_;
    }

    public ByteString getEpochBytes() {
        return ByteString.copyFromUtf8(this.epoch_);
    }

    public long getOffset() {
        return this.offset_;
    }

    public Protocol$Publication getPublications(int index) {
        return this.publications_.get(index);
    }

    public int getPublicationsCount() {
        return this.publications_.size();
    }

    public List<Protocol$Publication> getPublicationsList() {
        return this.publications_;
    }

    public PublicationOrBuilder getPublicationsOrBuilder(int index) {
        return this.publications_.get(index);
    }

    public List<? extends PublicationOrBuilder> getPublicationsOrBuilderList() {
        return this.publications_;
    }

    public static HistoryResultBuilder newBuilder(Protocol$HistoryResult prototype) {
        return (HistoryResultBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    private void addPublications(int index, Protocol$Publication publication) {
        publication.getClass();
        ensurePublicationsIsMutable();
        this.publications_.add(index, publication);
    }

    public static Protocol$HistoryResult parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$HistoryResult) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Protocol$HistoryResult parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$HistoryResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static Protocol$HistoryResult parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (Protocol$HistoryResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Protocol$HistoryResult parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$HistoryResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Protocol$HistoryResult parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (Protocol$HistoryResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Protocol$HistoryResult parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (Protocol$HistoryResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Protocol$HistoryResult parseFrom(InputStream inputStream) throws IOException {
        return (Protocol$HistoryResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static Protocol$HistoryResult parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$HistoryResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static Protocol$HistoryResult parseFrom(CodedInputStream input) throws IOException {
        return (Protocol$HistoryResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Protocol$HistoryResult parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (Protocol$HistoryResult) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
}
