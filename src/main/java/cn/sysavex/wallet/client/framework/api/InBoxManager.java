package cn.sysavex.wallet.client.framework.api;

import android.database.Cursor;

import cn.sysavex.wallet.client.framework.R;
import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.model.InBoxMessage;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The inbox: messages from the wallet server, kept locally with their read flag.
 */
public class InBoxManager {
	private WApplication app;

	public InBoxManager(WApplication app) {
		this.app = app;
	}

	private SpServiceDatabase db() {
		return app.getSpServiceManager().getDatabase();
	}

	/**
	 * Blocking: stores messages the server has and the phone not yet, and drops those the server no
	 * longer lists for the logged-in customer (such as those of the customer logged in before).
	 */
	void sync() throws Exception {
		JsonArray list = ServerJob.request(app, "getInBoxList").getAsJsonArray("inboxList");
		Gson gson = new Gson();
		Vector<String> ids = new Vector<String>();
		for (int i = 0; list != null && i < list.size(); i++) {
			InBoxMessage m = gson.fromJson(list.get(i), InBoxMessage.class);
			db().exec(R.string.insertInbox, m.getMessageId(), m.getTitle(), m.getInboxMessage(), m.getReadYn(), m.getCretDtim());
			ids.add(m.getMessageId());
		}
		for (InBoxMessage m : page(getAllMsgCnt(), 0)) {
			if (!ids.contains(m.getMessageId())) {
				db().exec(R.string.removeInbox, m.getMessageId());
			}
		}
	}

	private int count(int sql, String... args) {
		Cursor c = db().getReadableDatabase().rawQuery(db().sql(sql), args);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public int getUnreadMsgCnt() {
		return count(R.string.whereInboxReadYN, "N");
	}

	public int getAllMsgCnt() {
		return count(R.string.selectInboxCnt);
	}

	/** Up to max messages from offset on, newest first. */
	private Vector<InBoxMessage> page(int max, int offset) {
		Vector<InBoxMessage> list = new Vector<InBoxMessage>();
		Cursor c = db().getReadableDatabase().rawQuery(db().sql(R.string.selectInbox),
				new String[] { String.valueOf(max), String.valueOf(offset) });
		try {
			while (c.moveToNext()) {
				InBoxMessage m = new InBoxMessage();
				m.setMessageId(c.getString(0));
				m.setTitle(c.getString(1));
				m.setInboxMessage(c.getString(2));
				m.setReadYn(c.getString(3));
				m.setCretDtim(c.getString(4));
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void getInBoxByPage(int max, int offset, final InBoxListener l) {
		final Vector<InBoxMessage> list = page(max, offset);
		cn.sysavex.wallet.client.framework.util.Util.makeLooperThread(() -> l.onList(list));
	}

	/** Deletes the message on the server and here; onList gets the messages left. */
	public void removeMsg(final String messageId, final InBoxListener l) {
		new ServerJob(app, l, true) {
			Object work() throws Exception {
				ServerJob.request(app, "removeInbox", "messageId", messageId);
				db().exec(R.string.removeInbox, messageId);
				return page(getAllMsgCnt(), 0);
			}

			@SuppressWarnings("unchecked")
			void ok(Object r) {
				l.onList((Vector<InBoxMessage>) r);
			}

			void fail(int code, String msg) {
				l.onError();
			}
		}.start();
	}

	/** Marks the messages read. */
	public void readMsg(ArrayList<InBoxMessage> messages) {
		for (InBoxMessage m : messages) {
			db().exec(R.string.updateInboxReadYN, "Y", m.getMessageId());
		}
	}
}
