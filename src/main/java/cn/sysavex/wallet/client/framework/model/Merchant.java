/*
 * Shop entry of the merchant list reply, carried in GetMerchantListRs.storeList. It is written to
 * a parcel as one string array of five elements and rebuilt from it by CREATOR; Java serialization
 * covers the same fields.
 */
package cn.sysavex.wallet.client.framework.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * A shop where an event applies; Parcelable, since the event screens hand lists of it on in intents.
 */
public class Merchant implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String tel;
	private String address;
	private String latitude;
	private String longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// All five fields go as a single array in this order; a null field becomes a null element.
		dest.writeStringArray(new String[] { name, tel, address, latitude, longitude });
	}

	public static final Parcelable.Creator<Merchant> CREATOR = new Parcelable.Creator<Merchant>() {
		public Merchant createFromParcel(Parcel in) {
			// Reads the array back and maps indexes 0 to 4 onto name, tel, address, latitude and
			// longitude; the order must match writeToParcel, and adding a field means extending
			// both the array and these indexes.
			String[] v = in.createStringArray();
			Merchant m = new Merchant();
			m.name = v[0];
			m.tel = v[1];
			m.address = v[2];
			m.latitude = v[3];
			m.longitude = v[4];
			return m;
		}

		public Merchant[] newArray(int size) {
			return new Merchant[size];
		}
	};
}
