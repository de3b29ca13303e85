/*
 * Locates the APK Signing Block from the end of the file and splits it into id-value pairs.
 * readSigningBlock uses findEocd to find the end-of-central-directory record and reads the central
 * directory offset from it. It then checks the footer just before that offset, reads the whole
 * block and returns it with both size fields still in it. parseBlockMap walks that buffer and
 * returns views into it keyed by id. Every read goes through read, which seeks and fills a fresh
 * little-endian array.
 */
package apk;

import com.xiaomi.gamecenter.channel.apk.signature.SigningBlockNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the APK Signing Block, which sits right before the ZIP central directory, and splits it
 * into its id-value pairs. All numbers are little-endian.
 */
public abstract class SigningBlockParser {
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final String MAGIC = "APK Sig Block 42";
    private static final int FOOTER_SIZE = 24;

    public static ByteBuffer readSigningBlock(File apk) throws IOException, SigningBlockNotFoundException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            // Offset 16 of the EOCD record holds the start of the central directory, read as an
            // unsigned 32-bit value.
            long centralDirOffset = readUInt32(file, findEocd(file) + 16);
            // The footer plus the leading 8-byte size must fit before the central directory, or
            // the reads below would start before the file.
            if (centralDirOffset < FOOTER_SIZE + 8) {
                throw new SigningBlockNotFoundException("central directory too close to the start");
            }
            ByteBuffer footer = read(file, centralDirOffset - FOOTER_SIZE, FOOTER_SIZE);
            long size = footer.getLong(0);
            byte[] magic = new byte[16];
            footer.position(8);
            footer.get(magic);
            if (!MAGIC.equals(new String(magic, "US-ASCII"))) {
                throw new SigningBlockNotFoundException("no APK Signing Block magic");
            }
            // The size field counts everything after itself, so the block on disk is size + 8
            // bytes; size 4088 gives a 4096-byte block ending at the central directory.
            long total = size + 8;
            // Below 24 the footer cannot fit, above int range one array cannot hold the block, and
            // more than the offset would start before the file.
            if (size < FOOTER_SIZE || total > Integer.MAX_VALUE || total > centralDirOffset) {
                throw new SigningBlockNotFoundException("bad APK Signing Block size " + size);
            }
            ByteBuffer block = read(file, centralDirOffset - total, (int) total);
            if (block.getLong(0) != size) {
                throw new SigningBlockNotFoundException("APK Signing Block sizes differ");
            }
            return block;
        }
    }

    public static Map<Integer, ByteBuffer> parseBlockMap(ByteBuffer block) throws SigningBlockNotFoundException {
        // The duplicate shares content but has its own position, limit and order, so the caller's
        // buffer is left unchanged; order is set again because duplicate does not carry it.
        ByteBuffer pairs = block.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        pairs.position(8);
        // Skips the leading size and stops before the footer, so only the pairs are walked.
        pairs.limit(block.capacity() - FOOTER_SIZE);
        Map<Integer, ByteBuffer> map = new LinkedHashMap<>();
        while (pairs.hasRemaining()) {
            if (pairs.remaining() < 8) {
                throw new SigningBlockNotFoundException("truncated pair length");
            }
            long length = pairs.getLong();
            // Each length counts the 4-byte id plus the value, so it must be at least 4 and fit in
            // what is left.
            if (length < 4 || length > pairs.remaining()) {
                throw new SigningBlockNotFoundException("bad pair length " + length);
            }
            int id = pairs.getInt();
            // The slice starts after the id, and limiting it to length - 4 makes each value a view
            // of just its bytes; a repeated id replaces the earlier value but keeps its first
            // place in the order.
            ByteBuffer value = pairs.slice();
            value.limit((int) length - 4);
            map.put(id, value);
            pairs.position(pairs.position() + (int) length - 4);
        }
        return map;
    }

    /** Scans back from the end for the EOCD record whose comment runs exactly to the end of file. */
    private static long findEocd(RandomAccessFile file) throws IOException, SigningBlockNotFoundException {
        long length = file.length();
        long start = length - EOCD_SIZE;
        // The comment is at most 0xffff bytes, which bounds how far back the record can start; a
        // file shorter than the record skips the loop and throws.
        for (long pos = start; pos >= 0 && pos >= start - 0xffff; pos--) {
            if (readUInt32(file, pos) == EOCD_SIGNATURE) {
                ByteBuffer eocd = read(file, pos, EOCD_SIZE);
                // Bytes 20-21 hold the comment length, and requiring it to reach exactly the end
                // of file rejects matching bytes inside a comment.
                if ((eocd.getShort(20) & 0xffff) == length - pos - EOCD_SIZE) {
                    return pos;
                }
            }
        }
        throw new SigningBlockNotFoundException("no ZIP end of central directory");
    }

    private static long readUInt32(RandomAccessFile file, long pos) throws IOException {
        // The mask keeps the value unsigned, so offsets above 2^31 do not turn negative.
        return read(file, pos, 4).getInt(0) & 0xffffffffL;
    }

    private static ByteBuffer read(RandomAccessFile file, long pos, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(pos);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
