package com.unicom.wopay.usermerge.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/** An account of the same real name (CX20 row); handed to UlistActivity as a Parcelable. Fields are keyed by the server's param ids. */
public class CX20Bean implements Parcelable {
	private HashMap<String, String> f = new HashMap<String, String>();

	public String get_201101() { return f.containsKey("201101") ? f.get("201101") : ""; }
	public void set_201101(String v) { f.put("201101", v); }
	public String get_201102() { return f.containsKey("201102") ? f.get("201102") : ""; }
	public void set_201102(String v) { f.put("201102", v); }

	public CX20Bean() {
	}

	@SuppressWarnings("unchecked")
	private CX20Bean(Parcel in) {
		f = in.readHashMap(CX20Bean.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeMap(f);
	}

	public static final Parcelable.Creator<CX20Bean> CREATOR = new Parcelable.Creator<CX20Bean>() {
		public CX20Bean createFromParcel(Parcel in) {
			return new CX20Bean(in);
		}

		public CX20Bean[] newArray(int size) {
			return new CX20Bean[size];
		}
	};
}
