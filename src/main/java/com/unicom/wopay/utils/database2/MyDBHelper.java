/*
 * Wraps one ContentResolver to read and write four provider tables: server route entries keyed by
 * module name, an area hierarchy, saved receiver addresses and saved transfer contacts. Route maps
 * arrive with six-digit string keys, which saveVerRounte turns into MyVerRounteColumns columns;
 * initVerRounte sends two fixed entries through that path. For each entry, saveVerRounte calls
 * GetVerRounteByModuleName to choose between update and insert, then applies one batch.
 * searchReceiverAddress finds only rows already inserted, and initReceiverAddress is the shown
 * path that fills the area table from tb_area.txt when it is empty.
 */
package com.unicom.wopay.utils.database2;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.unicom.wopay.purchase.bean.PurchaseReceiverAddressBean;
import com.unicom.wopay.purchase.bean.PurchaseReceiverBean;
import com.unicom.wopay.transfer.bean.UserItem;
import com.unicom.wopay.utils.DeviceUtils;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.TextFile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps no cache, so every method goes straight to the provider and sees its current contents.
 */
public class MyDBHelper {
	private static final String TAG = MyDBHelper.class.getSimpleName();

	/**
	 * Used by every method except the area batch in initReceiverAddress, which goes through the
	 * Context's resolver instead.
	 */
	ContentResolver CR;

	public MyDBHelper(ContentResolver cr) {
		CR = cr;
	}

	/** 初始化版本路由器 **/
	public void initVerRounte(Context context) {
		MyLog.e(TAG, "initVerRounte========================");

		// saveVerRounte stores any missing key as an empty string, so the blank values listed here
		// have the same effect as leaving those keys out.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> item1 = new HashMap<String, String>();
		// Key 201101 becomes verid and 201104 becomes version, and both take the app version name
		// from DeviceUtils.
		item1.put("201101", DeviceUtils.getVersionName(context));
		item1.put("201102", "");
		item1.put("201103", "2");
		item1.put("201104", DeviceUtils.getVersionName(context));
		// Through saveVerRounte, 201105 becomes verServerIP, 201106 becomes verServerPort and
		// 201112 becomes verTreaty.
		item1.put("201105", "gateway.payapp.example");
		item1.put("201106", "55352");
		item1.put("201107", "");
		// 201108 becomes verModuleName, the lookup key, so this entry and the one named verRounter
		// end up in separate rows.
		item1.put("201108", "cFront");
		item1.put("201109", "online");
		item1.put("201110", "");
		item1.put("201111", "S");
		item1.put("201112", "https");
		item1.put("201113", "");
		item1.put("201114", "");
		item1.put("201115", "");
		item1.put("201116", "");
		item1.put("201117", "");
		item1.put("201118", "");
		list.add(item1);

		HashMap<String, String> item2 = new HashMap<String, String>();
		item2.put("201101", DeviceUtils.getVersionName(context));
		item2.put("201102", "");
		item2.put("201103", "2");
		item2.put("201104", DeviceUtils.getVersionName(context));
		item2.put("201105", "dispatch.payapp.example");
		item2.put("201106", "55351");
		item2.put("201107", "");
		item2.put("201108", "verRounter");
		item2.put("201109", "online");
		item2.put("201110", "");
		item2.put("201111", "S");
		item2.put("201112", "https");
		item2.put("201113", "");
		item2.put("201114", "");
		item2.put("201115", "");
		item2.put("201116", "");
		item2.put("201117", "");
		item2.put("201118", "");
		list.add(item2);

		// Because stored module names are updated rather than inserted again, calling
		// initVerRounte a second time rewrites these two rows instead of adding copies.
		saveVerRounte(list);
	}

