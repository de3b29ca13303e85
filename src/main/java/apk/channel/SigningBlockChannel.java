/*
 * Reads a channel value from an APK signing block: findSigningBlock parses the block into an
 * id-to-buffer map, and readChannel copies the entry for the requested id and hands it to
 * ZipChannelReader.decryptAes. A missing file, an unreadable block, or an empty or undecryptable
 * entry yields null. A file with no signing block raises SigningBlockNotFoundException with its
 * path.
 */
package apk.channel;

import apk.SigningBlockParser;
import app.channel.ZipChannelReader;

import com.xiaomi.gamecenter.channel.apk.signature.SigningBlockNotFoundException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

public abstract class SigningBlockChannel {
    /**
     * Reads the channel entry stored in the APK signing block, decrypts it and returns it
     * as UTF-8 text, or null when the file or the entry is missing.
     */
    public static String readChannel(File apkFile, int blockId) throws SigningBlockNotFoundException {

        byte[] data = null;
        if (apkFile != null && apkFile.exists() && apkFile.isFile()) {
            Map map = findSigningBlock(apkFile);
            ByteBuffer metaInfo = null;
            if (map != null) {
                metaInfo = (ByteBuffer) map.get(blockId);
            }
            if (metaInfo != null) {
                byte[] byteBuffer = metaInfo.array();
                // Copies exactly the buffer's remaining view. arrayOffset is added because the
                // buffer may start partway into a larger backing array: offset 100, position 0 and
                // limit 8 copy bytes 100 to 107.
                data = Arrays.copyOfRange(byteBuffer, metaInfo.arrayOffset() + metaInfo.position(), metaInfo.arrayOffset() + metaInfo.limit());
            }
        }

        try {
            if (data != null) {
                if (data.length > 0) {
                    byte[] buffer = ZipChannelReader.decryptAes(data);
                    return new String(buffer, "UTF-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Map findSigningBlock(File apkFile) throws SigningBlockNotFoundException {
        if (apkFile == null || !apkFile.exists() || !apkFile.isFile()) {
            return null;
        }
        try {
            return SigningBlockParser.parseBlockMap(SigningBlockParser.readSigningBlock(apkFile));
        } catch (IOException e) {
            // IO failures are only printed, so the method returns null and readChannel then
            // returns null as well.
            e.printStackTrace();
        } catch (SigningBlockNotFoundException noSigningBlockException) {
            throw new SigningBlockNotFoundException("APK : " + apkFile.getAbsolutePath() + " not have apk signature block");
        }
        return null;
    }

}
