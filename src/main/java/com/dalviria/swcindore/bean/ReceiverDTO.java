/*
 * Holds one receiver's profile as fourteen text fields that are exposed only through getters. No
 * value is converted: age, zip and phone reach callers exactly as the server sent them, so any
 * parsing or check for empty values is the caller's job. There are no setters, so the object is
 * read-only once built.
 */
package com.dalviria.swcindore.bean;

/**
 * One receiver's profile; the server sends every field as a string, "" where it is unknown.
 */
public class ReceiverDTO {
    private String firstname, lastname, address, city, zip, zone, age, family_member, email,
            remarks, phone, state, image, more_image;

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }

    public String getZone() {
        return zone;
    }

    public String getAge() {
        return age;
    }

    public String getFamily_member() {
        return family_member;
    }

    public String getEmail() {
        return email;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getPhone() {
        return phone;
    }

    public String getState() {
        return state;
    }

    public String getImage() {
        return image;
    }

    public String getMore_image() {
        return more_image;
    }
}
