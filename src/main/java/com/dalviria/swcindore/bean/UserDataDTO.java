package com.dalviria.swcindore.bean;

/**
 * The signed-in user as the login address returns it and SavedData keeps it; role 3 is a
 * volunteer, role 4 a donor.
 */
public class UserDataDTO {
    private int id;
    private String myID;
    private int role;

    public int getId() {
        return id;
    }

    public String getMyID() {
        return myID;
    }

    public int getRole() {
        return role;
    }
}
