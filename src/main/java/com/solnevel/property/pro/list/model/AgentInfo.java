/*
 * Serializable profile summary of a listing's owner, embedded in CommercialProperty,
 * CommercialRentalDetail, CommercialSaleDetail and RentalDetail. It declares no accessors and no
 * constructors.
 */
package com.solnevel.property.pro.list.model;

import java.io.Serializable;

/**
 * user 相关信息
 */
public class AgentInfo implements Serializable {

    private static final long serialVersionUID = 499267161930655926L;

    private Integer id;

    private String fullName;

    private String phoneNo;

    private String telCode;

    private String profilePic;

    private String agentId;

    private String agentPage;

    private String newAgentPage;

    private Integer membership;

    private String agencyId;

    private String agency;

    private Boolean isRecommend;
}
