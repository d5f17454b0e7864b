/*
 * Holds process-wide static data shared between classes: a list of strings, a list of ids, a tag
 * and a map of users keyed by string. Any class can read or change them directly.
 */
package com.selrelix.appsewing.Uitilitys;

import com.selrelix.appsewing.Entity.UserResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RFID_data {
	public static ArrayList<String> checkList = new ArrayList<>();
	public static ArrayList<Integer> idList = new ArrayList<>();
	public static String tag;
	public static Map<String, UserResponse> UsersMap = new HashMap<String, UserResponse>();
	/**
	 * Throws IndexOutOfBoundsException for an index outside checkList.
	 */
	public static String getCheckListMember(int index) {
		return checkList.get(index);
	}
	public static String get_allUsers(String userKey) {
		return null;
	}

}
