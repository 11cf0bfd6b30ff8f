/*
 * Plain holder for one user's profile strings with a no-argument constructor, a full constructor
 * and a getter and setter per field. Its field names mirror the document keys UserAccount reads
 * and writes, such as Name, Email, Phone, Bio, Work, Education, Location and PhotoURL.
 */
package com.obtevik.karostartupclient;

public class UserModel {
    String Name, Phone, Email, UID, PhotoURL, Bio, Education, Location, Tag, Work;

    /**
     * All ten parameters are Strings, so swapping two arguments still compiles; their order
     * matches the field declaration line.
     */
    public UserModel(String Name, String Phone, String Email, String UID, String PhotoURL, String Bio, String Education, String Location, String Tag, String Work) {
        this.Name = Name;
        this.Phone = Phone;
        this.Email = Email;
        this.UID = UID;
        this.PhotoURL = PhotoURL;
        this.Bio = Bio;
        this.Education = Education;
        this.Location = Location;
        this.Tag = Tag;
        this.Work = Work;
    }

    /**
     * Leaves every field null, so callers must fill the fields through the setters before reading
     * them.
     */
    public UserModel() {

    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        this.Phone = phone;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        this.Email = email;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getPhotoURL() {
        return PhotoURL;
    }

    public void setPhotoURL(String PhotoURL) {
        this.PhotoURL = PhotoURL;
    }

    public String getBio() {
        return Bio;
    }

    public void setBio(String bio) {
        Bio = bio;
    }

    public String getEducation() {
        return Education;
    }

    public void setEducation(String education) {
        Education = education;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getWork() {
        return Work;
    }

    public void setWork(String work) {
        Work = work;
    }
}
