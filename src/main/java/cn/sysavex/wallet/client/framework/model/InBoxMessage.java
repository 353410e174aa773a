/*
 * Inbox message record that can cross intents either way: writeToParcel and CREATOR copy the five
 * string fields in one fixed order, and Java serialization covers the same fields.
 */
package cn.sysavex.wallet.client.framework.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * An inbox message. Parcelable, since the inbox screens read lists of it with getParcelableArrayListExtra; Serializable too, since one of them puts the list with the Serializable putExtra.
 */
public class InBoxMessage implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	private String messageId;
	private String title;
	private String inboxMessage;
	private String readYn;
	private String cretDtim;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInboxMessage() {
		return inboxMessage;
	}

	public void setInboxMessage(String inboxMessage) {
		this.inboxMessage = inboxMessage;
	}

	public String getReadYn() {
		return readYn;
	}

	public void setReadYn(String readYn) {
		this.readYn = readYn;
	}

	public String getCretDtim() {
		return cretDtim;
	}

	public void setCretDtim(String cretDtim) {
		this.cretDtim = cretDtim;
	}

	/**
	 * Used by CREATOR, which fills the fields directly after construction.
	 */
	public InBoxMessage() {}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes in this order; createFromParcel must read in exactly the same order, or values land
	 * in the wrong fields, for example title read into messageId.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(messageId);
		dest.writeString(title);
		dest.writeString(inboxMessage);
		dest.writeString(readYn);
		dest.writeString(cretDtim);
	}

	/**
	 * Android needs this public static field named CREATOR to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<InBoxMessage> CREATOR = new Parcelable.Creator<InBoxMessage>() {
		public InBoxMessage createFromParcel(Parcel in) {
			InBoxMessage m = new InBoxMessage();
			m.messageId = in.readString();
			m.title = in.readString();
			m.inboxMessage = in.readString();
			m.readYn = in.readString();
			m.cretDtim = in.readString();
			return m;
		}

		// Returns an array of the given size with every slot null, for the platform to fill.
		public InBoxMessage[] newArray(int size) {
			return new InBoxMessage[size];
		}
	};
}
