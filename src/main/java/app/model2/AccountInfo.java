/*
 * Carries an account's numeric user ID, session ID and nickname, and moves them across a Parcel in
 * a fixed order: writeToParcel writes uid, sessionId and nickname, and the CREATOR's
 * readFromParcel reads them back in that same order into a new instance. Most methods first call
 * PatchHook.invokeHook. When the returned InvokeResult is marked handled, its result is returned
 * (or, for writeToParcel, nothing is written) and the normal body is skipped. A parcel read can
 * pass up to two hook checks before any field is read, first in createFromParcel and then in
 * readFromParcel.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public class AccountInfo implements Parcelable {
	private long uid;
	private String sessionId;
	private String nickname;

	/**
	 * 小米登录凭证Sessionid
	 */
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 米账号用户ID
	 */
	public String getUidString() {
        // Turns the long uid into decimal text; for example, uid 10086 gives "10086" and an unset
        // uid gives "0".
        InvokeResult m0_hook;
        if ((m0_hook = PatchHook.invokeHook(new Object[0], this, null, false, 595, new Class[0], String.class)).handled)
            return ((String) m0_hook.result);
        return String.valueOf(this.uid);
    }

	@Override
	public String toString() {
        InvokeResult m0_hook;
        if ((m0_hook = PatchHook.invokeHook(new Object[0], this, null, false, 596, new Class[0], String.class)).handled)
            return ((String) m0_hook.result);
        return "MiAccountInfo{" + "uid=" + this.uid + ", sessionId='"
				+ this.sessionId + '\'' + ", nikename='" + this.nickname + '\''
				+ '}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // If the hook handles the write, no fields go into dest here, so whatever the hook writes
        // must still match the long and two strings that readFromParcel expects.
        InvokeResult m0_hook = PatchHook.invokeHook(new Object[]{dest, Integer.valueOf(flags)}, this, null, false, 594, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE);
        if (!m0_hook.handled) {
            dest.writeLong(this.uid);
            dest.writeString(this.sessionId);
            dest.writeString(this.nickname);
        }
    }

	/**
	 * <pre>Creator必须设置为public属性,这样其它Java类才能访问Creator。</pre>
	 * <pre>Creator类中需要实现以下两个方法：</pre>
	 * <pre>1.ClassName createFromParcel(Parcel in):从序列化后的对象中创建原始对象</pre>
	 * <pre>2.ClassName[] newArray(int size):创建指定长度的原始对象数组</pre>
	 * <pre>3.在执行createFromParcel方法时，逐个取出了刚刚序列化的成员变量给我们的类的对应成员变量，然后返回原始类</pre>
	 * <pre>载Parcelable</pre>
	 * <pre>的子类中，必须包含一个名为CREATOR的静态内部对象，这个对象要继承Parcelable.Creator接口</pre>
	 */
	public static final Creator<AccountInfo> CREATOR = new Creator() {
		public AccountInfo readFromParcel(Parcel in) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{in}, this, null, false, 597, new Class[]{Parcel.class}, AccountInfo.class)).handled)
                return ((AccountInfo) m0_hook.result);
            // Reads must follow writeToParcel's order exactly (a long, then two strings);
            // reordering either side shifts every later value.
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.uid = in.readLong();
            accountInfo.sessionId = in.readString();
            accountInfo.nickname = in.readString();
            return accountInfo;
        }

		public AccountInfo[] createArray(int size) {
			return new AccountInfo[size];
		}

		@Override
		public Object createFromParcel(Parcel parcel) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{parcel}, this, null, false, 599, new Class[]{Parcel.class}, Object.class)).handled) {
                return m0_hook.result;
            }
            return readFromParcel(parcel);
        }

		@Override
		public Object[] newArray(int i) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{i}, this, null, false, 598, new Class[]{Integer.TYPE}, Object[].class)).handled) {
                return ((Object[]) m0_hook.result);
            }
            return createArray(i);
        }
	};
}
