/*
 * Reads and writes shared-AP records through the app's ContentResolver at
 * SharedApContract.sharedApUri, mapping each row to a KAPItem and its page item. Passwords are
 * AES-encrypted on write and decrypted on read. saveItem replaces any row with the same srv_id,
 * and deleteItem removes rows by srv_id. KAPManager uses loadAll to rebuild its id cache.
 */
package com.drarivik.kwifi.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.drarivik.kwifi.provider.SharedApContract;
import com.drarivik.kwifi.utils.AesCipher;

import java.util.ArrayList;
import java.util.List;

public final class KAPStore {
	
	/**
	 * Taken when the class is first loaded, so KWifiApplication must already have an instance by
	 * then.
	 */
	private static ContentResolver resolver = KWifiApplication.getInstance().getContentResolver();
	
	public static List<KAPItem> loadAll() {
		List<KAPItem> items = new ArrayList<KAPItem>();
		Cursor cursor = null;

		String[] projection = { "srv_id",
				"ssid", "bssid",
				"enc_type", "pwd",
				"location_x","location_y",
				"is_shared","conn_times",
				"appr_times",
				"page_type",
				"page_template",
				"page_desc",
				"page_pic_md5",
				"page_pic_id",
				"page_selfpage",
				"is_master","status" };
		String selection = null;
		String[] selectionArgs = null;
		// Rows come back ordered by srv_id.
		String sortOrder = "srv_id";

		cursor = resolver.query(SharedApContract.sharedApUri,
					projection, selection, selectionArgs, sortOrder);

		// The cursor is closed on both paths; a null or empty cursor yields an empty list.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				KAPItem item = new KAPItem();
				item.srvId = cursor.getString(cursor.getColumnIndex("srv_id"));
				item.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
				item.bssid = cursor.getString(cursor.getColumnIndex("bssid"));
				item.encType = cursor.getInt(cursor.getColumnIndex("enc_type"));
				item.pwd = AesCipher.decrypt(cursor.getString(cursor.getColumnIndex("pwd")));
				item.locationX = cursor.getInt(cursor.getColumnIndex("location_x"));
				item.locationY = cursor.getInt(cursor.getColumnIndex("location_y"));
				// Only 1 counts as true, and 0 or any other stored value gives false; is_master
				// below follows the same rule.
				int shared=cursor.getInt(cursor.getColumnIndex("is_shared"));
				if(shared==1){
					item.shared = true;
				}
				else{
					item.shared = false;
				}
				item.connTimes = cursor.getLong(cursor.getColumnIndex("conn_times"));
				item.apprTimes = cursor.getLong(cursor.getColumnIndex("appr_times"));
				
				// Writes into item.pageItem directly, so a new KAPItem must carry a non-null
				// pageItem.
				item.pageItem.type = cursor.getInt(cursor.getColumnIndex("page_type"));
				item.pageItem.id = cursor.getInt(cursor.getColumnIndex("page_template"));
				item.pageItem.desc = cursor.getString(cursor.getColumnIndex("page_desc"));
				item.pageItem.pid = cursor.getString(cursor.getColumnIndex("page_pic_md5"));
				item.pageItem.url = cursor.getString(cursor.getColumnIndex("page_selfpage"));
				item.pageItem.picId = cursor.getInt(cursor.getColumnIndex("page_pic_id"));
				
				int master=cursor.getInt(cursor.getColumnIndex("is_master"));
				if(master==1){
					item.master = true;
				}
				else{
					item.master = false;
				}	
				item.status = cursor.getInt(cursor.getColumnIndex("status"));
				items.add(item);
			}
			if (cursor != null) {
				cursor.close();
			}
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}

	public static boolean saveItem(KAPItem item) {
		String selection = "srv_id" + "=? ";
		String[] selectionArgs = { item.srvId };
		ContentValues cv = new ContentValues();

		// Deleting first makes the insert act as a replace keyed on srv_id, so saving the same id
		// twice leaves one row.
		resolver.delete(SharedApContract.sharedApUri, selection, selectionArgs);

		cv.put("srv_id", item.srvId);
		cv.put("ssid",item.ssid);
		cv.put("bssid",item.bssid);
		cv.put("enc_type", item.encType);
		cv.put("pwd", AesCipher.encrypt(item.pwd));
		cv.put("location_x",item.locationX);
		cv.put("location_y",item.locationY);
		cv.put("is_shared", item.shared? 1: 0);
		cv.put("conn_times", item.connTimes);
		cv.put("appr_times",item.apprTimes);
		
		cv.put("page_type",item.pageItem.type);
		cv.put("page_template",item.pageItem.id);
		cv.put("page_desc",item.pageItem.desc);
		cv.put("page_pic_md5",item.pageItem.pid);
		cv.put("page_pic_id",item.pageItem.picId);
		cv.put("page_selfpage",item.pageItem.url);
		
		cv.put("is_master", item.master? 1: 0);
		cv.put("status", item.status);
		
		resolver.insert(SharedApContract.sharedApUri, cv);

		// Returns true without checking the insert result.
		return true;
	}
	
	
	public static boolean deleteItem(String srvId){
		String[]  whereArgs={srvId};
		// True when at least one row matched srv_id.
		int result=resolver.delete(SharedApContract.sharedApUri, "srv_id"+"=? ", whereArgs);
		if(result>0){
			return true;
		}
		else{
			return false;
		}
	}
}
