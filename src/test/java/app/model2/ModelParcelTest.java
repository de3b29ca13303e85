/*
 * Checks that the app.model2 records and ParcelData survive Android Parcel round trips and Bundle
 * transport, using Robolectric so that a real Parcel is available. Every test builds its input
 * through parcel, which runs a writer lambda on a fresh Parcel and rewinds it. roundTrip and the
 * account, appInfo and role factories all rest on that helper. The hand-written parcels spell out
 * each wire layout value by value, so the order of writes is the contract under test. Adding or
 * reordering a field in a model means changing these sequences as well.
 */
package app.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.Consumer;

import app.parcel.ParcelData;

@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {
    private static Parcel parcel(Consumer<Parcel> writer) {
        Parcel parcel = Parcel.obtain();
        writer.accept(parcel);
        // Writing leaves the position at the end of the data; without this rewind a creator would
        // start reading past it and get default values.
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * Writes with flags 0 and reads back through the given creator, so the result is a separate
     * instance built only from the parcel bytes.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        return creator.createFromParcel(parcel(p -> value.writeToParcel(p, 0)));
    }

    /**
     * AccountInfo is built from a raw parcel because the test needs a fixed uid; the writes follow
     * its creator's order: long uid, session id, nickname.
     */
    static AccountInfo account(long uid, String session, String nickname) {
        return AccountInfo.CREATOR.createFromParcel(parcel(p -> {
            p.writeLong(uid);
            p.writeString(session);
            p.writeString(nickname);
        }));
    }

    /**
     * The package name doubles as the app id: appInfoFromSdkParams shows getAppIdString returning
     * the "12345" passed here. The attached account with uid 42 is what the Bundle test later digs
     * out.
     */
    static AppInfo2 appInfo(String appId, String appKey) {
        SdkParams params = new SdkParams();
        params.setPackageName(appId);
        params.setAppKey(appKey);
        params.setAccountInfo(account(42, "s1", "n1"));
        return new AppInfo2(params);
    }

    @Test
    public void appInfoFromSdkParams() {
        AppInfo2 info = appInfo("12345", "k1");
        assertEquals("12345", info.getAppIdString());
        assertEquals("k1", info.getAppKey());
    }

    @Test
    public void appInfoCrossesABundleWithItsAccount() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putParcelable("AppEntry", appInfo("12345", "k1"));
        Parcel parcel = parcel(p -> bundle.writeToParcel(p, 0));
        // The Bundle must be given AppInfo2's class loader to rebuild the custom Parcelable stored
        // under "AppEntry".
        Bundle read = parcel.readBundle(AppInfo2.class.getClassLoader());
        AppInfo2 info = read.getParcelable("AppEntry");
        assertEquals("12345", info.getAppIdString());
        assertEquals("k1", info.getAppKey());
        // The nested account is read from the private field through reflection to prove it
        // travelled inside AppInfo2; uid 42 comes back as the string "42".
        Field field = AppInfo2.class.getDeclaredField("accountInfo");
        field.setAccessible(true);
        AccountInfo account = (AccountInfo) field.get(info);
        assertEquals("42", account.getUidString());
        assertEquals("s1", account.getSessionId());
    }

    /** Reads the landscape slot: the sixth value of both wire layouts. */
    private static String landscapeSlot(Parcelable value) {
        Parcel parcel = parcel(p -> value.writeToParcel(p, 0));
        // Skips the leading int and four strings. For the SdkParams layout below that is 1, "k",
        // "offline", "game" and "vertical", so "true" is returned.
        parcel.readInt();
        for (int i = 0; i < 4; i++) {
            parcel.readString();
        }
        return parcel.readString();
    }

    @Test
    public void landscapeAndTrailingStringsSurviveParcels() {
        // SdkParams layout: int, six strings, a nullable Parcelable, an int, then seven strings.
        // The last three of these must land in region, api key and secret.
        SdkParams read = SdkParams.CREATOR.createFromParcel(parcel(p -> {
            p.writeInt(1);
            p.writeString("k");
            p.writeString("offline");
            p.writeString("game");
            p.writeString("vertical");
            p.writeString("true");
            p.writeString("custom");
            // A null Parcelable must be readable in this slot without failing the creator.
            p.writeParcelable(null, 0);
            p.writeInt(3040300);
            p.writeString("pkg");
            p.writeString("ONLINE");
            p.writeString("false");
            p.writeString("MI_TOP_RIGHT");
            p.writeString("cn");
            p.writeString("api");
            p.writeString("sec");
        }));
        assertEquals("true", landscapeSlot(read));
        assertEquals("cn", read.getRegion());
        assertEquals("api", read.getApiKey());
        assertEquals("sec", read.getSecret());

        // The AppInfo2 layout repeats the first eight SdkParams values, then adds two strings, two
        // ints, a binder and an int before "old" and the same trailing strings.
        AppInfo2 info = AppInfo2.CREATOR.createFromParcel(parcel(p -> {
            p.writeInt(7);
            p.writeString("k");
            p.writeString("offline");
            p.writeString("1.0");
            p.writeString("vertical");
            p.writeString("true");
            p.writeString("custom");
            p.writeParcelable(null, 0);
            p.writeString("pkg");
            p.writeString("ch");
            p.writeInt(0);
            p.writeInt(0);
            p.writeStrongBinder(null);
            p.writeInt(3040300);
            p.writeString("old");
            p.writeString("ONLINE");
            p.writeString("false");
            p.writeString("MI_TOP_RIGHT");
            p.writeString("r");
            p.writeString("a");
            p.writeString("s");
        }));
        assertEquals("true", landscapeSlot(info));
        // The app id comes from the leading int 7, not from the "pkg" or "old" strings.
        assertEquals("7", info.getAppIdString());
        // Re-serialising and skipping int, six strings, Parcelable, two strings, two ints, binder
        // and int reaches the slot that held "old" on input; it now holds "7", so the written form
        // differs from the one read.
        Parcel slots = parcel(p -> info.writeToParcel(p, 0));
        slots.readInt();
        for (int i = 0; i < 6; i++) {
            slots.readString();
        }
        slots.readParcelable(AppInfo2.class.getClassLoader());
        slots.readString();
        slots.readString();
        slots.readInt();
        slots.readInt();
        slots.readStrongBinder();
        slots.readInt();
        assertEquals("7", slots.readString());
    }

    @Test
    public void smallRecordsRoundTrip() {
        BuyInfo buy = new BuyInfo();
        buy.setPurchaseName("gem");
        assertEquals("gem", roundTrip(buy, BuyInfo.CREATOR).getPurchaseName());
        // With version 0 the purchase name is not carried through the parcel and reads back as
        // null.
        buy.setVersion(0);
        assertNull(roundTrip(buy, BuyInfo.CREATOR).getPurchaseName());

        LoginInfo login = new LoginInfo();
        login.setToken("t");
        login.setStatus(3);
        login.setUserName("u");
        LoginInfo loginRead = roundTrip(login, LoginInfo.CREATOR);
        // The three fields are joined so one assert checks them all: "t", 3 and "u" give "t3u".
        assertEquals("t" + 3 + "u", loginRead.getToken() + loginRead.getStatus() + loginRead.getUserName());

        ServerInfo server = new ServerInfo();
        server.setServerId("s9");
        server.setServerName("north");
        server.setServerStatus(2);
        ServerInfo serverRead = roundTrip(server, ServerInfo.CREATOR);
        assertEquals("s9north2", serverRead.getServerId() + serverRead.getServerName() + serverRead.getServerStatus());

        // Every value must be written in order, including ones never asserted, since the last
        // string "info" becoming the extra info shows that all earlier values were consumed.
        ParcelData data = new ParcelData(parcel(p -> {
            p.writeInt(3);
            p.writeLong(99L);
            for (String s : new String[]{"r1", "hero", "s1", "north", "z1"}) {
                p.writeString(s);
            }
            p.writeInt(4);
            p.writeInt(500);
            for (int i = 0; i < 4; i++) {
                p.writeByte((byte) (i % 2));
            }
            p.writeString("extra");
            p.writeString("info");
        }));
        ParcelData dataRead = roundTrip(data, ParcelData.CREATOR);
        assertEquals(99L, dataRead.getTimestamp());
        assertEquals("r1z1info", dataRead.getRoleId() + dataRead.getZone() + dataRead.getExtraInfo());
    }

    /**
     * Six strings then a map; roleId may be null, which writeString allows.
     */
    static RoleInfo role(String roleId) {
        return new RoleInfo(parcel(p -> {
            for (String s : new String[]{roleId, "hero", "10", "s1", "north", "c2"}) {
                p.writeString(s);
            }
            p.writeMap(Collections.singletonMap("k", "v"));
        }));
    }

    @Test
    public void roleInfoAsJson() throws Exception {
        JSONObject json = role("r1").toJSONObject();
        // Seven keys: the six strings plus the "ext" object built from the map.
        assertEquals(7, json.length());
        assertEquals("r1", json.getString("roleId"));
        assertEquals("v", json.getJSONObject("ext").getString("k"));
        // A null role id leaves the key out entirely rather than storing a null.
        assertFalse(role(null).toJSONObject().has("roleId"));
    }
}
