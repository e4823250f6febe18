/*
 * Groups listing counts into a residential block and a commercial block, each split into rental
 * and sale CountInfo, so a count is reached as getResidential().getSale(). Either getter returns
 * null when its block was never set.
 */
package com.solnevel.property.pro.list.model;

import java.io.Serializable;

public class AgentListCount implements Serializable {

    private static final long serialVersionUID = 5644663395998460353L;

    ResidentialCountInfo residential;

    CommercialCountInfo commercial;

    public ResidentialCountInfo getResidential() {
        return residential;
    }

    public CommercialCountInfo getCommercial() {
        return commercial;
    }
}
