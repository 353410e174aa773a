/*
 * Holds twenty-six string fields of one response row, named after their response keys with an
 * underscore prefix, and is Parcelable so a DealBean can go into an Intent or Bundle.
 * writeToParcel writes the fields in key order, and CREATOR.createFromParcel reads them back in
 * that same order. The Parcel stores values by position only, with no names, so the write list and
 * the read list must stay in step. Null fields survive the round trip, because Parcel's
 * writeString and readString carry null.
 */
package com.unicom.wopay.pay.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One pay-code deal record (YEZF05); Parcelable for the "paybean" extra. */
public class DealBean implements Parcelable {
	/**
	 * Any field added here needs a matching writeString in writeToParcel and a readString in
	 * createFromParcel at the same position, or every later field shifts into the wrong slot.
	 */
	private String _201101;
	private String _201102;
	private String _201103;
	private String _201104;
	private String _201105;
	private String _201106;
	private String _201107;
	private String _201108;
	private String _201109;
	private String _201110;
	private String _201111;
	private String _201112;
	private String _201113;
	private String _201114;
	private String _201115;
	private String _201116;
	private String _201117;
	private String _201118;
	private String _201119;
	private String _201120;
	private String _201121;
	private String _201122;
	private String _201123;
	private String _201124;
	private String _201125;
	private String _201126;

	public String get_201101() { return _201101; }
	public void set_201101(String _201101) { this._201101 = _201101; }
	public String get_201102() { return _201102; }
	public void set_201102(String _201102) { this._201102 = _201102; }
	public String get_201103() { return _201103; }
	public void set_201103(String _201103) { this._201103 = _201103; }
	public String get_201104() { return _201104; }
	public void set_201104(String _201104) { this._201104 = _201104; }
	public String get_201105() { return _201105; }
	public void set_201105(String _201105) { this._201105 = _201105; }
	public String get_201106() { return _201106; }
	public void set_201106(String _201106) { this._201106 = _201106; }
	public String get_201107() { return _201107; }
	public void set_201107(String _201107) { this._201107 = _201107; }
	public String get_201108() { return _201108; }
	public void set_201108(String _201108) { this._201108 = _201108; }
	public String get_201109() { return _201109; }
	public void set_201109(String _201109) { this._201109 = _201109; }
	public String get_201110() { return _201110; }
	public void set_201110(String _201110) { this._201110 = _201110; }
	public String get_201111() { return _201111; }
	public void set_201111(String _201111) { this._201111 = _201111; }
	public String get_201112() { return _201112; }
	public void set_201112(String _201112) { this._201112 = _201112; }
	public String get_201113() { return _201113; }
	public void set_201113(String _201113) { this._201113 = _201113; }
	public String get_201114() { return _201114; }
	public void set_201114(String _201114) { this._201114 = _201114; }
	public String get_201115() { return _201115; }
	public void set_201115(String _201115) { this._201115 = _201115; }
	public String get_201116() { return _201116; }
	public void set_201116(String _201116) { this._201116 = _201116; }
	public String get_201117() { return _201117; }
	public void set_201117(String _201117) { this._201117 = _201117; }
	public String get_201118() { return _201118; }
	public void set_201118(String _201118) { this._201118 = _201118; }
	public String get_201119() { return _201119; }
	public void set_201119(String _201119) { this._201119 = _201119; }
	public String get_201120() { return _201120; }
	public void set_201120(String _201120) { this._201120 = _201120; }
	public String get_201121() { return _201121; }
	public void set_201121(String _201121) { this._201121 = _201121; }
	public String get_201122() { return _201122; }
	public void set_201122(String _201122) { this._201122 = _201122; }
	public String get_201123() { return _201123; }
	public void set_201123(String _201123) { this._201123 = _201123; }
	public String get_201124() { return _201124; }
	public void set_201124(String _201124) { this._201124 = _201124; }
	public String get_201125() { return _201125; }
	public void set_201125(String _201125) { this._201125 = _201125; }
	public String get_201126() { return _201126; }
	public void set_201126(String _201126) { this._201126 = _201126; }

	/**
	 * Returns 0 because none of the contents are file descriptors.
	 */
	public int describeContents() { return 0; }

	/**
	 * flags is ignored; each field is written as one string with no key, so the sequence of writes
	 * is itself the format.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Writes run from 201101 through 201126 and must match the reads below. Swapping two
		// writes would silently deliver each value into the other's field.
		dest.writeString(_201101);
		dest.writeString(_201102);
		dest.writeString(_201103);
		dest.writeString(_201104);
		dest.writeString(_201105);
		dest.writeString(_201106);
		dest.writeString(_201107);
		dest.writeString(_201108);
		dest.writeString(_201109);
		dest.writeString(_201110);
		dest.writeString(_201111);
		dest.writeString(_201112);
		dest.writeString(_201113);
		dest.writeString(_201114);
		dest.writeString(_201115);
		dest.writeString(_201116);
		dest.writeString(_201117);
		dest.writeString(_201118);
		dest.writeString(_201119);
		dest.writeString(_201120);
		dest.writeString(_201121);
		dest.writeString(_201122);
		dest.writeString(_201123);
		dest.writeString(_201124);
		dest.writeString(_201125);
		dest.writeString(_201126);
	}

	/**
	 * The Parcelable mechanism looks up this public static field by the exact name CREATOR when
	 * unparcelling, and fails without it.
	 */
	public static final Parcelable.Creator<DealBean> CREATOR = new Parcelable.Creator<DealBean>() {
		public DealBean createFromParcel(Parcel in) {
			// The bean is built with the default constructor and filled by direct field access,
			// bypassing the setters, so any logic later added to a setter does not run here.
			DealBean b = new DealBean();
			// Reads must follow writeToParcel's order exactly. Reading one field too few or too
			// many misaligns this object and everything read after it from the same Parcel.
			b._201101 = in.readString();
			b._201102 = in.readString();
			b._201103 = in.readString();
			b._201104 = in.readString();
			b._201105 = in.readString();
			b._201106 = in.readString();
			b._201107 = in.readString();
			b._201108 = in.readString();
			b._201109 = in.readString();
			b._201110 = in.readString();
			b._201111 = in.readString();
			b._201112 = in.readString();
			b._201113 = in.readString();
			b._201114 = in.readString();
			b._201115 = in.readString();
			b._201116 = in.readString();
			b._201117 = in.readString();
			b._201118 = in.readString();
			b._201119 = in.readString();
			b._201120 = in.readString();
			b._201121 = in.readString();
			b._201122 = in.readString();
			b._201123 = in.readString();
			b._201124 = in.readString();
			b._201125 = in.readString();
			b._201126 = in.readString();
			return b;
		}

		// The framework uses this to create typed arrays when an array of these is unparcelled;
		// the elements start null and are filled afterwards.
		public DealBean[] newArray(int size) { return new DealBean[size]; }
	};
}
