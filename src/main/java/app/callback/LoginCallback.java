package app.callback;

/**
 * Device identifiers sent with the play-time reports.
 */
public interface LoginCallback {
    /** IMEI. */
    String a();

    /** IMSI. */
    String b();

    /** OAID. */
    String c();

    /** Device number. */
    String d();

    /** User agent. */
    String e();
}
