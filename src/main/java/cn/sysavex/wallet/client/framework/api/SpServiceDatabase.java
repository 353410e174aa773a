package cn.sysavex.wallet.client.framework.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.sysavex.wallet.client.framework.R;
import cn.sysavex.wallet.client.framework.model.SpService;
import cn.sysavex.wallet.client.framework.model.TransitDetail;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework's local store: the customer's services (each kept whole as JSON), their transit
 * details, new services and seen events, and the inbox. The SQL is in the string resources.
 */
public class SpServiceDatabase extends SQLiteOpenHelper {
	private final Context context;
	private final Gson gson = new Gson();

	public SpServiceDatabase(Context context) {
		super(context, "wallet_framework.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (int sql : new int[] { R.string.createSpTable, R.string.createSPTDTable, R.string.createNewServiceTable,
				R.string.createNewEventTable, R.string.createInboxTable }) {
			db.execSQL(context.getString(sql));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	String sql(int id) {
		return context.getString(id);
	}

	/** Adds the service unless one with its id is there; -1 then. */
	public synchronized long insert(SpService sp) {
		getWritableDatabase().execSQL(sql(R.string.insertSP), new Object[] { sp.getServiceId(),
				sp.getServiceCategoryId(), sp.getAppletAid(), gson.toJson(sp) });
		return changes();
	}

	public synchronized long insert(SpService sp, TransitDetail td) {
		getWritableDatabase().execSQL(sql(R.string.insertSPTransitDetail), new Object[] { sp.getServiceId(), gson.toJson(td) });
		return changes();
	}

	public synchronized int update(SpService sp) {
		getWritableDatabase().execSQL(sql(R.string.updateSP), new Object[] { sp.getServiceCategoryId(),
				sp.getAppletAid(), gson.toJson(sp), sp.getServiceId() });
		return (int) changes();
	}

	public synchronized long remove(String serviceId) {
		getWritableDatabase().execSQL(sql(R.string.removeSP), new Object[] { serviceId });
		return changes();
	}

	public long remove(SpService sp) {
		return remove(sp.getServiceId());
	}

	public SpService getSpAppById(String serviceId) {
		List<SpService> l = query(R.string.simpleWhereId, serviceId);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Rows changed by the last statement. */
	private long changes() {
		Cursor c = getWritableDatabase().rawQuery("SELECT changes()", null);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	synchronized List<SpService> query(int sql, String... args) {
		List<SpService> list = new ArrayList<SpService>();
		Cursor c = getReadableDatabase().rawQuery(sql(sql), args);
		try {
			while (c.moveToNext()) {
				list.add(gson.fromJson(c.getString(0), SpService.class));
			}
		} finally {
			c.close();
		}
		return list;
	}

	synchronized List<String> strings(int sql, String... args) {
		List<String> list = new ArrayList<String>();
		Cursor c = getReadableDatabase().rawQuery(sql(sql), args);
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	synchronized TransitDetail transitDetail(String serviceId) {
		List<String> l = strings(R.string.selectSPTD, serviceId);
		return l.isEmpty() ? null : gson.fromJson(l.get(0), TransitDetail.class);
	}

	synchronized void exec(int sql, Object... args) {
		getWritableDatabase().execSQL(sql(sql), args);
	}
}
