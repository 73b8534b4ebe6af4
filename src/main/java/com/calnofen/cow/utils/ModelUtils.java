/*
 * Converts server user and friend models into ContactItem objects for the UI and groups friends by
 * role. Friends are first filtered by their availability on a given day, and then each one is
 * converted once and added to a list for each of its roles.
 */
package com.calnofen.cow.utils;

import com.calnofen.cow.bean.ContactItem;
import com.calnofen.cowsdk.FriendAccessor;
import com.calnofen.cowsdk.StringUtils;
import com.calnofen.cowsdk.UserAccessor;

import io.swagger.client.model.Friend;
import io.swagger.client.model.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ModelUtils {

	public static ContactItem user2ContactItem(User u) {
		ContactItem item = new ContactItem(u.getUsername(), StringUtils.join(u.getRoles(), " "), u.getGeo(), u.getCellPhone());	
		item.setId(u.getId());
		return item;
	}

	public static ContactItem friend2ContactItem(FriendAccessor friendAccessor) {
		Friend u = friendAccessor.friend();
		ContactItem item = new ContactItem(u.getUsername(), StringUtils.join(u.getRoles(), " "), u.getGeo(), u.getCellPhone());		
		item.setId(u.getId());
		// Only the friend conversion carries the two sharing flags; user2ContactItem leaves them
		// unset.
		item.setIsShared(friendAccessor.isSharedTo());		
		item.setIsBeShared(friendAccessor.isSharedFrom());
		return item;
	}
	
	public static HashMap<String, List<ContactItem>> getContactsAvailableAtDay(UserAccessor userAccessor, Calendar day) {
		HashMap<String, List<ContactItem>> result = new HashMap<String, List<ContactItem>>();
		ArrayList<FriendAccessor> friendAccessors = userAccessor.listFriends();
		for(int i=0; i < friendAccessors.size(); i++) {
			FriendAccessor friendAccessor = friendAccessors.get(i);
			// A null day keeps every friend, which is how getContacts lists all of them.
			if (day == null || friendAccessor.availableAtDay(day)) {
				ContactItem contact = ModelUtils.friend2ContactItem(friendAccessor);
				List<String> roles = friendAccessor.friend().getRoles();			
				// A friend with roles [x, y] is added to both the x list and the y list as the
				// same ContactItem object, and a friend with no roles appears in no list.
				for (int j=0; j < roles.size(); j++){
					String role = roles.get(j);					
					List<ContactItem> contacts = result.get(role);
					if (contacts == null) {
						contacts = new ArrayList<ContactItem>();
						result.put(role, contacts);
					}
					contacts.add(contact);
				}				
			}
		}
		
		return result;
	}
	
	public static HashMap<String, List<ContactItem>> getContacts(UserAccessor userAccessor) {
		return getContactsAvailableAtDay(userAccessor, null);
	}
}
