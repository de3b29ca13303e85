package mimo_1011.strings.codec;

/** Stand-in for the ad SDK's hidden-string decoder: nothing is decoded, every call answers "". */
public class StringDecryptor {
    public static String decrypt(byte[] data, String key) {
        return "";
    }
}
