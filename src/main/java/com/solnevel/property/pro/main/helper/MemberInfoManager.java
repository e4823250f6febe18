/*
 * Keeps the current member's info in SessionCache under one fixed key and reports whether its
 * membership value is an allowed role. Every read and write goes straight to the cache, so the
 * singleton holds no state of its own.
 */
package com.solnevel.property.pro.main.helper;

import com.solnevel.living.base.storage.SessionCache;
import com.solnevel.property.pro.AgentApplication;
import com.solnevel.property.pro.profile.model.MemberInfo;

public class MemberInfoManager {


    private static final String KEY_FOR_MEMBERINFO = "com.solnevel.agent.property.memberInfo";


    public static MemberInfoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isAuthorized() {

        MemberInfo cachedInfo = SessionCache.getInstance(AgentApplication.getInstance()).get(KEY_FOR_MEMBERINFO, MemberInfo.class);
        if (cachedInfo == null) {
            return false;
        }
        // A missing membership becomes -1, which isAllowedRole rejects; the allowed values are 1,
        // 2, 3 and 5.
        return isAllowedRole(cachedInfo.getMembership() != null ? cachedInfo.getMembership() : -1);
    }

    public MemberInfo getMemberInfo() {
        return SessionCache.getInstance(AgentApplication.getInstance()).get(KEY_FOR_MEMBERINFO, MemberInfo.class);
    }

    public void saveMemberInfo(MemberInfo memberInfo) {
        SessionCache.getInstance(AgentApplication.getInstance()).put(KEY_FOR_MEMBERINFO, memberInfo, true);
    }

    public boolean isAllowedRole(int role) {
        return role == 1 ||
                role == 2 ||
                role == 5 ||
                role == 3;
    }

    /**
     * The instance is created on the first getInstance call, and class initialization runs only
     * once even under concurrent calls.
     */
    private static class InstanceHolder {
        private static final MemberInfoManager INSTANCE = new MemberInfoManager();

    }

    private MemberInfoManager() {
    }
}
