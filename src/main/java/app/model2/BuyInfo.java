/*
 * Describes a purchase (order ID, product code, count, user info, amount, name and extras) and
 * parcels it in a versioned layout. version defaults to 1 and is written first. readFromParcel
 * reads it back before anything else and uses it to decide whether purchaseName follows, so the
 * writer and the reader agree on the layout. Callers fill the object through setters, and the
 * CREATOR uses the same setters when rebuilding it. toString, writeToParcel and every Creator
 * method except createArray first consult PatchHook.invokeHook and skip their own body when it
 * reports the call handled.
 */
package app.model2;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public class BuyInfo implements Parcelable {
	private int count;
	private int amount;
	private int version;
	private String cpOrderId;
	private String cpUserInfo;
	private String productCode;
	private String purchaseName;
	private Bundle extras;

	/**
	 * version starts at 1, so purchaseName is parceled unless a caller sets version to 0 or less.
	 */
	public BuyInfo() {
		this.version = 1;
		this.amount = 0;
	}

	public int getAmount() {
		return this.amount;
	}

	public int getCount() {
		return count;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public String getCpUserInfo() {
		return cpUserInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getVersion() {
		return version;
	}
	
    /**
	 * 获得产品代码编号
	 */
	public String getProductCode() {
		return productCode;
	}

	public String getPurchaseName() {
		return purchaseName;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setCpUserInfo(String cpUserInfo) {
		this.cpUserInfo = cpUserInfo;
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * 设定产品代码编号
	 */
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setPurchaseName(String purchaseName) {
		this.purchaseName = purchaseName;
	}

	/**
	 * The text covers every field except extras.
	 */
	public String toString() {
		InvokeResult m0_hook;
		if ((m0_hook = PatchHook.invokeHook(new Object[0], this, null, false, 611, new Class[0], String.class)).handled)
			return ((String) m0_hook.result);
		return "MiBuyInfo{miBuyInfoVersion=" + version + ", cpOrderId='"
				+ cpOrderId + '\'' + ", productCode='" + productCode + '\''
				+ ", count=" + count + ", cpUserInfo='" + cpUserInfo + '\''
				+ ", amount=" + amount + ", purchaseName='" + purchaseName + '\''
				+ '}';
	}

	public void writeToParcel(Parcel dest, int flags) {
        InvokeResult m0_hook;
        if (!(m0_hook = PatchHook.invokeHook(new Object[]{dest, Integer.valueOf(flags)}, this, null, false, 610, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE)).handled) {
            dest.writeInt(this.version);
            dest.writeString(this.cpOrderId);
            dest.writeString(this.productCode);
            dest.writeInt(this.count);
            dest.writeString(this.cpUserInfo);
            dest.writeInt(this.amount);
            // extras may be null; writeBundle records that, and readBundle returns null for it.
            dest.writeBundle(this.extras);
            // purchaseName is the only optional field: with version 1 it follows extras, and with
            // version 0 it is left out entirely.
            if (this.version > 0) {
                dest.writeString(this.purchaseName);
            }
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
	public static final Creator<BuyInfo> CREATOR = new Creator() {

		public BuyInfo readFromParcel(Parcel in) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{in}, this, null, false, 612, new Class[]{Parcel.class}, BuyInfo.class)).handled)
                return ((BuyInfo) m0_hook.result);
            BuyInfo buyInfo = new BuyInfo();
            buyInfo.setVersion(in.readInt());
            buyInfo.setCpOrderId(in.readString());
            buyInfo.setProductCode(in.readString());
            buyInfo.setCount(in.readInt());
            buyInfo.setCpUserInfo(in.readString());
            buyInfo.setAmount(in.readInt());
            buyInfo.setExtras(in.readBundle());
            // This tests the version just read, not the constructor default, so for a parcel
            // written with version 0 reading stops here and purchaseName stays null.
            if (buyInfo.version > 0)
                buyInfo.setPurchaseName(in.readString());
            return buyInfo;
        }

		public BuyInfo[] createArray(int size) {
			return new BuyInfo[size];
		}

		// The raw Creator returns Object; the typed readFromParcel does the real work and checks
		// its own hook as well.
		@Override
		public Object createFromParcel(Parcel parcel) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{parcel}, this, null, false, 614, new Class[]{Parcel.class}, Object.class)).handled) {
                return m0_hook.result;
            }
            return readFromParcel(parcel);
        }

		@Override
		public Object[] newArray(int i) {
            InvokeResult m0_hook;
            if ((m0_hook = PatchHook.invokeHook(new Object[]{i}, this, null, false, 613, new Class[]{Integer.TYPE}, Object[].class)).handled) {
                return ((Object[]) m0_hook.result);
            }
            return createArray(i);
        }
	};
}
