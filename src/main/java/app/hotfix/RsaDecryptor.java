/*
 * Decrypts a patch file with an RSA public key, one block at a time, either into a destination
 * file or into memory. createRsaCipher turns the embedded Base64 X.509 key into a cipher in
 * decrypt mode. decryptFile reads the input in 256-byte chunks, decrypts each chunk on its own and
 * appends the output. With a destination it returns null and writes the file; without one it
 * returns the plaintext wrapped in a ByteBuffer.
 */
package app.hotfix;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public abstract class RsaDecryptor {

    public static ByteBuffer decryptFile(File dexsFile, File dest)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException {
        //RSA public key
        String rsaPublicKeyBase64 =
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAygz/acLzRxXz8fDpyzt1\n" +
                        "GULlNCMphgYc4ZhB1h6IThN5cru2QvDb/hkyuIFhlozB13ll8kBXEEUwfFbd3iby\n" +
                        "lKKH04Z8c0Xan6G1K93+qNtQX12XFtC4xbItEqTlEXsoQb9BxlrlVEoVzGAfJVqH\n" +
                        "tssFuNYVGCjM86WWi45WPd3FefdMgfu3HyzayQDOM2mYh0RxXTf92VdE9Dpkpzf0\n" +
                        "5kbrbV7SVNSIAdZarPzfS4IzaKmxV0rjBlVj1JzbSJ/kBVvguLZvUseisoeI2YVw\n" +
                        "PGFGkw5jzVto6dvLf0933NkoVWM6yxPHLrBmJ3oczQHc/5OAGF8EzAgHXhmc2Cd/\n" +
                        "GQIDAQAB";

        Cipher cipher = createRsaCipher(rsaPublicKeyBase64);
        FileInputStream fis = new FileInputStream(dexsFile);

        // Each chunk read here is decrypted as a separate RSA block, so a 768-byte file gives
        // three doFinal calls and three pieces of plaintext written in order.
        int blockSize = 256;
        byte[] buffer = new byte[blockSize];
        int l;

        OutputStream os;

        if (dest != null) {
            os = new FileOutputStream(dest);
        } else {
            os = new ByteArrayOutputStream();
        }


        try {
            while ((l = fis.read(buffer)) != -1) {
                byte[] raw;
                try {
                    // doFinal resets the cipher after each call, so one cipher serves every block.
                    // A security failure is wrapped as an IOException so that it reaches the
                    // cleanup below.
                    raw = cipher.doFinal(buffer, 0, l);
                } catch (GeneralSecurityException e) {
                    throw new IOException("Failed to decrypt patch block", e);
                }
                os.write(raw, 0, raw.length);
            }
        } catch (IOException e) {
            fis.close();
            os.close();
            if (dest != null) {
                dest.delete();
            }
            throw e;
        }
        fis.close();
        os.close();

        // Closing a ByteArrayOutputStream does not discard its contents, so the bytes can still be
        // read after close.
        if (os instanceof ByteArrayOutputStream) {
            byte[] data = ((ByteArrayOutputStream) os).toByteArray();
            ByteBuffer buf = ByteBuffer.wrap(data);
            return buf;
        } else {
            // On the file path the method returns null, and the plaintext is only in dest.
            Log.d("RobustCallBack", "decrypted file size " + dest.length());
        }


        return null;
    }

    private static Cipher createRsaCipher(String rsaPublicKeyBase64)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException {

        byte[] keyData = Base64Util.decode(rsaPublicKeyBase64);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyData);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        // Decrypting with the public key recovers data that was encrypted with the matching
        // private key; PKCS#1 padding is removed from each block.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);

        return cipher;
    }


}
