package app.common;

import java.math.BigDecimal;
import java.util.UUID;

public abstract class NumberUtils {
    /**
     * 高精度比较两个数
     *
     * @return 0: a == b; 负数: a < b; 正数: a > b
     */
    public static int compareDecimal(String a, String b) {
        // Throws NumberFormatException on null or non-numeric text. Scale is ignored, so "1.0" and
        // "1.00" compare as equal.
        BigDecimal aa = new BigDecimal(a);
        BigDecimal bb = new BigDecimal(b);
        return aa.compareTo(bb);
    }

    public static String randomId() {
        String uuid = UUID.randomUUID().toString();
        // Hashing gives a 32-character lowercase hex id with no dashes.
        return Md5Utils.md5(uuid);
    }

}
