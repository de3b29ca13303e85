/*
 * Maps integer result codes to user-facing Chinese payment messages, filled once in the static
 * initializer. Several code groups share the same success, cancel and failure texts; for example,
 * 169, 173 and 177 all map to the success text. The raw Map receives autoboxed Integer keys, so
 * lookups must pass an int or Integer.
 */
package payment;

import java.util.HashMap;
import java.util.Map;

public abstract class PaymentMessages {
    public static Map messages = new HashMap();

    static {
        messages.put(173, "支付成功");
        messages.put(174, "取消支付");
        messages.put(175, "支付失败");
        messages.put(177, "支付成功");
        messages.put(178, "取消支付");
        messages.put(179, "支付失败");
        messages.put(169, "支付成功");
        messages.put(170, "取消支付");
        messages.put(171, "支付失败");
        messages.put(181, "支付成功");
        messages.put(182, "取消支付");
        messages.put(183, "支付失败");
        messages.put(187, "支付成功");
        messages.put(188, "取消支付");
        messages.put(189, "支付失败");
        messages.put(191, "支付成功");
        messages.put(192, "取消支付");
        messages.put(193, "支付失败");
        messages.put(3067, "未安装QQ");
        messages.put(3061, "获取session错误");
        messages.put(3062, "创建预订单错误");
        messages.put(184, "创建预订单错误");
        messages.put(3063, "获取支付信息错误");
        messages.put(3064, "查询订单错误");
        // 184 was also put three lines above; this later put replaces it, so get(184) returns this
        // text.
        messages.put(184, "用户已购买");
        messages.put(3060, "网络错误");
        messages.put(3065, "实名认证失败");
        messages.put(185, "支付取消");
        messages.put(195, "支付防沉迷限制");
        messages.put(196, "游客模式支付防沉迷限制");
    }
}
