/*
 * A contract for sending an app report that yields AccountInfo, and for sending collected log
 * content.
 */
package app.report;

import sdk.account.AccountInfo;
import sdk.account.SdkInitializer;

import org.json.JSONException;

public interface ReportService {
    AccountInfo report(SdkInitializer appInfo) throws InterruptedException;

    boolean logCollect(String content) throws JSONException;
}
