/*
 * Carries one SDK process statistic: a step with a count, an event type, an order id and an
 * exception stack. It is built through SdkEventBuilder and sent by StatsReporter.reportEvent. The
 * private constructor makes build the only way to create one, and build copies every builder
 * field, including the inherited trackId, fuid and extra, into a new event.
 */
package app.track;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

/**
 * 游戏sdk事件
 */
public class SdkEvent extends TrackInfo {

    /**
     * 数量
     */
    public int num;

    public String machineId;

    /**
     * 发生步骤
     */
    public String step;

    /**
     * 游戏SDK版本号
     */
    public String gameSdkVersion;

    /**
     * 事件类型
     */
    public String eventType;

    /**
     * 订单号
     */
    public String orderId;

    /**
     * 异常堆栈
     */
    public String exStack;

    private SdkEvent() {
    }

    public static final class SdkEventBuilder {
        private String trackId;
        private String fuid;
        private String extra;
        /**
         * mid
         */
        private String machineId;
        /**
         * 流程
         */
        private String step;
        /**
         * 发生的步骤相关计数
         */
        private int num;
        private String gameSdkVersion;
        /**
         * Defaults to EVENT_LOGIN, so an event built without setEventType is tracked and reported
         * as a login. Setting null or an empty string also ends up as a login in reportEvent.
         */
        public String eventType = "EVENT_LOGIN";
        private String orderId;
        private String exStack;

        public SdkEventBuilder setExStack(String exStack) {
            this.exStack = exStack;
            return this;
        }

        public SdkEventBuilder setGameSdkVersion(String gameSdkVersion) {
            this.gameSdkVersion = gameSdkVersion;
            return this;
        }


        public SdkEventBuilder setMachineId(String machineId) {
            this.machineId = machineId;
            return this;
        }

        public SdkEventBuilder setFuid(String fuid) {
            this.fuid = fuid;
            return this;
        }

        public SdkEventBuilder setStep(String step) {
            this.step = step;
            return this;

        }

        public SdkEventBuilder setNum(int num) {
            this.num = num;
            return this;
        }

        public SdkEventBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public SdkEventBuilder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public SdkEvent build() {
            // A handled hook returns its own event and skips the copy below.
            InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], this, null, false, 1083, new Class[0], SdkEvent.class);
            if (invokeResult.handled) {
                return (SdkEvent) invokeResult.result;
            }
            SdkEvent sdkEvent = new SdkEvent();
            sdkEvent.step = step;
            sdkEvent.gameSdkVersion = gameSdkVersion;
            sdkEvent.machineId = machineId;
            sdkEvent.extra = extra;
            // num is a primitive, so an unset count reaches the event as 0. reportEvent sends it
            // as 0 instead of leaving it out the way it leaves out empty strings.
            sdkEvent.num = num;
            sdkEvent.trackId = trackId;
            sdkEvent.fuid = fuid;
            sdkEvent.eventType = eventType;
            sdkEvent.orderId = orderId;
            sdkEvent.exStack = exStack;
            return sdkEvent;
        }
    }
}
