/*
 * Data model for a resume: personal and contact details, a photo, nationality, education and work
 * history lists, skills, a completeness percentage, remaining steps and LinkedIn authorization.
 * Lombok generates the getters, the no-arg and all-args constructors, equality and toString, and a
 * hand-written constructor copies another instance.
 */
package com.solnevel.android.restfulapi.job.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.Photo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Equality and hashCode use only the fields declared here and ignore any state inherited from
 * DataModel. The all-args constructor takes the fields in their declaration order.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString
public class Resume extends DataModel {

    private static final long serialVersionUID = 1940850836004573337L;

    Integer id;
    boolean initialized;
    String name;
    Integer age;
    Boolean read;
    Boolean newApply;
    Long birthday;
    Integer gender;
    Integer icType;
    Integer countryCode;
    String email;
    String phone;
    String description;
    Photo photo;
    Nationality nationality;
    Integer highestEducationDegree;
    Integer yearsOfServiceType;
    List<Object> workExperiences;
    List<Object> educationExperiences;
    List<Object> skills;
    Integer completeScorePercent;
    List<Object> perfectibleSteps;
    LinkedInAuth linkedInAuth;

    /**
     * Copies each field by reference, so the copy shares the same lists, photo, nationality and
     * LinkedIn objects as the source, and changes to those objects show in both. A null argument
     * throws NullPointerException.
     */
    public Resume(Resume resume){
        id = resume.id;
        initialized = resume.initialized;
        name = resume.name;
        age = resume.age;
        read = resume.read;
        newApply = resume.newApply;
        birthday = resume.birthday;
        gender = resume.gender;
        icType = resume.icType;
        countryCode = resume.countryCode;
        email = resume.email;
        phone = resume.phone;
        description = resume.description;
        photo = resume.photo;
        nationality = resume.nationality;
        highestEducationDegree = resume.highestEducationDegree;
        yearsOfServiceType = resume.yearsOfServiceType;
        workExperiences = resume.workExperiences;
        educationExperiences = resume.educationExperiences;
        skills = resume.skills;
        completeScorePercent = resume.completeScorePercent;
        perfectibleSteps = resume.perfectibleSteps;
        linkedInAuth = resume.linkedInAuth;

    }

}
