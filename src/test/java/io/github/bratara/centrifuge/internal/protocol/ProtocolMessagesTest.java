/*
 * Checks the Publication and Reply protobuf messages against bytes written field by field with
 * CodedOutputStream. wire runs a Writer on a fresh stream and returns the flushed bytes, and
 * nested messages are built the same way and written as byte fields. Each test parses the bytes,
 * checks the getters and the parse of re-serialized output. A truncated buffer must be refused.
 */
package io.github.bratara.centrifuge.internal.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ProtocolMessagesTest {

    /**
     * A functional interface of its own, since the CodedOutputStream write calls throw
     * IOException, which the lambdas must be allowed to throw.
     */
    private interface Writer {
        void write(CodedOutputStream out) throws IOException;
    }

    private static byte[] wire(Writer writer) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        writer.write(out);
        // CodedOutputStream buffers, so without flush the byte array can come back empty or short.
        out.flush();
        return bytes.toByteArray();
    }

    @Test
    public void publicationWrittenAndParsedBackIsEqual() throws IOException {
        byte[] info = wire(out -> {
            out.writeString(1, "alice");
            out.writeString(2, "client-1");
        });
        byte[] bytes = wire(out -> {
            out.writeBytes(4, ByteString.copyFromUtf8("{\"text\":\"hi\"}"));
            out.writeByteArray(5, info);
            out.writeUInt64(6, 42L);
        });

        Protocol$Publication publication = Protocol$Publication.parseFrom(bytes);
        assertEquals("{\"text\":\"hi\"}", publication.getData().toStringUtf8());
        assertEquals("alice", publication.getInfo().getUser());
        assertEquals("client-1", publication.getInfo().getClient());
        assertEquals(42L, publication.getOffset());

        Protocol$Publication again = Protocol$Publication.parseFrom(publication.toByteArray());
        assertEquals(publication, again);
        // Byte equality holds because the fields were written in ascending field number order,
        // which is also the order protobuf serializes them in.
        assertArrayEquals(bytes, again.toByteArray());
    }

    @Test
    public void replyWithErrorWrittenAndParsedBackIsEqual() throws IOException {
        byte[] error = wire(out -> {
            out.writeUInt32(1, 103);
            out.writeString(2, "permission denied");
        });
        byte[] bytes = wire(out -> {
            out.writeUInt32(1, 7);
            out.writeByteArray(2, error);
            out.writeBytes(3, ByteString.copyFromUtf8("ok"));
        });

        Protocol$Reply reply = Protocol$Reply.parseFrom(bytes);
        assertEquals(7, reply.getId());
        assertEquals(103, reply.getError().getCode());
        assertEquals("permission denied", reply.getError().getMessage());
        assertEquals("ok", reply.getResult().toStringUtf8());
        assertEquals(reply, Protocol$Reply.parseFrom(reply.toByteArray()));
    }

    @Test
    public void truncatedMessageIsRefused() throws IOException {
        byte[] bytes = wire(out -> out.writeBytes(4, ByteString.copyFromUtf8("payload")));
        // "payload" encodes as a tag byte (field 4, length-delimited: 4<<3|2 = 34), a length byte
        // 7 and seven bytes, 9 in all. Cutting 3 leaves a length of 7 with only 4 bytes after it.
        byte[] truncated = Arrays.copyOf(bytes, bytes.length - 3);

        assertThrows(InvalidProtocolBufferException.class, () -> Protocol$Publication.parseFrom(truncated));
    }
}
