/*
 * Keeps the current user and its mission map in static fields, backed by an Account that is loaded
 * and saved through AccountUtil. getUser fills the cached user lazily from the account entry whose
 * id matches the account's user id. saveUser writes the cached user back and moves a copy of it to
 * the front of the account's user list. Name lookups match login type 0 and phone lookups match
 * login type 1. Until initUser loads an account, lookups return null, false or empty lists.
 */
package com.valmevex.app.util;

import android.text.TextUtils;

import com.valmevex.app.model.Account;
import com.valmevex.app.model.MissionInfo;
import com.valmevex.app.model.UserAccount;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserUtil {

	/**
	 * Saved account holding the user list; it is null until initUser loads one or saveUser creates
	 * one.
	 */
	private static Account account = null;
	/** 当前用户  **/
	private static UserAccount user = new UserAccount();
	/** 当前用户的任务列表  **/
	private static Map<String, MissionInfo> missionList = new LinkedHashMap<String, MissionInfo>();

	/**
	 * 初始化用户
	 */
	public static void initUser() {
		account = AccountUtil.loadAccount();
		// Drops the cached user; getUser refills the new object only while its id reads 0.
		user = new UserAccount();

	}

	/**
	 * 初始化任务列表
	 */
	public static void initMissionList(Map map) {
		// Clearing first stops keys missing from the new map from surviving; entries follow the
		// given map's iteration order.
		missionList.clear();
		missionList.putAll(map);
	}

	public static Map<String, MissionInfo> getMissionList() {
		// Returns the live map, so changes made by callers alter the shared state.
		return missionList;
	}

	/**
	 * 获取缓存的用户基本信息（简）
	 * 
	 * @return
	 */
	public static UserAccount getUser() {

		// Runs only while the cached user has id 0, so once filled it is not read from the account
		// again. If no entry matches, the id stays 0 and the search repeats on the next call.
		if (account != null && user.getUserId() == 0) {
			// 按账号中记录的用户ID查找
			int firstUserId = account.getUserId();
			for (Iterator iterator = account.getUsers().iterator(); iterator.hasNext();) {
				UserAccount _user = (UserAccount) iterator.next();
				if (firstUserId == _user.getUserId()) {
					user.setUserId(_user.getUserId());
					user.setUserName(_user.getUserName());
					user.setPhone(_user.getPhone());
					user.setLoginType(_user.getLoginType());
					user.setToken(_user.getToken());
					break;
				}
			}
		}
		return user;
	}

	/**
	 * 保存用户基本信息到本地
	 */
	public static void saveUser() {
		// Nothing is saved while the cached user has id 0.
		if (user.getUserId() != 0) {
			if (account == null) {
				account = new Account();
			}
			account.setLoginType(user.getLoginType());
			account.setUserId(user.getUserId());

			// 当前用户放在第一位
			putUserFirst(user);
			AccountUtil.saveAccount(account);
		}

	}

	public static UserAccount getUserByName(String userName) {
		if (account != null && !TextUtils.isEmpty(userName)) {
			Iterator iterator = account.getUsers().iterator();
			while (iterator.hasNext()) {
				UserAccount _user = (UserAccount) iterator.next();
				if (_user.getUserName().equals(userName) && _user.getLoginType() == 0) {
					return _user;
				}
			}
		}
		return null;
	}
 
	public static boolean clearToken(String token) {

		UserAccount _user;
		boolean hasToken = false;
		// With no saved account there is no token to clear.
		if (account == null) {
			return false;
		}
		for (Iterator iterator = account.getUsers().iterator(); iterator.hasNext();) {
			_user = (UserAccount) iterator.next();
			// Only the first entry whose token matches is cleared and moved.
			if (token.equals(_user.getToken())) {
				if (user.getUserId() == _user.getUserId()) {
					user.setToken("");
				}
				_user.setToken("");
				hasToken = true;
				// 清空该用户的token，并且放在第一位。
				putUserFirst(_user);
				// saveUser then moves the cached user to the front and saves, so the cleared entry
				// stays first only when it is the cached user. With a cached id of 0, nothing is
				// written.
				saveUser();
				break;
			}
		}
		return hasToken;

	}

	public static UserAccount getUserByPhone(String phone) {
		if (account != null && !TextUtils.isEmpty(phone)) {
			Iterator iterator = account.getUsers().iterator();
			while (iterator.hasNext()) {
				UserAccount _user = (UserAccount) iterator.next();
				if (_user.getPhone().equals(phone) && _user.getLoginType() == 1) {
					return _user;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a new list on each call, holding the account's own entry objects.
	 */
	public static List getUserListByUserLogin() {
		List list = new ArrayList();
		if (account != null) {
			Iterator iterator = account.getUsers().iterator();
			while (iterator.hasNext()) {
				UserAccount _user = (UserAccount) iterator.next();
				if (_user.getLoginType() == 0) {
					list.add(_user);
				}
			}
		}
		return list;
	}

	public static List getUserListByPhoneLogin() {
		List list = new ArrayList();
		if (account != null) {
			Iterator iterator = account.getUsers().iterator();
			while (iterator.hasNext()) {
				UserAccount _user = (UserAccount) iterator.next();
				if (_user.getLoginType() == 1) {
					list.add(_user);
				}
			}
		}
		return list;
	}

	private static void putUserFirst(UserAccount user) {
		if (account != null) {

			List users = account.getUsers();
			UserAccount find = null;
			// The loop keeps the last entry with a matching id, so only that one is removed and
			// earlier entries with the same id stay.
			for (Iterator iterator = users.iterator(); iterator.hasNext();) {
				UserAccount userAccount = (UserAccount) iterator.next();
				if (user.getUserId() == userAccount.getUserId()) {
					find = userAccount;
				}
			}

			// 从原来的list里面移除
			if (find != null) {
				users.remove(find);
			}

			// Inserts user.copy() at index 0, not the passed object itself.
			account.getUsers().add(0, user.copy());
		}
	}

}
