/*
 * Encodes and decodes protobuf messages by hand. Each outgoing message keeps its fields in a
 * Builder, and toByteArray passes a lambda to the shared write helper, which runs it on a
 * CodedOutputStream. Each incoming message is parsed by the shared read helper, which walks the
 * tags and hands each field number to a per-message lambda. A nested status is first encoded to
 * its own bytes and then embedded as a length-delimited field. Unset object fields are left out,
 * while int fields are always written.
 */
package app.ble.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The protobuf messages of the OBU's FEE7 link that BleWriter exchanges, in the wire format of their schema (the
 * device-to-host link of the FEE7 service): the device's auth (10001), init (10003) and data (10002) requests, and
 * the host's auth answer (20001), init answer (20003) and data push (30001). Only the fields BleWriter reads or
 * writes are kept; other fields are skipped when parsing.
 */
public final class ProtoMessages {
    private ProtoMessages() {
    }

    /** Data type of a data request or push (field 3). */
    public enum ErrorCodeMessage {
        MANUFACTURER_SERVER(0), WRIST_BAND(1), HTML_CHAT_VIEW(10001);

        private final int number;

        ErrorCodeMessage(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        /**
         * Linear search over the constants; an unknown number gives null.
         */
        public static ErrorCodeMessage fromNumber(int number) {
            for (ErrorCodeMessage m : values()) if (m.number == number) return m;
            return null;
        }
    }

    /** Answer status: code (1), message (2). */
    public static final class StatusMessage {
        final int code;
        final String message;

        StatusMessage(Builder b) {
            code = b.code;
            message = b.message;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            return write(o -> {
                // writeInt32 emits the field even for zero, so code is always present; a null
                // message is left out.
                o.writeInt32(1, code);
                if (message != null) o.writeString(2, message);
            });
        }

        public static final class Builder {
            int code;
            String message;

            public Builder setCode(int code) {
                this.code = code;
                return this;
            }

            public Builder setMessage(String message) {
                this.message = message;
                return this;
            }

            public StatusMessage build() {
                return new StatusMessage(this);
            }
        }
    }

    /** The push header (an empty message). */
    public static final class SessionInfo {
        /**
         * One shared instance; it has no fields, so SendMessage only checks whether a header was
         * set.
         */
        private static final SessionInfo DEFAULT = new SessionInfo();

        public static SessionInfo getDefaultInstance() {
            return DEFAULT;
        }
    }

    /** The device's auth request; nothing of it is used. */
    public static final class AuthResponseMessage {
        public static AuthResponseMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
            // The whole input is still walked, so malformed bytes raise
            // InvalidProtocolBufferException even though nothing is kept.
            read(data, (in, field, tag) -> in.skipField(tag));
            return new AuthResponseMessage();
        }
    }

