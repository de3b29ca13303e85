/*
 * Drives the request, upload, menu and report clients end to end against StandInServer, whose
 * failNext makes the next call to a given path fail. setUp starts the server and passes the
 * activity to f_2. It also clears the APP account cache and the login service token, so each test
 * begins with no identity and sets only what it checks. Some tests flip the sdk.debug and
 * sdk.staging system properties and restore them in finally, because those properties outlive a
 * test.
 */
package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Parcel;

import com.xiaomi.gamecenter.sdk.f_2;
import com.xiaomi.gamecenter.sdk.utils.AccountType;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import account.AccountSession;
import account.LevelInfoFetcher;
import account.VipInfoFetcher;
import app.menu.FloatMenuInfo;
import app.model2.AppInfo2;
import app.model2.RoleInfo;
import app.model2.SdkParams;
import app.remote.RequestCallback;
import app.remote.SdkApiClient;
import app.report.ReportClient;
import login.LoginManager;
import sdk.account.AccountInfo;
import sdk.account.SdkInitializer;
import standin.StandInServer;
import token.ServiceToken;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private Activity activity;

    @Before
    public void setUp() {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).get();
        f_2.B().U(activity);
        f_2.B().R(activity, (code, account) -> { });
        AccountCache.clearCache(AccountType.APP);
        LoginManager.getInstance().setServiceToken(null);
    }

    /**
     * Unlike the model tests' helper, no account is attached, so identity comes only from the
     * caches and tokens each test sets.
     */
    static AppInfo2 appInfo(String appId, String appKey) {
        SdkParams params = new SdkParams();
        params.setPackageName(appId);
        params.setAppKey(appKey);
        return new AppInfo2(params);
    }

    /**
     * Same six-strings-then-map layout RoleInfo reads; the rewind lets the constructor read from
     * the start.
     */
    static RoleInfo role(String roleId) {
        Parcel parcel = Parcel.obtain();
        for (String s : new String[]{roleId, "hero", "10", "s1", "north", "c2"}) {
            parcel.writeString(s);
        }
        parcel.writeMap(Collections.singletonMap("k", "v"));
        parcel.setDataPosition(0);
        return new RoleInfo(parcel);
    }

    @Test
    public void levelAndVipNeedAToken() {
        assertNotNull(LevelInfoFetcher.fetchLevelInfo(activity, 5, "t"));
        // A blank token gives null, while a non-blank one returns a result.
        assertNull(LevelInfoFetcher.fetchLevelInfo(activity, 5, ""));
        assertNotNull(VipInfoFetcher.fetchVipInfo(activity, 5, "t"));
        assertNull(VipInfoFetcher.fetchVipInfo(activity, 5, ""));
    }

    @Test
    public void failedLevelAnswerRethrowsTheJsonError() {
        // The next level answer fails, and the JSONException escapes to the caller instead of
        // being turned into null.
        StandInServer.failNext("/vip/api/sdk/user/level");
        try {
            LevelInfoFetcher.fetchLevelInfo(activity, 5, "t");
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
    }

    @Test
    public void menuRequestIsSignedAndDecrypted() throws Exception {
        // The answer echoes the decrypted query, so the test can read back what was sent: devAppId
        // is the package name, and extraSDKVersion is absent while no service package is
        // installed.
        JSONObject answer = new ReqMenuInfo(activity, appInfo("12345", "k1")).requestMenu();
        assertEquals(200, answer.getInt("errCode"));
        JSONObject query = answer.getJSONObject("query");
        assertEquals("12345", query.getString("devAppId"));
        assertFalse(query.has("extraSDKVersion"));
        assertEquals("0", query.getString("safeCenterVer"));
        // An empty app key still yields a 200 answer.
        assertEquals(200, new ReqMenuInfo(activity, appInfo("12345", "")).requestMenu().getInt("errCode"));

        PackageInfo service = new PackageInfo();
        service.packageName = "com.xiaomi.gamecenter.sdk.service";
        service.versionName = "9.1";
        // Once a package with that name is installed, extraSDKVersion becomes "SDK_TY_" plus its
        // versionName, for example "SDK_TY_9.1".
        shadowOf(activity.getPackageManager()).installPackage(service);
        query = new ReqMenuInfo(activity, appInfo("12345", "k1")).requestMenu().getJSONObject("query");
        assertEquals("SDK_TY_9.1", query.getString("extraSDKVersion"));
    }

    @Test
    public void roleUploadAnswersTheServerCode() {
        // The result is the server's code: 200 on success, 400 for a null role id, and 0 when the
        // request itself fails.
        assertEquals(200, MessageFactory.uploadGameRole(role("r1"), appInfo("12345", "k1")));
        assertEquals(400, MessageFactory.uploadGameRole(role(null), appInfo("12345", "k1")));
        StandInServer.failNext("/migc-sdk-account/role-info/upload");
        assertEquals(0, MessageFactory.uploadGameRole(role("r1"), appInfo("12345", "k1")));
    }


    @Test
    public void roleUploadPicksItsIdsAndToken() throws Exception {
        // With only a session stored for APP, its service token fills the role's token.
        AccountSession.fromJson("{\"serviceToken\":\"session-token\"}", AccountType.APP);
        ReqUploadRoleInfo withSession = new ReqUploadRoleInfo(role("r1"), appInfo("12345", "k1"));
        assertEquals("session-token", withSession.uploadRole().getJSONObject("role").getString("token"));
        // A login token, once set, takes precedence over the session token.
        LoginManager.getInstance().setServiceToken(new ServiceToken("login-token"));
        JSONObject role = new ReqUploadRoleInfo(role("r1"), appInfo("12345", "k1")).uploadRole().getJSONObject("role");
        assertEquals("login-token", role.getString("token"));
        assertEquals("1001", role.getString("fuid"));
        assertEquals("1001", role.getString("openId"));
        // After the cache holds a user id, fuid becomes that id ("u9") and openId the number
        // passed with it (77), replacing the "1001" seen before.
        AccountCache.parseAndSave("{\"" + RequestConstants.KEY_USER_ID + "\":\"u9\"}", 77, AccountType.APP);
        role = new ReqUploadRoleInfo(role("r1"), appInfo("12345", "k1")).uploadRole().getJSONObject("role");
        assertEquals("u9", role.getString("fuid"));
        assertEquals("77", role.getString("openId"));
    }

    @Test
    public void floatMenuIsFetchedAndCached() {
        FloatMenuInfo info = new MiFloatMenuConfig(activity, appInfo("12345", "k1")).fetchMenuInfo();
        assertEquals(200, info.errCode);
        // A successful answer is cached in the "float_menu_cache" preferences under the app id.
        assertNotNull(activity.getSharedPreferences("float_menu_cache", 0).getString("12345", null));
        assertEquals(400, new MiFloatMenuConfig(activity, appInfo("", "k1")).fetchMenuInfo().errCode);
        // The 400 answer for an empty app id is not cached, so only the first entry remains; null
        // app info returns null without a request.
        assertEquals(1, activity.getSharedPreferences("float_menu_cache", 0).getAll().size());
        assertNull(new MiFloatMenuConfig(activity, null).fetchMenuInfo());
    }

    private static List<String> send(String url, Map<String, String> params) throws InterruptedException {
        List<String> calls = new ArrayList<>();
        SdkApiClient.sendRequest(url, params, new RequestCallback() {
            public void onStart() { calls.add("start"); }
            public void onSuccess(String result) { calls.add("success " + result); }
            public void onError(String msg) { calls.add("error " + msg); }
            public void onFinish() { calls.add("finish"); }
        });
        // Callbacks are posted to the main looper, so the loop idles it every 10 ms, up to 500
        // times or about 5 seconds, until "finish" appears.
        for (int i = 0; i < 500 && !calls.contains("finish"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return calls;
    }

    @Test
    public void formPostClientReportsOnTheMainThread() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        // The posted body echoes the params sorted by key, "a=1&b=2", whatever order the map holds
        // them in.
        assertEquals(List.of("start", "success a=1&b=2", "finish"), send("http://stand-in.example/echo", params));
        // A 404 goes to onError as "request error 404", still framed by start and finish.
        assertEquals(List.of("start", "error request error 404", "finish"), send("http://stand-in.example/nothing", params));
        params.put("c", "");
        // Entries with empty values such as "c" are dropped from the sorted query.
        assertEquals("a=1&b=2", SdkApiClient.buildSortedQuery(params));
        assertFalse(SdkApiClient.buildCommonParams(activity).containsKey("remoteIp"));
        System.setProperty("sdk.debug", "true");
        try {
            // remoteIp is added to the common params only while sdk.debug is "true".
            assertTrue(SdkApiClient.buildCommonParams(activity).containsKey("remoteIp"));
        } finally {
            System.clearProperty("sdk.debug");
        }
    }

    @Test
    public void addressesFollowTheStagingFlag() {
        // By default the addresses point at the staging host over plain http; with sdk.staging
        // "false" they switch to https.
        assertEquals("http://staging-account.game-sdk.example/migc-sdk-init/accountInit", ServerUrls.getAccountInitUrl());
        System.setProperty("sdk.staging", "false");
        try {
            assertEquals("https://account.game-sdk.example/migc-sdk-init/accountInit", ServerUrls.getAccountInitUrl());
            assertTrue(ServerUrls.getRoleInfoUploadUrl().startsWith("https://"));
        } finally {
            // The finally block restarts StandInServer rather than clearing sdk.staging, and later
            // tests rely on that restart to put the addresses back.
            StandInServer.start();
        }
    }

    private static SdkInitializer report(String appId, String token) {
        SdkInitializer init = new SdkInitializer();
        // Only app id and token vary; the user id is fixed at "u1", which a successful report
        // echoes back.
        init.appId = appId;
        init.userId = "u1";
        init.token = token;
        return init;
    }

    @Test
    public void accountReportThroughTheGateway() throws Exception {
        // The singleton is reset so this test sees creation from scratch; a null context yields no
        // instance.
        ReportClient.instance = null;
        assertNull(ReportClient.getInstance(null, ""));
        ReportClient.getInstance(activity, "");
        Object delegate = ReportClient.delegate;
        ReportClient.getInstance(activity, "http://elsewhere.example/");
        // A second getInstance with a different address keeps the same delegate, so the first
        // address stays in use.
        assertTrue(delegate == ReportClient.delegate);
        AccountInfo info = ReportClient.instance.report(report("12345", "tk"));
        assertTrue(info.ok);
        assertEquals("u1", info.getUserId());
        assertEquals(1, info.getStatusCode());
        // Status 1 with app id and token, 2 with an empty token, 3 with an empty app id.
        assertEquals(2, ReportClient.instance.report(report("12345", "")).getStatusCode());
        assertEquals(3, ReportClient.instance.report(report("", "tk")).getStatusCode());
        assertTrue(ReportClient.instance.logCollect("line"));
        StandInServer.failNext("/mgw.htm");
        info = ReportClient.instance.report(report("12345", "tk"));
        // A failed gateway call gives ok false with errorCode "NETWORK_ERROR" instead of throwing.
        assertFalse(info.ok);
        assertEquals("NETWORK_ERROR", info.errorCode);
    }
}
