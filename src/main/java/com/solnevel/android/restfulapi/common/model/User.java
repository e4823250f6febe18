/*
 * Holds a user profile that Jackson reads and writes, plus a nested VerifyContact record for each
 * contact to be verified. Lombok's @Data supplies accessors, equals and hashCode, but the
 * hand-written methods below take their place wherever the names match. Most numeric getters turn
 * a null field into 0, and most setters return this, so a user can be built by chaining calls from
 * create() or copied with the copy constructor.
 */
package com.solnevel.android.restfulapi.common.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Data
@NoArgsConstructor
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PACKAGE)
public class User extends DataModel {
    private static final long serialVersionUID = 5038059008573853536L;

    Integer id;
    String name;
    Integer gender;
    Integer age;
    Integer occupation;
    String occupationName;

    Integer countryCode;
    String phone;
    String email;
    String password;

    Integer nationality;
    Integer icType;
    String moveInDate;
    Integer leaseTermMin;
    Integer leaseTermMax;
    Integer tenantsNumber;
    String remarks;
    String avatar;

    String birthday;
    Integer unreadMsg;

    /**
     * Jackson maps cea to the JSON key agent_id and licenceNo to agency_id, so the Java names
     * differ from the names on the wire.
     */
    @JsonProperty("agent_id") String cea;
    @JsonProperty("agency_id") String licenceNo;

    String agency;
    Integer isMe;

    String telCode;

    List<VerifyContact> verifyContacts;

    /**
     * Primitive boolean, so a user built without this value reads as false rather than null.
     */
    boolean hasPayPin;

    /**
     * Void, unlike most setters here, so it cannot sit inside a setter chain.
     */
    public void setIsMe(Integer isMe) {
        this.isMe = isMe;
    }

    /**
     * A null age reads as 0, so callers cannot tell an unset age from a real zero. The same rule
     * holds for every hand-written Integer getter below.
     */
    public Integer getAge(){
        return age==null?0:age;
    }

    /**
     * Returns this, so calls can chain, for example User.create().setName(n).setAge(30).
     */
    public User setAge(Integer age) {
        this.age = age;
        return this;
    }

    public String getAgency() {
        return agency;
    }

    public User setAgency(String agency) {
        this.agency = agency;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public User setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public String getBirthday() {
        return birthday;
    }

    public User setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public String getCea() {
        return cea;
    }

    /**
     * Void, so a chain has to end before this call.
     */
    public void setCea(String cea) {
        this.cea = cea;
    }

    public Integer getCountryCode() {
        return countryCode==null?0:countryCode;
    }

    public User setCountryCode(Integer countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public User setEmail(String email) {
        this.email = email;
        return this;
    }

    public Integer getGender() {
        return gender==null?0:gender;
    }

    public User setGender(Integer gender) {
        this.gender = gender;
        return this;
    }

    public Integer getIcType() {
        return icType==null?0:icType;
    }

    public User setIcType(Integer icType) {
        this.icType = icType;
        return this;
    }

    /**
     * Returns a primitive int, so a null id becomes 0 and can never reach callers as null.
     */
    public int getId() {
        return id==null?0:id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getLeaseTermMax() {
        return leaseTermMax==null?0:leaseTermMax;
    }

    public Integer getLeaseTermMin() {
        return leaseTermMin==null?0:leaseTermMin;
    }

    public String getLicenceNo() {
        return licenceNo;
    }

    public User setLicenceNo(String licenceNo) {
        this.licenceNo = licenceNo;
        return this;
    }

    public String getMoveInDate() {
        return moveInDate;
    }

    public String getName() {
        return name;
    }

    public User setName(String name) {
        this.name = name;
        return this;
    }

    public Integer getNationality() {
        return nationality==null?0:nationality;
    }

    public User setNationality(Integer nationality) {
        this.nationality = nationality;
        return this;
    }

    public Integer getOccupation() {
        return occupation==null?0:occupation;
    }

    public User setOccupation(Integer occupation) {
        this.occupation = occupation;
        return this;
    }

    /**
     * Returns the raw field under a different name. Because no getOccupationName is written here,
     * Lombok also generates one that returns the same value.
     */
    public String getOccupationNameText() {
        return occupationName;
    }

    public User setOccupationName(String occupationName) {
        this.occupationName = occupationName;
        return this;
    }

    public String getPassword() {
        return password;
    }


    public String getPhone() {
        return phone;
    }

    public User setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getRemarks() {
        return remarks;
    }

    public Integer getTenantsNumber() {
        return tenantsNumber==null?0:tenantsNumber;
    }

    public Integer getIsMe() {
        return isMe==null?0:isMe;
    }
    
    public boolean isHasPayPin() {
    	return hasPayPin;
    }
    
    public void setHasPayPin(boolean hasPayPin) {
        this.hasPayPin = hasPayPin;
    }

    public static User create(){
        return new User();
    }

    /**
     * Prints only id, email and phone, so every other field, including password, stays out of the
     * output.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }

    /**
     * One contact entry. Lombok supplies all of its accessors, and no getter here maps null to 0.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @FieldDefaults(level = AccessLevel.PACKAGE)
    public static class VerifyContact extends DataModel {
        private static final long serialVersionUID = 5951358628944003763L;

        Integer contactType;
        Integer countryCodeId;
        String countryName;
        String phone;
        String email;
        Integer telCode;
        Integer status;
    }

    /**
     * A shallow copy: both users share the same verifyContacts list, so a change to that list
     * through one user shows up in the other.
     */
    public User(User user) {
        this.id = user.id;
        this.name = user.name;
        this.gender = user.gender;
        this.age = user.age;
        this.occupation = user.occupation;
        this.occupationName = user.occupationName;
        this.countryCode = user.countryCode;
        this.phone = user.phone;
        this.email = user.email;
        this.password = user.password;
        this.nationality = user.nationality;
        this.icType = user.icType;
        this.moveInDate = user.moveInDate;
        this.leaseTermMin = user.leaseTermMin;
        this.leaseTermMax = user.leaseTermMax;
        this.tenantsNumber = user.tenantsNumber;
        this.remarks = user.remarks;
        this.avatar = user.avatar;
        this.birthday = user.birthday;
        this.unreadMsg = user.unreadMsg;
        this.cea = user.cea;
        this.licenceNo = user.licenceNo;
        this.agency = user.agency;
        this.isMe = user.isMe;
        this.telCode = user.telCode;
        this.verifyContacts = user.verifyContacts;
        this.hasPayPin = user.hasPayPin;
    }
}
