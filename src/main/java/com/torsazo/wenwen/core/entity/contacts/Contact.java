package com.torsazo.wenwen.core.entity.contacts;

/**
 * One phone number of a contact, as read from the phone's contacts.
 */
public class Contact {

    private String name;
    private String number;
    /**
     * One of ContactsContract.CommonDataKinds.Phone.TYPE_*.
     */
    private int phone_type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getPhone_type() {
        return phone_type;
    }

    public void setPhone_type(int phone_type) {
        this.phone_type = phone_type;
    }
}
