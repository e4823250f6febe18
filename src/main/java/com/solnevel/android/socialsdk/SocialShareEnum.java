/*
 * Lists the share targets that ActivitySocialShare dispatches on.
 */
package com.solnevel.android.socialsdk;

public enum  SocialShareEnum {
    WHATSAPP,
    FACEBOOK,
    WECHAT,
    TWITTER,
    WECHAT_MOMENT,
    MESSAGE,
    EMAIL,
    NESTIAGROUP;

    /**
     * Scans the values linearly and returns null when no constant has that ordinal, for example 8
     * or -1.
     */
    public static SocialShareEnum fromOrdinal(int ordinal){
        for(SocialShareEnum shareEnum: SocialShareEnum.values()){
            if(shareEnum.ordinal()==ordinal){
                return shareEnum;
            }
        }
        return null;
    }
}