    /** The device's init request; nothing of it is used. */
    public static final class InitRequestMessage {
        public static InitRequestMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
            read(data, (in, field, tag) -> in.skipField(tag));
            return new InitRequestMessage();
        }
    }

    /** Auth answer: status (1), session key (2). */
    public static final class InitResponseMessage {
        final Builder b;

        InitResponseMessage(Builder b) {
            this.b = b;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            return write(o -> {
                // The status is serialized to its own byte array and written length-delimited,
                // which is how protobuf embeds a sub-message.
                if (b.status != null) o.writeByteArray(1, b.status.toByteArray());
                if (b.signature != null) o.writeBytes(2, b.signature);
            });
        }

        public static final class Builder {
            StatusMessage status;
            ByteString signature;

            public Builder setStatus(StatusMessage.Builder status) {
                this.status = status.build();
                return this;
            }

            public Builder setSignature(ByteString signature) {
                this.signature = signature;
                return this;
            }

            public InitResponseMessage build() {
                return new InitResponseMessage(this);
            }
        }
    }

    /** Init answer: status (1), then three numbers (2, 3, 4). */
    public static final class InitResponseMessageX {
        final Builder b;

        InitResponseMessageX(Builder b) {
            this.b = b;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            return write(o -> {
                if (b.status != null) o.writeByteArray(1, b.status.toByteArray());
                // These three fields are written even when zero, so the answer always carries
                // fields 2 to 4.
                o.writeUInt32(2, b.maxFrameLength);
                o.writeUInt32(3, b.maxPayload);
                o.writeUInt32(4, b.flags);
            });
        }

        public static final class Builder {
            StatusMessage status;
            int maxFrameLength, maxPayload, flags;

            public Builder setStatus(StatusMessage.Builder status) {
                this.status = status.build();
                return this;
            }

            public Builder setMaxFrameLength(int value) {
                maxFrameLength = value;
                return this;
            }

            public Builder setMaxPayload(int value) {
                maxPayload = value;
                return this;
            }

            public Builder setFlags(int value) {
                flags = value;
                return this;
            }

            public InitResponseMessageX build() {
                return new InitResponseMessageX(this);
            }
        }
    }

    /** The device's data request: data (2), type (3). */
    public static final class ProtoEnvelope {
        /**
         * Values used when a field is absent: empty data, and type -1, which hasType reports as
         * unset.
         */
        ByteString data = ByteString.EMPTY;
        int type = -1;

        public static ProtoEnvelope parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            ProtoEnvelope e = new ProtoEnvelope();
            read(bytes, (in, field, tag) -> {
                // Field 2 is read as length-delimited bytes and field 3 as a varint enum; every
                // other field is skipped by its wire type.
                if (field == 2) e.data = in.readBytes();
                else if (field == 3) e.type = in.readEnum();
                else in.skipField(tag);
            });
            return e;
        }

        public boolean hasType() {
            // A negative value counts as absent, whether it is the -1 default or a negative enum
            // read from the wire.
            return type >= 0;
        }

        public ErrorCodeMessage getType() {
            ErrorCodeMessage m = ErrorCodeMessage.fromNumber(type);
            // Unknown numbers and an unset type both map to MANUFACTURER_SERVER, so callers must
            // use hasType to tell "absent" from a real 0.
            return m == null ? ErrorCodeMessage.MANUFACTURER_SERVER : m;
        }

        public ByteString getData() {
            return data;
        }
    }

    /** The host's data push: header (1), payload (2), type (3). */
    public static final class SendMessage {
        final Builder b;

        SendMessage(Builder b) {
            this.b = b;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            return write(o -> {
                // Only the presence of a header matters; because SessionInfo has no fields, an
                // empty field 1 is written.
                if (b.header != null) o.writeByteArray(1, new byte[0]);
                if (b.payload != null) o.writeBytes(2, b.payload);
                // The enum goes out as its number; for example, HTML_CHAT_VIEW is written as
                // 10001.
                if (b.status != null) o.writeEnum(3, b.status.getNumber());
            });
        }

        public static final class Builder {
            SessionInfo header;
            ByteString payload;
            ErrorCodeMessage status;

            public Builder setHeader(SessionInfo header) {
                this.header = header;
                return this;
            }

            public Builder setPayload(ByteString payload) {
                this.payload = payload;
                return this;
            }

            public Builder setStatus(ErrorCodeMessage status) {
                this.status = status;
                return this;
            }

            public SendMessage build() {
                return new SendMessage(this);
            }
        }
    }

    /**
     * A write body that may throw IOException, which the write helper converts.
     */
    interface Writer {
        void write(CodedOutputStream o) throws IOException;
    }

    /**
     * Receives the tag's field number and the raw tag; the raw tag is needed for skipField.
     */
    interface FieldReader {
        void read(CodedInputStream in, int field, int tag) throws IOException;
    }

    /**
     * flush is needed because CodedOutputStream buffers internally, and without it the tail would
     * be missing from the array. An IOException is rethrown unchecked, so toByteArray declares
     * nothing.
     */
    static byte[] write(Writer w) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CodedOutputStream o = CodedOutputStream.newInstance(out);
            w.write(o);
            o.flush();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads until readTag returns 0 at the end of input. Each FieldReader must read or skip its
     * field, or the next tag would be read from inside the field's value.
     */
    static void read(byte[] bytes, FieldReader r) throws InvalidProtocolBufferException {
        try {
            CodedInputStream in = CodedInputStream.newInstance(bytes);
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                r.read(in, WireFormat.getTagFieldNumber(tag), tag);
            }
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage());
        }
    }
}
