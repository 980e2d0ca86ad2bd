/*
 * Reads and writes integer settings in one private SharedPreferences file named by MYPREFS, opened
 * through the given Context on each call. Unknown keys read as 0, and each save is committed
 * before the method returns.
 */
package com.alvavia.ffg;

import android.content.Context;
import android.content.SharedPreferences;

public class Store {
	public static final String MYPREFS = "ALVAVIA.FFG";
	private Context context;

	public Store(Context context) {
		this.context = context;
	}

	/**
	 * 读取保存信息
	 * 
	 * @param key
	 * @return
	 */
	public int load(String key) {
		SharedPreferences prefs = context.getSharedPreferences(MYPREFS,
				Context.MODE_PRIVATE);

		return prefs.getInt(key, 0);
	}

	/**
	 * 保存信息
	 * 
	 * @param key
	 * @param value
	 */
	public void save(String key, int value) {
		SharedPreferences prefs = context.getSharedPreferences(MYPREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
}
