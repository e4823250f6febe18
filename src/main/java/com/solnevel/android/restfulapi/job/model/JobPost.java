/*
 * Holds one job posting as a serializable, data-binding observable object: title, subcategory,
 * salary range and period, requirement codes, location, expiry, description, employment type and
 * advantages. Values are read only through the getters. equals, hashCode and toString each cover
 * all fifteen fields, so posts with matching values compare equal and produce the same hash. The
 * three list fields start as empty ArrayLists and are handed out directly, so callers that change
 * them change the post itself.
 */
package com.solnevel.android.restfulapi.job.model;

import android.databinding.BaseObservable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JobPost extends BaseObservable implements Serializable {

    /**
     * Fixes the serialized form's version; changing it makes previously serialized JobPost
     * instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -7189020718567740388L;

    private String title;
    private JobSubCategory subCategory;
    private boolean salaryNegotiable;
    /**
     * Boxed so that a missing bound is null rather than 0. equals uses Double.equals, so NaN
     * matches NaN, but 0.0 and -0.0 differ.
     */
    private Double minSalary;
    private Double maxSalary;
    private Integer salaryPeriod;
    private Integer requireEducation;
    /**
     * Starts empty rather than null, so the getter returns a usable list and two untouched posts
     * compare equal here.
     */
    private List<Integer> requireLanguages = new ArrayList<>();
    private Integer requireExperience;
    private List<Integer> requireIcTypes = new ArrayList<>();
    private JobLocation location;
    private Long expireDate;
    private String description;
    private Integer employmentType;
    private List<Integer> advantages = new ArrayList<>();

    public JobPost() {
    }

    public String getTitle() {
        return title;
    }

    public JobSubCategory getSubCategory() {
        return subCategory;
    }

    public boolean isSalaryNegotiable() {
        return salaryNegotiable;
    }

    public Double getMinSalary() {
        return minSalary;
    }

    public Double getMaxSalary() {
        return maxSalary;
    }

    public Integer getSalaryPeriod() {
        return salaryPeriod;
    }

    public Integer getRequireEducation() {
        return requireEducation;
    }

    public List<Integer> getRequireLanguages() {
        // Returns the live list, not a copy. Adding to it changes this post's equals and hashCode
        // results, so a post mutated while used as a HashSet element or HashMap key can no longer
        // be found.
        return requireLanguages;
    }

    public Integer getRequireExperience() {
        return requireExperience;
    }

    public List<Integer> getRequireIcTypes() {
        return requireIcTypes;
    }

    public JobLocation getLocation() {
        return location;
    }

    public Long getExpireDate() {
        return expireDate;
    }

    public String getDescription() {
        return description;
    }

    public Integer getEmploymentType() {
        return employmentType;
    }

    public List<Integer> getAdvantages() {
        return advantages;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is checked first; instanceof then rejects null and non-JobPost arguments, and
        // accepts subclasses.
        if (this == o) return true;
        if (!(o instanceof JobPost)) return false;

        JobPost jobPost = (JobPost) o;

        // The primitive flag is compared first. Each following check treats two nulls as equal and
        // a null against a non-null as unequal.
        if (isSalaryNegotiable() != jobPost.isSalaryNegotiable()) return false;
        if (getTitle() != null ? !getTitle().equals(jobPost.getTitle()) : jobPost.getTitle() != null)
            return false;
        // Relies on JobSubCategory's generated equals, which includes its checked flag, so the
        // same id and name with different checked states make the posts unequal.
        if (getSubCategory() != null ? !getSubCategory().equals(jobPost.getSubCategory()) : jobPost.getSubCategory() != null)
            return false;
        if (getMinSalary() != null ? !getMinSalary().equals(jobPost.getMinSalary()) : jobPost.getMinSalary() != null)
            return false;
        if (getMaxSalary() != null ? !getMaxSalary().equals(jobPost.getMaxSalary()) : jobPost.getMaxSalary() != null)
            return false;
        if (getSalaryPeriod() != null ? !getSalaryPeriod().equals(jobPost.getSalaryPeriod()) : jobPost.getSalaryPeriod() != null)
            return false;
        if (getRequireEducation() != null ? !getRequireEducation().equals(jobPost.getRequireEducation()) : jobPost.getRequireEducation() != null)
            return false;
        // List.equals is order-sensitive: languages [1, 2] and [2, 1] make the posts unequal.
        if (getRequireLanguages() != null ? !getRequireLanguages().equals(jobPost.getRequireLanguages()) : jobPost.getRequireLanguages() != null)
            return false;
        if (getRequireExperience() != null ? !getRequireExperience().equals(jobPost.getRequireExperience()) : jobPost.getRequireExperience() != null)
            return false;
        if (getRequireIcTypes() != null ? !getRequireIcTypes().equals(jobPost.getRequireIcTypes()) : jobPost.getRequireIcTypes() != null)
            return false;
        if (getLocation() != null ? !getLocation().equals(jobPost.getLocation()) : jobPost.getLocation() != null)
            return false;
        if (getExpireDate() != null ? !getExpireDate().equals(jobPost.getExpireDate()) : jobPost.getExpireDate() != null)
            return false;
        if (getDescription() != null ? !getDescription().equals(jobPost.getDescription()) : jobPost.getDescription() != null)
            return false;
        if (getEmploymentType() != null ? !getEmploymentType().equals(jobPost.getEmploymentType()) : jobPost.getEmploymentType() != null)
            return false;
        return getAdvantages() != null ? getAdvantages().equals(jobPost.getAdvantages()) : jobPost.getAdvantages() == null;

    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals with a multiplier of 31, counting null as 0 and the
        // boolean as 1 or 0. For example, with title and subCategory null and salaryNegotiable
        // true, result goes 0, 0, then 31*0+1 = 1, and a null minSalary next makes it 31. Any
        // field added to equals must be added here too.
        int result = getTitle() != null ? getTitle().hashCode() : 0;
        result = 31 * result + (getSubCategory() != null ? getSubCategory().hashCode() : 0);
        result = 31 * result + (isSalaryNegotiable() ? 1 : 0);
        result = 31 * result + (getMinSalary() != null ? getMinSalary().hashCode() : 0);
        result = 31 * result + (getMaxSalary() != null ? getMaxSalary().hashCode() : 0);
        result = 31 * result + (getSalaryPeriod() != null ? getSalaryPeriod().hashCode() : 0);
        result = 31 * result + (getRequireEducation() != null ? getRequireEducation().hashCode() : 0);
        result = 31 * result + (getRequireLanguages() != null ? getRequireLanguages().hashCode() : 0);
        result = 31 * result + (getRequireExperience() != null ? getRequireExperience().hashCode() : 0);
        result = 31 * result + (getRequireIcTypes() != null ? getRequireIcTypes().hashCode() : 0);
        result = 31 * result + (getLocation() != null ? getLocation().hashCode() : 0);
        result = 31 * result + (getExpireDate() != null ? getExpireDate().hashCode() : 0);
        result = 31 * result + (getDescription() != null ? getDescription().hashCode() : 0);
        result = 31 * result + (getEmploymentType() != null ? getEmploymentType().hashCode() : 0);
        result = 31 * result + (getAdvantages() != null ? getAdvantages().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Title and description are wrapped in single quotes, null fields print as null, and lists
        // print in their own form, such as [1, 2].
        return "JobPost{" +
                "title='" + title + '\'' +
                ", subCategory=" + subCategory +
                ", salaryNegotiable=" + salaryNegotiable +
                ", minSalary=" + minSalary +
                ", maxSalary=" + maxSalary +
                ", salaryPeriod=" + salaryPeriod +
                ", requireEducation=" + requireEducation +
                ", requireLanguages=" + requireLanguages +
                ", requireExperience=" + requireExperience +
                ", requireIcTypes=" + requireIcTypes +
                ", location=" + location +
                ", expireDate=" + expireDate +
                ", description='" + description + '\'' +
                ", employmentType=" + employmentType +
                ", advantages=" + advantages +
                '}';
    }
}
