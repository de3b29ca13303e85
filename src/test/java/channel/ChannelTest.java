/*
 * Robolectric tests for reading an APK's channel. It can come from an AES-encrypted JSON entry in
 * the APK Signing Block, from the zip comment, or, as the last resort, from the market's referrer
 * provider. apk() writes a real zip and, when values are given, splices a signing block before the
 * central directory and moves the directory offset in the end record, giving the parsers a
 * signed-APK layout. ApkChannel.resolveChannel is checked to prefer the block, then the comment,
 * then the market. The parser tests corrupt single bytes of a good file to show each broken block
 * is rejected.
 */
package channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.xiaomi.gamecenter.channel.apk.signature.SigningBlockNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import apk.SigningBlockParser;
import apk.channel.SigningBlockChannel;
import app.channel.ZipChannelReader;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Id under which the encrypted channel JSON is stored in the signing block.
     */
    private static final int CHANNEL_ID = 0x4D494859;
    private final Context context = RuntimeEnvironment.getApplication();

    /** The market's referrer provider: one row whose third column is the URL-encoded referrer. */
    public static class Market extends ContentProvider {
        /**
         * Static so a test can swap the referrer; marketReferrerSourceIsTheFallback restores it in
         * finally.
         */
        static String referrer = "source%3Dabc%26k%3D1";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Always returns one row for package com.cocos.demo, whatever the query.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "package_name", "referrer"});
            cursor.addRow(new Object[]{1, "com.cocos.demo", referrer});
            return cursor;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Encrypts with ZipChannelReader.KEY so the channel code can decrypt it; ECB with PKCS5
     * padding needs no IV.
     */
    private static byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ZipChannelReader.KEY, "AES"));
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    /** A zip with an optional comment and, when values are given, a signing block of id-value pairs. */
    private static File apk(String comment, int[] ids, byte[]... values) throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            if (comment != null) {
                zip.setComment(comment);
            }
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
        }
        byte[] bytes = zipBytes.toByteArray();
        // Without values the file stays a plain zip with no signing block.
        if (values.length > 0) {
            ByteArrayOutputStream pairs = new ByteArrayOutputStream();
            for (int i = 0; i < values.length; i++) {
                // Each pair is an 8-byte length covering the 4-byte id plus the value, then the id
                // and the value, so a 3-byte value takes 15 bytes.
                ByteBuffer head = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
                head.putLong(4 + values[i].length).putInt(ids[i]);
                pairs.write(head.array());
                pairs.write(values[i]);
            }
            // The size counts the pairs, the trailing size field (8) and the 16-byte magic, but
            // not the leading size field. One 3-byte pair gives 15 + 8 + 16 = 39, and the whole
            // block is 47 bytes.
            long size = pairs.size() + 8 + 16;
            ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
            block.putLong(size).put(pairs.toByteArray()).putLong(size).put("APK Sig Block 42".getBytes("US-ASCII"));
            ByteBuffer zip = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            // The end-of-central-directory record is 22 bytes plus the comment, so it starts that
            // far from the end; the directory offset sits 16 bytes into it.
            int eocd = bytes.length - 22 - (comment == null ? 0 : comment.getBytes("UTF-8").length);
            int cd = zip.getInt(eocd + 16);
            ByteBuffer out = ByteBuffer.allocate(bytes.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
            // The block goes right before the central directory, as in a signed APK.
            out.put(bytes, 0, cd).put(block.array()).put(bytes, cd, bytes.length - cd);
            // The directory moved by the block's length, so its offset in the end record has to
            // grow by the same amount, or readers would look in the wrong place.
            out.putInt(eocd + block.capacity() + 16, cd + block.capacity());
            bytes = out.array();
        }
        File file = File.createTempFile("app", ".apk");
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static File signed(String json, String comment) throws Exception {
        // Two entries: a two-byte value under 0x7109871a and the encrypted JSON under CHANNEL_ID.
        return apk(comment, new int[]{0x7109871a, CHANNEL_ID}, new byte[]{9, 9}, encrypt(json));
    }

    @Test
    public void channelFromSigningBlockWinsOverZipComment() throws Exception {
        File file = signed("{\"version\":\"1.0\",\"cid\":\"c1\"}", "{\"version\":\"1.0\",\"cid\":\"z\"}");
        // The block's cid c1 wins over the comment's z; readChannel returns the decrypted JSON and
        // null for the other entry.
        assertEquals("c1", ApkChannel.resolveChannel(context, file));
        assertEquals("{\"version\":\"1.0\",\"cid\":\"c1\"}", SigningBlockChannel.readChannel(file, CHANNEL_ID));
        assertNull(SigningBlockChannel.readChannel(file, 0x7109871a));
    }

    @Test
    public void readChannelReturnsTheEntryAskedFor() throws Exception {
        File file = apk(null, new int[]{CHANNEL_ID, 42}, encrypt("main"), encrypt("other"));
        // An id with no entry gives null rather than an exception.
        assertEquals("other", SigningBlockChannel.readChannel(file, 42));
        assertNull(SigningBlockChannel.readChannel(file, 43));
    }

    @Test
    public void noSigningBlockFallsBackToZipComment() throws Exception {
        File file = apk("{\"version\":\"1.0\",\"cid\":\"z\"}", new int[0]);
        assertEquals("{\"version\":\"1.0\",\"cid\":\"z\"}", ChannelHelper.readApkInfo(file));
        assertEquals("z", ApkChannel.resolveChannel(context, file));
        // Without a block, reading from it throws SigningBlockNotFoundException, and a zip without
        // a comment makes apk.channel.ApkChannel.readChannel throw too.
        try {
            SigningBlockChannel.readChannel(file, CHANNEL_ID);
            fail();
        } catch (SigningBlockNotFoundException expected) {
        }
        try {
            apk.channel.ApkChannel.readChannel(apk(null, new int[0]));
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().endsWith("don't have channel info from Zip Comment"));
        }
    }

    @Test
    public void marketReferrerSourceIsTheFallback() throws Exception {
        // Registers Market under the authority the channel code queries.
        Robolectric.setupContentProvider(Market.class, "com.xiaomi.market.provider.DirectMailProvider");
        // The value of source is taken from the decoded referrer source=abc&k=1.
        assertEquals("abc", ChannelHelper.getChannelFromMarket(context, "com.cocos.demo"));
        assertEquals("abc", ApkChannel.getChannel(context));
        // Version 2.0, or 1.0 without cid, in the signing block is passed over in favour of the
        // market.
        assertEquals("abc", ApkChannel.resolveChannel(context, signed("{\"version\":\"2.0\",\"cid\":\"c1\"}", null)));
        assertEquals("abc", ApkChannel.resolveChannel(context, signed("{\"version\":\"1.0\"}", null)));
        // A referrer without source gives null.
        Market.referrer = "k%3D1";
        try {
            assertNull(ChannelHelper.getChannelFromMarket(context, null));
        } finally {
            Market.referrer = "source%3Dabc%26k%3D1";
        }
    }

    @Test
    public void parserFindsBlockBehindCommentAndRejectsBrokenBlocks() throws Exception {
        // A comment after the end record does not hide the block; the parsed map holds the 3-byte
        // value under id 7.
        File file = apk("a comment", new int[]{7}, new byte[]{1, 2, 3});
        ByteBuffer value = SigningBlockParser.parseBlockMap(SigningBlockParser.readSigningBlock(file)).get(7);
        assertEquals(3, value.remaining());

        byte[] good = Files.readAllBytes(file.toPath());
        // Each broken copy differs in one place: the magic, the leading size, or the pair length.
        int magic = new String(good, "ISO-8859-1").indexOf("APK Sig Block 42");
        // The 8 bytes before the magic hold the size. The end of the magic minus that size minus
        // the leading 8-byte field is the block start: magic + 16 - 8 - 39 = magic - 31.
        int blockStart = magic + 16 - 8 - (int) ByteBuffer.wrap(good).order(ByteOrder.LITTLE_ENDIAN).getLong(magic - 8);
        // The offsets hit the magic's first byte, the low byte of the leading size and the low
        // byte of the first pair's length.
        for (int offset : new int[]{magic, blockStart, blockStart + 8}) {
            byte[] broken = good.clone();
            // Adding one to a single byte is enough for the parser to refuse the file.
            broken[offset] += 1;
            File bad = File.createTempFile("bad", ".apk");
            Files.write(bad.toPath(), broken);
            try {
                SigningBlockParser.parseBlockMap(SigningBlockParser.readSigningBlock(bad));
                fail("offset " + offset);
            } catch (SigningBlockNotFoundException expected) {
            }
        }
    }
}