	/** 根据路由模块名，获取本地缓存的服务器信息 **/
	public HashMap<String, String> GetVerRounteByModuleName(String verModuleName) {
		// Binds the module name as a parameter; with _ID ascending, the first row read is the
		// earliest one stored for that module.
		Cursor cursor = CR.query(MyVerRounteColumns.Columns.getUri(),
				MyVerRounteColumns.Columns.columns, MyVerRounteColumns.Columns.verModuleName + "=?",
				new String[] { verModuleName }, MyVerRounteColumns.Columns.DEFAULT_SORT_ORDER);

		// Stays null when the cursor is null or has no rows, which saveVerRounte reads as the
		// module not being stored yet.
		HashMap<String, String> map = null;

		// Only the first row is copied, and its values are keyed by column name, not by the
		// six-digit keys; passing this map back to saveVerRounte would therefore store empty
		// strings.
		if (cursor != null && cursor.moveToFirst()) {
			map = new HashMap<String, String>();
			map.put(MyVerRounteColumns.Columns.verid,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verid)));
			map.put(MyVerRounteColumns.Columns.verUserNo,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verUserNo)));
			map.put(MyVerRounteColumns.Columns.verClientType,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verClientType)));
			map.put(MyVerRounteColumns.Columns.version,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.version)));
			map.put(MyVerRounteColumns.Columns.verServerIP,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verServerIP)));
			map.put(MyVerRounteColumns.Columns.verServerPort,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verServerPort)));
			map.put(MyVerRounteColumns.Columns.verUrl,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verUrl)));
			map.put(MyVerRounteColumns.Columns.verModuleName,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verModuleName)));
			map.put(MyVerRounteColumns.Columns.verModuleState,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verModuleState)));
			map.put(MyVerRounteColumns.Columns.verModuleUpdateWay,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verModuleUpdateWay)));
			map.put(MyVerRounteColumns.Columns.verSysType,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verSysType)));
			map.put(MyVerRounteColumns.Columns.verTreaty,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verTreaty)));
			map.put(MyVerRounteColumns.Columns.verPushNum,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verPushNum)));
			map.put(MyVerRounteColumns.Columns.verContent,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verContent)));
			map.put(MyVerRounteColumns.Columns.verImageUrl,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verImageUrl)));
			map.put(MyVerRounteColumns.Columns.verImageFlag,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verImageFlag)));
			map.put(MyVerRounteColumns.Columns.verImageSort,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verImageSort)));
			map.put(MyVerRounteColumns.Columns.verImageParentID,
					cursor.getString(cursor.getColumnIndex(MyVerRounteColumns.Columns.verImageParentID)));
		}
		// Closed on both the found and the not-found paths.
		if (cursor != null) {
			cursor.close();
		}
		return map;
	}

	/** 保存服务路由：模块已存在则更新，否则插入，避免重复保存 **/
	public void saveVerRounte(ArrayList<HashMap<String, String>> list) {
		// Any exception, whether from a lookup or from applyBatch, is printed and swallowed, so
		// the caller cannot tell whether the routes were stored.
		try {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			// A null or empty list builds no operations, and the batch step below is then skipped.
			if (list != null && list.size() > 0) {

				for (HashMap<String, String> map : list) {

					// Falls back to an empty string, so every map without 201108 looks up and
					// updates the same row with an empty module name.
					String verModuleName = "";
					if (map.containsKey("201108")) {
						verModuleName = map.get("201108");
					}
					// All 18 columns are written, with an empty string for each absent key, so an
					// update replaces every stored field instead of merging. A key that is present
					// but holds null is stored as null.
					ContentValues values = new ContentValues();

					values.put(MyVerRounteColumns.Columns.verid, map.containsKey("201101") ? map.get("201101") : "");
					values.put(MyVerRounteColumns.Columns.verUserNo, map.containsKey("201102") ? map.get("201102") : "");
					values.put(MyVerRounteColumns.Columns.verClientType, map.containsKey("201103") ? map.get("201103")
							: "");
					values.put(MyVerRounteColumns.Columns.version, map.containsKey("201104") ? map.get("201104") : "");
					values.put(MyVerRounteColumns.Columns.verServerIP, map.containsKey("201105") ? map.get("201105")
							: "");
					values.put(MyVerRounteColumns.Columns.verServerPort, map.containsKey("201106") ? map.get("201106")
							: "");
					values.put(MyVerRounteColumns.Columns.verUrl, map.containsKey("201107") ? map.get("201107") : "");
					values.put(MyVerRounteColumns.Columns.verModuleName, map.containsKey("201108") ? map.get("201108")
							: "");
					values.put(MyVerRounteColumns.Columns.verModuleState, map.containsKey("201109") ? map.get("201109")
							: "");
					values.put(MyVerRounteColumns.Columns.verModuleUpdateWay,
							map.containsKey("201110") ? map.get("201110") : "");
					values.put(MyVerRounteColumns.Columns.verSysType, map.containsKey("201111") ? map.get("201111")
							: "");
					values.put(MyVerRounteColumns.Columns.verTreaty, map.containsKey("201112") ? map.get("201112") : "");
					values.put(MyVerRounteColumns.Columns.verPushNum, map.containsKey("201113") ? map.get("201113")
							: "");
					values.put(MyVerRounteColumns.Columns.verContent, map.containsKey("201114") ? map.get("201114")
							: "");
					values.put(MyVerRounteColumns.Columns.verImageUrl, map.containsKey("201115") ? map.get("201115")
							: "");
					values.put(MyVerRounteColumns.Columns.verImageFlag, map.containsKey("201116") ? map.get("201116")
							: "");
					values.put(MyVerRounteColumns.Columns.verImageSort, map.containsKey("201117") ? map.get("201117")
							: "");
					values.put(MyVerRounteColumns.Columns.verImageParentID, map.containsKey("201118") ? map.get("201118")
							: "");

					// 已存在相同模块则更新
					HashMap<String, String> verRounte = GetVerRounteByModuleName(verModuleName);
					// Existence is checked against the provider before the batch runs, so two maps
					// in one list that share a new module name both become inserts.
					if (verRounte != null) {
						// The update selects by verModuleName, so every stored row with that name
						// receives the same values.
						operations.add(ContentProviderOperation.newUpdate(MyVerRounteColumns.Columns.getUri())
								.withValues(values)
								.withSelection(MyVerRounteColumns.Columns.verModuleName + "=? ",
										new String[] { verModuleName }).build());
					} else {
						// withYieldAllowed lets the provider yield its transaction after this
						// insert if other work is waiting.
						operations.add(ContentProviderOperation.newInsert(MyVerRounteColumns.Columns.getUri())
								.withValues(values).withYieldAllowed(true).build());
					}

				}
			}

			if (operations != null && operations.size() > 0) {
				// This authority string matches MyVerRounteColumns.AUTHORITY_NFC, the authority
				// inside the URIs that getUri builds for these operations.
				CR.applyBatch("com.unicom.pay.verroundte2", operations);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 初始化收货地址，如果为空，则加载本地文件 **/
	public void initReceiverAddress(Context context) {
		// Declared outside the try so that the finally block can close it on every path, including
		// the early return.
		Cursor cursor = null;
		try {
			cursor = CR.query(MyAreaColumns.Columns.getUri(), MyAreaColumns.Columns.columns, null, null,
					MyAreaColumns.Columns.DEFAULT_SORT_ORDER);
			// Any existing area row counts as already loaded, so the file is not read again;
			// contents and row count are not compared.
			if (cursor != null && cursor.moveToFirst()) {
				return;
			}
			//读取本地文件到列表中
			TextFile localFile = new TextFile(context, "tb_area.txt");
			// Each string in this list is treated as one area record.
			ArrayList<String> list = localFile.getAlreadyReader();
			if (list != null && list.size() > 0) {
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				for (String area : list) {
					// row[0]=id;row[1]=areaName;row[2]=parentId; 按,分隔开
					String[] row = area.split("\\,");
					ContentValues values = new ContentValues();
					values.put(MyAreaColumns.Columns.ID, row[0]);
					values.put(MyAreaColumns.Columns.AREANAME, row[1]);
					values.put(MyAreaColumns.Columns.PARENTID, row[2]);
					//加入到批量
					operations.add(ContentProviderOperation.newInsert(MyAreaColumns.Columns.getUri())
							.withValues(values).withYieldAllowed(true).build());
				}
				// Every row goes in one batch through the Context's resolver, under the same
				// authority that MyAreaColumns.Columns.getUri uses.
				context.getContentResolver().applyBatch("com.unicom.pay.myarea2", operations);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** 按上级ID查询地区 **/
	public ArrayList<PurchaseReceiverAddressBean> searchReceiverAddress(String parentId) {
		// Returned empty, never null, when nothing matches or the cursor is null.
		ArrayList<PurchaseReceiverAddressBean> addressBandList = new ArrayList<PurchaseReceiverAddressBean>();
		// Lists the direct children of one area: passing an area's ID as parentId returns the
		// areas whose PARENTID equals it, in _ID order.
		Cursor cursor = CR.query(MyAreaColumns.Columns.getUri(), MyAreaColumns.Columns.columns,
				MyAreaColumns.Columns.PARENTID + "=?", new String[] { parentId },
				MyAreaColumns.Columns.DEFAULT_SORT_ORDER);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				PurchaseReceiverAddressBean item = new PurchaseReceiverAddressBean();
				item.setId(cursor.getString(cursor.getColumnIndex(MyAreaColumns.Columns.ID)));
				item.setAreaName(cursor.getString(cursor.getColumnIndex(MyAreaColumns.Columns.AREANAME)));
				item.setParentId(cursor.getString(cursor.getColumnIndex(MyAreaColumns.Columns.PARENTID)));
				addressBandList.add(item);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return addressBandList;
	}

	/** 查询收货地址 **/
	public ArrayList<PurchaseReceiverBean> searchReceiver(String user) {
		ArrayList<PurchaseReceiverBean> userAccounts = new ArrayList<PurchaseReceiverBean>();
		// Filters on the user column, and rows come back newest first because the recipients sort
		// order is _ID descending.
		Cursor cursor = CR.query(MyRecipientsColumns.Columns.getUri(), MyRecipientsColumns.Columns.columns,
				MyRecipientsColumns.Columns.USER + "=?", new String[] { user },
				MyRecipientsColumns.Columns.DEFAULT_SORT_ORDER);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				PurchaseReceiverBean item = new PurchaseReceiverBean();
				// The row's _ID becomes the bean ID, which is the value updateReceiver and
				// deleteReceiver select on.
				item.setId(cursor.getString(cursor.getColumnIndex(MyRecipientsColumns.Columns._ID)));
				item.setName(cursor.getString(cursor.getColumnIndex(MyRecipientsColumns.Columns.NAME)));
				item.setPhone(cursor.getString(cursor.getColumnIndex(MyRecipientsColumns.Columns.PHONE)));
				item.setProvinceId(cursor.getString(cursor.getColumnIndex(MyRecipientsColumns.Columns.PROVINCEID)));
				item.setProvince(cursor.getString(cursor.getColumnIndex(MyRecipientsColumns.Columns.PROVINCE)));
				item.setCityId(cursor.getString(cursor.getColumnIndex(MyRecipientsColumns.Columns.CITYID)));
				item.setCity(cursor.getString(cursor.getColumnIndex(MyRecipientsColumns.Columns.CITY)));
				item.setAreaId(cursor.getString(cursor.getColumnIndex(MyRecipientsColumns.Columns.AREAID)));
				item.setArea(cursor.getString(cursor.getColumnIndex(MyRecipientsColumns.Columns.AREA)));
				item.setAddress(cursor.getString(cursor.getColumnIndex(MyRecipientsColumns.Columns.ADDRESS)));
				userAccounts.add(item);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return userAccounts;
	}

	/** 保存收货地址 **/
	public void saveReceiver(PurchaseReceiverBean item) {
		// _ID is left out so the table assigns it, and the insert's returned URI is discarded, so
		// a caller has to query again to learn the new ID.
		ContentValues values = new ContentValues();
		values.put(MyRecipientsColumns.Columns.NAME, item.getName());
		values.put(MyRecipientsColumns.Columns.PHONE, item.getPhone());
		values.put(MyRecipientsColumns.Columns.PROVINCEID, item.getProvinceId());
		values.put(MyRecipientsColumns.Columns.PROVINCE, item.getProvince());
		values.put(MyRecipientsColumns.Columns.CITYID, item.getCityId());
		values.put(MyRecipientsColumns.Columns.CITY, item.getCity());
		values.put(MyRecipientsColumns.Columns.AREAID, item.getAreaId());
		values.put(MyRecipientsColumns.Columns.AREA, item.getArea());
		values.put(MyRecipientsColumns.Columns.ADDRESS, item.getAddress());
		// The owning user is written only here; updateReceiver leaves it out, so an address keeps
		// the user it was saved under.
		values.put(MyRecipientsColumns.Columns.USER, item.getUser());

		CR.insert(MyRecipientsColumns.Columns.getUri(), values);
	}

	/** 更新收货地址 **/
	public void updateReceiver(PurchaseReceiverBean item) {
		ContentValues values = new ContentValues();
		values.put(MyRecipientsColumns.Columns.NAME, item.getName());
		values.put(MyRecipientsColumns.Columns.PHONE, item.getPhone());
		values.put(MyRecipientsColumns.Columns.PROVINCEID, item.getProvinceId());
		values.put(MyRecipientsColumns.Columns.PROVINCE, item.getProvince());
		values.put(MyRecipientsColumns.Columns.CITYID, item.getCityId());
		values.put(MyRecipientsColumns.Columns.CITY, item.getCity());
		values.put(MyRecipientsColumns.Columns.AREAID, item.getAreaId());
		values.put(MyRecipientsColumns.Columns.AREA, item.getArea());
		values.put(MyRecipientsColumns.Columns.ADDRESS, item.getAddress());
		// Only the row whose _ID equals the bean's ID changes.
		CR.update(MyRecipientsColumns.Columns.getUri(), values, MyRecipientsColumns.Columns._ID + "=?",
				new String[] { item.getId() });
	}

	/** 删除收货地址 **/
	public void deleteReceiver(String id) {
		// An ID that matches no row deletes nothing.
		CR.delete(MyRecipientsColumns.Columns.getUri(), MyRecipientsColumns.Columns._ID + "=?", new String[] { id });
	}

	/** 搜索联系人 **/
	public ArrayList<UserItem> searchAllUserAccount(String userNo) {
		ArrayList<UserItem> userAccounts = new ArrayList<UserItem>();
		// Returns all contacts saved under one user number, oldest first by _ID, or an empty list
		// when there are none.
		Cursor cursor = CR.query(MyUserAccountColumns.Columns.getUri(), MyUserAccountColumns.Columns.columns,
				MyUserAccountColumns.Columns.USER_NUMBER + "=?", new String[] { userNo },
				MyUserAccountColumns.Columns.DEFAULT_SORT_ORDER);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				UserItem item = new UserItem();
				item.setId(cursor.getString(cursor.getColumnIndex(MyUserAccountColumns.Columns._ID)));
				item.setUserNumber(cursor.getString(cursor.getColumnIndex(MyUserAccountColumns.Columns.USER_NUMBER)));
				item.setContacts(cursor.getString(cursor.getColumnIndex(MyUserAccountColumns.Columns.CONTACTS)));
				userAccounts.add(item);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return userAccounts;
	}

	/** 搜索联系人 **/
	public ArrayList<UserItem> searchUserAccount(String userNo, String contact) {
		ArrayList<UserItem> userAccounts = new ArrayList<UserItem>();
		// Both the user number and the contact must match exactly, so a non-empty result shows
		// that this contact is already saved for the user.
		Cursor cursor = CR.query(MyUserAccountColumns.Columns.getUri(), MyUserAccountColumns.Columns.columns,
				MyUserAccountColumns.Columns.USER_NUMBER + "=? And " + MyUserAccountColumns.Columns.CONTACTS + "=?",
				new String[] { userNo, contact }, MyUserAccountColumns.Columns.DEFAULT_SORT_ORDER);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				UserItem item = new UserItem();
				item.setId(cursor.getString(cursor.getColumnIndex(MyUserAccountColumns.Columns._ID)));
				item.setUserNumber(cursor.getString(cursor.getColumnIndex(MyUserAccountColumns.Columns.USER_NUMBER)));
				item.setContacts(cursor.getString(cursor.getColumnIndex(MyUserAccountColumns.Columns.CONTACTS)));
				userAccounts.add(item);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return userAccounts;
	}

	/** 保存常用账户 **/
	public void saveUserAccount(UserItem user) {
		ContentValues values = new ContentValues();
		values.put(MyUserAccountColumns.Columns.USER_NUMBER, user.getUserNumber());
		values.put(MyUserAccountColumns.Columns.CONTACTS, user.getContacts());
		// Inserts without looking for an existing row, so saving the same user number and contact
		// twice stores two rows; searchUserAccount can detect that case beforehand.
		CR.insert(MyUserAccountColumns.Columns.getUri(), values);
	}

	/** 更新常用账户 **/
	public void updateUserAccount(UserItem user) {
		// Rewrites both columns of the row whose _ID equals the item's ID.
		ContentValues values = new ContentValues();
		values.put(MyUserAccountColumns.Columns.USER_NUMBER, user.getUserNumber());
		values.put(MyUserAccountColumns.Columns.CONTACTS, user.getContacts());
		CR.update(MyUserAccountColumns.Columns.getUri(), values, MyUserAccountColumns.Columns._ID + "=?",
				new String[] { user.getId() });
	}

	/** 删除常用账户 **/
	public void deleteUserAccount(String id) {
		CR.delete(MyUserAccountColumns.Columns.getUri(), MyUserAccountColumns.Columns._ID + "=?",
				new String[] { id });
	}

}
