package app.track;

/**
 * 打点父类
 */
public abstract class TrackInfo {

    /**
     * 用于标识一次调用
     */
    public String trackId;

    /**
     * 用户标识
     */
    public String fuid;

    /**
     * 其它信息
     */
    public String extra;
}
