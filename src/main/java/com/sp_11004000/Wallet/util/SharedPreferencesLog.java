/*
 * Keeps a rolling log of at most ten strings in the sp_11004000 SharedPreferences file, under the
 * keys lanvelix_log0, lanvelix_log1 and so on. SaveLog first counts the stored entries by reading
 * consecutive keys until one is missing. It then either writes the new entry at the next index, or
 * rebuilds the stored list with the oldest entries dropped so that it ends with ten.
 */
package com.sp_11004000.Wallet.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesLog {

	// 最多保留10条日志，超出时删除最早的记录
	public static void SaveLog(Context context, String log) {
		SharedPreferences settings = context.getSharedPreferences("sp_11004000", Context.MODE_PRIVATE);
		List<String> loglist = new ArrayList<String>();
		int loglength = 0;
		while (true) {
			String key = "lanvelix_log" + loglength;
			// An entry whose stored text is literally "nothing" counts as absent and ends the
			// scan, which hides any later entries.
			String temp = settings.getString(key, "nothing");
			if (temp.equals("nothing")){
				break;
			}else{
				loglist.add(temp);
				loglength++;
			}
		}
		SharedPreferences.Editor editor = settings.edit();
		// With fewer than ten entries, the new log goes at the first free index and nothing else
		// is rewritten.
		if (loglist.size() < 10) {
			editor.putString("lanvelix_log" + loglist.size(), log);
			editor.commit();
			return;
		} else if (loglist.size() == 10) {
			loglist.remove(0);
			loglist.add(log);
		}else{
			// Indexes from size-10 down to 0 are removed, highest first, so the lower indexes stay
			// valid. Example: with 12 entries, indexes 2, 1 and 0 are removed, leaving 9, and the
			// new log makes 10.
			int index = loglist.size()-10;
			while(index>=0){
				loglist.remove(index);
				index--;
			}
			loglist.add(log);
		}
		// clear removes every key in the sp_11004000 file, not only the log keys, before the list
		// is written back from index 0.
		editor.clear();
		for (int i = 0; i < loglist.size(); i++) {
			editor.putString("lanvelix_log" + i, loglist.get(i));
		}
		editor.commit();
	}
}
