/*
 * Wraps Android SharedPreferences in static helpers that get the context through
 * MosApplication.getInstance(), across the files "history", "object", AppConfig.PREFS_NAME and any
 * file the caller names. Strings in "history" go through DES on the way in and out. Objects in
 * "object" are Java-serialized and Base64-encoded. Booleans and page markers sit unencoded in
 * AppConfig.PREFS_NAME. Every write ends in commit(), so the change is applied before the method
 * returns and a following load sees it.
 */
package com.valmevex.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.valmevex.app.application.MosApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public class SharedPreManager {
	/**
	 * 获取SharedPre 参数
	 * 
	 * @param key
	 * @return
	 */
	public static String loadStringByTag(String key) {
		SharedPreferences preferences = MosApplication.getInstance().getSharedPreferences(
				"history", Context.MODE_PRIVATE);
		// A missing key yields the empty default, which is returned as is without being decrypted.
		String value = preferences.getString(key, "");
		if (!ValidateUtil.isEmpty(value)) {
			value = DES.decrypt(value);
		}
		return value;
	}

	/**
	 * 存储SharedPre 参数
	 * 
	 * @param key
	 * @param value
	 */
	public static void saveStringByTag(String key, String value) {
		SharedPreferences preferences = MosApplication.getInstance().getSharedPreferences(
				"history", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// The value is encrypted before it is stored, so the file holds only DES output and must
		// be read back through loadStringByTag.
		editor.putString(key, DES.encrypt(value));
		editor.commit();
	}

	/**
	 * 存储操作，写入xml
	 * 
	 * @param saveObject
	 */
	public static void saveObject(Object saveObject, String key) {
		if (saveObject != null) {
			// If serialization throws, str stays empty and that empty string is still stored;
			// loadObject then reads it as no object and returns null.
			String str = "";
			ByteArrayOutputStream baos = null;
			ObjectOutputStream oos = null;
			try {
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				// The object graph must be Serializable; otherwise writeObject throws an
				// IOException, and the catch below turns that into the empty-string case.
				oos.writeObject(saveObject);
				byte[] objectByte = baos.toByteArray();
				str = Base64.encode(objectByte);
				oos.close();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			SharedPreferences preferences = MosApplication.getInstance().getSharedPreferences(
					"object", Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString(key, str);
			editor.commit();
		}

	}

	/**
	 * 读取操作，从xml中读出
	 * 
	 * @return
	 */
	public static Object loadObject(String key) {
		Object readObject = null;
		String str = null;
		ObjectInputStream ois = null;
		ByteArrayInputStream bais = null;
		SharedPreferences preferences = MosApplication.getInstance().getSharedPreferences(
				"object", Context.MODE_PRIVATE);
		str = preferences.getString(key, "");

		// An absent key gives the empty default, so nothing is decoded and null is returned.
		if ((str != null) && (str.length() != 0)) {

			try {
				byte[] objectByte = Base64.decode(str);
				bais = new ByteArrayInputStream(objectByte);
				ois = new ObjectInputStream(bais);
				// 读到流末尾，保留最后读出的对象
				while (true) {
					readObject = ois.readObject();
				}
			} catch (EOFException ex) {
				// 已到流末尾
			} catch (OptionalDataException e) {
				// On any read failure, readObject keeps the last object read successfully, or null
				// if none was read.
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed here whether reading stopped at end of stream or on an
				// error.
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (bais != null) {
					try {
						bais.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}

		return readObject;

	}

	/**
	 * 存储SharedPre 布尔变量
	 * 
	 * @param key   key
	 * @param value value
	 */
	public static void storePreference(String key, boolean value) {
		SharedPreferences preferences = MosApplication.getInstance().getSharedPreferences(
				AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 读取SharedPre 布尔变量
	 * 
	 * @param key
	 * @return
	 */
	public static boolean getPreference(String key) {
		SharedPreferences preferences = MosApplication.getInstance().getSharedPreferences(
				AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
		// A key that was never stored reads as false.
		return preferences.getBoolean(key, false);
	}

	/**
	 * 记录列表资源页面
	 * 
	 * @param key
	 * @param value
	 */
	public static void storeSourcePage(String key, String value) {
		SharedPreferences preferences = MosApplication.getInstance().getSharedPreferences(
				AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// The stored key is "D" plus the given key, e.g. "list" becomes "Dlist"; resumeSourcePage
		// adds the same prefix to read it back.
		editor.putString("D" + key, value);
		editor.commit();
	}

	/**
	 * 恢复列表资源页面
	 * 
	 * @param key
	 * @return
	 */
	public static String resumeSourcePage(String key) {
		SharedPreferences preferences = MosApplication.getInstance().getSharedPreferences(
				AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
		// A page that was never stored reads back as "0".
		return preferences.getString("D" + key, "0");

	}

	/**
	 * The second argument names the preferences file and the first names the entry. The entry is
	 * overwritten with an empty string rather than removed, so loadStringByTag and loadObject then
	 * treat it as absent.
	 */
	public static void clearByTag(String tag, String key) {
		SharedPreferences preferences = MosApplication.getInstance()
				.getSharedPreferences(key, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(tag, "");

		editor.commit();
	}

	/**
	 * Removes every entry of the preferences file named by the argument.
	 */
	public static void clear(String key) {
		SharedPreferences preferences = MosApplication.getInstance()
				.getSharedPreferences(key, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

}
