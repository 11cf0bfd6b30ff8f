/*
 * Carries one marketplace listing: company contact details, the poster's ID and name, product
 * name, description and ID, a timestamp string, a website link, the poster's photo URL and whether
 * the listing has a picture. Each field sits behind a getter and setter.
 */
package com.obtevik.karostartupclient;

public class ProductModel {

    /**
     * Fields have package access, so code in this package can read them directly as well as
     * through the accessors.
     */
    String CompanyAddress;
    String CompanyName;
    String ContactNumber;
    String EmailAddress;
    String PostedBy;
    String PostedByName;
    String ProductDescription;
    String ProductID;
    String ProductName;
    String Timestamp;
    String WebsiteLink;
    /**
     * ProductAdapter does not read this; it loads the poster's photo from the PhotoURL field of
     * the Users document instead.
     */
    String UserPhotoURL;
    Boolean ContainsImage;

    public String getUserPhotoURL() {
        return UserPhotoURL;
    }

    public void setUserPhotoURL(String userPhotoURL) {
        UserPhotoURL = userPhotoURL;
    }

    /**
     * Sets all thirteen fields from the arguments, in the same order as they are declared.
     */
    public ProductModel(String companyAddress, String companyName, String contactNumber, String emailAddress, String postedBy,
                        String postedByName, String productDescription, String productID, String productName, String timestamp,
                        String websiteLink, String userPhotoURL, Boolean containsImage) {
        CompanyAddress = companyAddress;
        CompanyName = companyName;
        ContactNumber = contactNumber;
        EmailAddress = emailAddress;
        PostedBy = postedBy;
        PostedByName = postedByName;
        ProductDescription = productDescription;
        ProductID = productID;
        ProductName = productName;
        Timestamp = timestamp;
        WebsiteLink = websiteLink;
        UserPhotoURL = userPhotoURL;
        ContainsImage = containsImage;
    }

    /**
     * Leaves every field null, including ContainsImage, which ProductAdapter then treats as having
     * no picture.
     */
    public ProductModel() {
    }

    public String getCompanyAddress() {
        return CompanyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        CompanyAddress = companyAddress;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getContactNumber() {
        return ContactNumber;
    }

    public void setContactNumber(String contactNumber) {
        ContactNumber = contactNumber;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        EmailAddress = emailAddress;
    }

    /**
     * ProductAdapter uses this as the Users document ID and as the UserID extra for UserProfile.
     */
    public String getPostedBy() {
        return PostedBy;
    }

    public void setPostedBy(String postedBy) {
        PostedBy = postedBy;
    }

    public String getPostedByName() {return PostedByName; }

    public void setPostedByName(String postedByName) {PostedByName = postedByName;}

    public String getProductDescription() {
        return ProductDescription;
    }

    public void setProductDescription(String productDescription) {
        ProductDescription = productDescription;
    }

    /**
     * Names the product's picture under Marketplace/ in Firebase Storage when ContainsImage is
     * true.
     */
    public String getProductID() {
        return ProductID;
    }

    public void setProductID(String productID) {
        ProductID = productID;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    /**
     * ProductAdapter parses this with Long.parseLong as milliseconds since the epoch, so it must
     * hold a decimal number.
     */
    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String timestamp) {
        Timestamp = timestamp;
    }

    public String getWebsiteLink() {
        return WebsiteLink;
    }

    public void setWebsiteLink(String websiteLink) {
        WebsiteLink = websiteLink;
    }

    public Boolean getContainsImage() {
        return ContainsImage;
    }

    public void setContainsImage(Boolean containsImage) {
        ContainsImage = containsImage;
    }
}
