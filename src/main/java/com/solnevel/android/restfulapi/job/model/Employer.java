/*
 * Company profile read and written by the employer endpoints of JobApi, nesting Photo, Industry,
 * Location, Coordinate and Membership objects and an untyped job list. Lombok generates a getter
 * for each field plus toString, equals and hashCode over all instance fields. callSuper keeps its
 * default, so DataModel state is not compared. The class declares no setters, so callers fill it
 * through one of three constructors. The no-argument constructor leaves references null, numbers
 * zero and initialized false.
 */
package com.solnevel.android.restfulapi.job.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.Photo;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public class Employer extends DataModel {

    private static final long serialVersionUID = -3989175643952677642L;

    int id;

    String name;

    String uen;

    Photo logo;

    Industry industry;

    int displayStatus;

    Location location;

    Coordinate coordinate;

    /**
     * This is the only boxed number among the employer fields, so it can be null where the int
     * fields fall back to zero.
     */
    Integer staffSizeType;

    int countryCode;

    String phone;

    String email;

    String description;

    String auditMessage;

    boolean initialized;

    /**
     * The list takes part in equals and hashCode, so two employers that differ only in their
     * loaded jobs compare unequal.
     */
    List<Object> jobs;

    int jobCount;

    Membership membership;

    int verifyStatus;

    public Employer() {
    }

    public Employer(int id, String name, String uen, Photo logo, Industry industry, int displayStatus, Location location, Coordinate coordinate, Integer staffSizeType, int countryCode, String phone, String email, String description, String auditMessage, boolean initialized, List<Object> jobs, int jobCount, Membership membership, int verifyStatus) {
        this.id = id;
        this.name = name;
        this.uen = uen;
        this.logo = logo;
        this.industry = industry;
        this.displayStatus = displayStatus;
        this.location = location;
        this.coordinate = coordinate;
        this.staffSizeType = staffSizeType;
        this.countryCode = countryCode;
        this.phone = phone;
        this.email = email;
        this.description = description;
        this.auditMessage = auditMessage;
        this.initialized = initialized;
        this.jobs = jobs;
        this.jobCount = jobCount;
        this.membership = membership;
        this.verifyStatus = verifyStatus;
    }

    /**
     * Every field is copied by reference, so the copy shares the logo, industry, location,
     * coordinate, membership and jobs list with the source, and changes to the list show through
     * both. A null argument throws NullPointerException on the first field read.
     */
    public Employer(Employer employer) {
        this.id = employer.id;
        this.name = employer.name;
        this.uen = employer.uen;
        this.logo = employer.logo;
        this.industry = employer.industry;
        this.displayStatus = employer.displayStatus;
        this.location = employer.location;
        this.coordinate = employer.coordinate;
        this.staffSizeType = employer.staffSizeType;
        this.countryCode = employer.countryCode;
        this.phone = employer.phone;
        this.email = employer.email;
        this.description = employer.description;
        this.auditMessage = employer.auditMessage;
        this.initialized = employer.initialized;
        this.jobs = employer.jobs;
        this.jobCount = employer.jobCount;
        this.membership = employer.membership;
        this.verifyStatus = employer.verifyStatus;
    }
}
