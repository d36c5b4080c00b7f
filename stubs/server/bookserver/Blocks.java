/*
 * Stand-in for the app's book server (test code, not part of the app): the binary reply formats
 * that the app's com.obvino.protocol.ResponseParser reads with a DataInputStream.
 */
package bookserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writers for the funid replies. Strings are DataOutputStream.writeUTF, numbers big-endian.
 */
public final class Blocks {

    private Blocks() {
    }

    /**
     * THE ONE PLACE that undoes the app's com.obvino.crypto.Decryptor: ResponseParser runs
     * Decryptor.decrypt on the body of every block of type 20001-29998 before the JSON classes
     * read it, so the server hands those bodies through here. Decryptor is the identity (it
     * returns its input unchanged), so this is the identity too; change both together.
     */
    public static byte[] encryptBlock(byte[] plain) {
        return plain;
    }

    /** Types that ResponseParser decrypts and hands to ProtocolFactory.createControl as bytes. */
    public static boolean isRawRange(int type) {
        return type > 20000 && type < 29999;
    }

    /** One block of a protocol reply: its type and its body. */
    public static class Block {
        final int type;
        final byte[] body;

        Block(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** A JSON block (types 20001-29998): the UTF-8 text of the object, put through encryptBlock. */
    public static Block json(int type, Map<String, Object> object) {
        byte[] bytes = Json.write(object).getBytes(StandardCharsets.UTF_8);
        return new Block(type, isRawRange(type) ? encryptBlock(bytes) : bytes);
    }

    /**
     * A layout block (types 30001-39998, read by the control's own stream constructor): one
     * writeUTF string holding the JSON object (the form the request helper gave CommonPage,
     * PopupPage and ToastMessage).
     */
    public static Block utfJson(int type, Map<String, Object> object) {
        return new Block(type, new Body().s(Json.write(object)).bytes());
    }

    /**
     * The reply that ResponseParser.handleProtocolResults reads:
     * UTF code, UTF message, int n, n x (UTF name, UTF value) header fields,
     * then int blockCount and blockCount x (int type, int length, byte[length] body).
     */
    public static byte[] protocolReply(String code, String message, Map<String, String> fields, List<Block> blocks) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(code);
            out.writeUTF(message);
            out.writeInt(fields.size());
            for (Map.Entry<String, String> field : fields.entrySet()) {
                out.writeUTF(field.getKey());
                out.writeUTF(field.getValue());
            }
            out.writeInt(blocks.size());
            for (Block block : blocks) {
                out.writeInt(block.type);
                out.writeInt(block.body.length);
                out.write(block.body);
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Map<String, String> fields() {
        return new LinkedHashMap<String, String>();
    }

    public static List<Block> blocks(Block... blocks) {
        List<Block> list = new ArrayList<Block>();
        for (Block b : blocks) {
            list.add(b);
        }
        return list;
    }

    /**
     * The auto-login reply (funid 4476, ResponseParser.handleLoginResult, or 4524 without the
     * last string): UTF userId, UTF userName, int code, int state [, UTF extra].
     */
    public static byte[] session(String userId, String userName, int code, int state, String extra) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(userId);
            out.writeUTF(userName);
            out.writeInt(code);
            out.writeInt(state);
            if (extra != null) {
                out.writeUTF(extra);
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builder of the start config (funid -1, ResponseParser.handleStartData): int totalSize (the
     * length of what follows), int n, n x (int key, UTF value) with 10001 status ("1" = blocks
     * follow), 10002 message, 10003 title, 10004 extra; then int blockCount and the blocks, each
     * a byte type and its fields. Every block but 27 starts with an int that the parser skips:
     * the length of the rest of the block is written there.
     */
    public static class StartConfig {
        private final Map<Integer, String> head = new LinkedHashMap<Integer, String>();
        private final List<byte[]> blocks = new ArrayList<byte[]>();

        public StartConfig head(int key, String value) {
            head.put(key, value);
            return this;
        }

        /** Block 4: the tabs; the first one is the web host's host:port. */
        public StartConfig tabs(List<String> tabs) {
            Body b = new Body();
            b.i(tabs.size());
            for (String t : tabs) {
                b.s(t);
            }
            return add(4, b, true);
        }

        /** Block 5: the config strings by key (15 home url, 16 update url, 20 SMS url, 25 share id ...). */
        public StartConfig config(Map<Integer, String> values) {
            Body b = new Body();
            b.i(values.size());
            for (Map.Entry<Integer, String> e : values.entrySet()) {
                b.i(e.getKey());
                b.s(e.getValue());
            }
            return add(5, b, true);
        }

        /** Block 7: the search keyword time and the recommended search names. */
        public StartConfig searchTags(String keyword, List<String> tags) {
            Body b = new Body();
            b.s(keyword);
            b.i(tags.size());
            for (String t : tags) {
                b.s(t);
            }
            return add(7, b, true);
        }

        /** Block 8: key / string pairs (1 the update cycle in days, 2 and 3 a draft title and body). */
        public StartConfig actions(Map<Integer, String> values) {
            Body b = new Body();
            b.i(values.size());
            for (Map.Entry<Integer, String> e : values.entrySet()) {
                b.i(e.getKey());
                b.s(e.getValue());
            }
            return add(8, b, true);
        }

        /** Block 23: one string (the shelf's recommend text). */
        public StartConfig name(String value) {
            Body b = new Body();
            b.s(value);
            return add(23, b, true);
        }

        /** Block 24: key / boolean flags (1 vibrate, 2 notify, 3 auto update, 4 sound, 5 VIP, 6 first run). */
        public StartConfig flags(Map<Integer, Boolean> flags) {
            Body b = new Body();
            b.i(flags.size());
            for (Map.Entry<Integer, Boolean> e : flags.entrySet()) {
                b.i(e.getKey());
                b.z(e.getValue());
            }
            return add(24, b, true);
        }

        /** Block 25: the rank tabs as (UTF name, int id). */
        public StartConfig rankTabs(Map<Integer, String> tabs) {
            Body b = new Body();
            b.i(tabs.size());
            for (Map.Entry<Integer, String> e : tabs.entrySet()) {
                b.s(e.getValue());
                b.i(e.getKey());
            }
            return add(25, b, true);
        }

        /** Block 27: one int, with no length before it. */
        public StartConfig startFlag(int value) {
            Body b = new Body();
            b.i(value);
            return add(27, b, false);
        }

        private StartConfig add(int type, Body body, boolean withLength) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeByte(type);
                byte[] content = body.bytes();
                if (withLength) {
                    // Block 7 (readNoticeWithList) reads its list only when this int is > 0.
                    out.writeInt(content.length);
                }
                out.write(content);
                out.flush();
                blocks.add(bytes.toByteArray());
                return this;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public byte[] bytes() {
            try {
                ByteArrayOutputStream rest = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(rest);
                out.writeInt(head.size());
                for (Map.Entry<Integer, String> e : head.entrySet()) {
                    out.writeInt(e.getKey());
                    out.writeUTF(e.getValue());
                }
                if ("1".equals(head.get(10001))) {
                    out.writeInt(blocks.size());
                    for (byte[] block : blocks) {
                        out.write(block);
                    }
                }
                out.flush();
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                DataOutputStream allOut = new DataOutputStream(all);
                allOut.writeInt(rest.size());
                rest.writeTo(allOut);
                allOut.flush();
                return all.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A little DataOutputStream over a byte buffer. */
    static class Body {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        Body i(int v) {
            try {
                out.writeInt(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Body s(String v) {
            try {
                out.writeUTF(v == null ? "" : v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Body z(boolean v) {
            try {
                out.writeBoolean(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        byte[] bytes() {
            try {
                out.flush();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }
    }
}
