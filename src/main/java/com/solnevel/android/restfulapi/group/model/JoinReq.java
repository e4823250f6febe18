/*
 * Holds two nullable flags for a join request, with Lombok-generated accessors; the copy
 * constructor duplicates both.
 */
package com.solnevel.android.restfulapi.group.model;

import com.solnevel.android.restfulapi.property.model.SimpleDataModel;

import lombok.Data;

/**
 * 加入群组请求
 */

@Data
public class JoinReq extends SimpleDataModel {

    private static final long serialVersionUID = -7444737845314337007L;

    Boolean join;
    Boolean needMemberInfo; // 是否需要返加群组成员的信息

    public JoinReq() {

    }

    public JoinReq(Boolean join, Boolean needMemberInfo) {
        this.join = join;
        this.needMemberInfo = needMemberInfo;
    }

    /**
     * needMemberInfo is left null here, so callers see neither true nor false for it.
     */
    public JoinReq(Boolean join) {
        this.join = join;
    }

    public JoinReq(JoinReq joinReq) {
        this.join = joinReq.join;
        this.needMemberInfo = joinReq.needMemberInfo;
    }
}
