/*
 * Pairs rental and sale CountInfo for residential listings as the residential half of
 * AgentListCount. Its fields and getters mirror CommercialCountInfo.
 */
package com.solnevel.property.pro.list.model;

import com.solnevel.property.pro.home.model.CountInfo;

import java.io.Serializable;

public class ResidentialCountInfo implements Serializable {

    private static final long serialVersionUID = 8467970677632480256L;

    private CountInfo rental;

    private CountInfo sale;

    public CountInfo getRental() {
        return rental;
    }

    public CountInfo getSale() {
        return sale;
    }
}
