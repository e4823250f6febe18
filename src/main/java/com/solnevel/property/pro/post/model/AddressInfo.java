/*
 * Serializable address record holding a name, street, postal code, block, top, features and a
 * latitude and longitude, all as strings, plus two display flags. Only the name and the two flags
 * have setters, and several other fields have getters only.
 */
package com.solnevel.property.pro.post.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class AddressInfo implements Serializable {

    private static final long serialVersionUID = 4287819906235077855L;

    private String name;
    private String street;
    private String postal;
    private String block;
    private String top;
    private String features;
    private String lat;
    private String lon;
    @JsonIgnore
    private boolean isNoResult;
    @JsonIgnore
    private boolean isShowSuggestion = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet() {
        return street;
    }

    public String getPostal() {
        return postal;
    }

    public String getBlock() {
        return block;
    }

    public boolean isNoResult() {
        return isNoResult;
    }

    public void setNoResult(boolean noResult) {
        isNoResult = noResult;
    }

    public String getFeatures() {
        return features;
    }

    public boolean isShowSuggestion() {
        return isShowSuggestion;
    }

    public void setShowSuggestion(boolean showSuggestion) {
        isShowSuggestion = showSuggestion;
    }
}
