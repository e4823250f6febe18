/*
 * Holds an agent's contact and profile fields. Lombok adds getters, toString, equality over these
 * fields only, and empty and all-fields constructors.
 */
package com.solnevel.android.restfulapi.property.model;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
public class AgentInfo extends SimpleDataModel {
    private static final long serialVersionUID = 7759205827207095376L;
    Integer id;
    String fullName;
    String phoneNo;
    String profilePic;
    String agentId;
    String agencyId;
    String agency;
    String agentPage;
    Integer nationalityD;
    Integer icTypeId;
    Boolean isRecommend;
    Integer membership;

    /**
     * Copies field by field. Every field is a String or an immutable wrapper, so the copy shares
     * no mutable state. A null argument throws NullPointerException, and any new field must be
     * copied here too.
     */
    public AgentInfo(AgentInfo info) {
        id = info.id;
        fullName = info.fullName;
        phoneNo = info.phoneNo;
        profilePic = info.profilePic;
        agentId = info.agentId;
        agencyId = info.agencyId;
        agency = info.agency;
        agentPage = info.agentPage;
        nationalityD = info.nationalityD;
        icTypeId = info.icTypeId;
        isRecommend = info.isRecommend;
        membership = info.membership;
    }
}
