// Stand-in for Umeng feedback's com.umeng.fb.model.UserInfo: the contact details attached to
// feedback.
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {
    private Map<String, String> contact;

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }

    public Map<String, String> getContact() {
        return contact;
    }
}
