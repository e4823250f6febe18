/*
 * Keeps one unfinished rental draft and one unfinished sale draft in SessionCache under fixed list
 * keys, each draft stamped with the owning user's id. Load and clear match entries against the id
 * of the profile currently held by UserProfileManager. Every method returns null or does nothing
 * when no profile is present. Saving overwrites the whole list, so after a save the list holds
 * exactly that one draft.
 */
package com.solnevel.property.pro.post.draft;

import android.content.Context;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.living.base.storage.SessionCache;
import com.solnevel.living.session.UserProfileManager;
import com.solnevel.property.pro.list.model.RentalDetail;
import com.solnevel.property.pro.list.model.SaleDetail;

import java.util.ArrayList;
import java.util.List;

public class DraftCache {
    
    public static RentalDetail loadRentalDraft(Context c){
        SessionCache cache = SessionCache.getInstance(c);
        // The cached list is read before the profile check. The first entry whose user id matches
        // wins.
        List<RentalDetail> list = cache.getList("cache_key_rental_detail_list", RentalDetail.class);
        User user = UserProfileManager.getInstance().getProfile();
        if (user == null) return null;
     
        int userId = user.getId();
        if (list != null && list.size() > 0) {
            for (RentalDetail b : list) {
                if(b.getUserId() == userId){
                    return b;
                }
            }
        }
        return null;
    }
    
    public static SaleDetail loadSaleDraft(Context c){
        SessionCache cache = SessionCache.getInstance(c);
        List<SaleDetail> list = cache.getList("cache_key_sale_detail_list", SaleDetail.class);
        User user = UserProfileManager.getInstance().getProfile();
        // Without a logged-in profile there is no owner to match, so no draft is returned.
        if (user == null) return null;
        int userId = user.getId();
        if (list != null && list.size() > 0) {
            for (SaleDetail b : list) {
                if(b.getUserId() == userId){
                    return b;
                }
            }
        }
        return null;
    }
    
    // Replaces any stored rental draft with this one
    public static void saveRentalDraft(Context c, RentalDetail detail){
        User user = UserProfileManager.getInstance().getProfile();
        if (user == null) return;
        List<RentalDetail> list = new ArrayList<>();
        // The caller's detail object is itself tagged with the current user id before it is
        // stored.
        detail.setUserId(user.getId());
        list.add(detail);
        // The new single-entry list replaces whatever list was stored under this key.
        SessionCache.getInstance(c).put("cache_key_rental_detail_list", list, true);
        
    }

    // Replaces any stored sale draft with this one
    public static void saveSaleDraft(Context c, SaleDetail detail){
        User user = UserProfileManager.getInstance().getProfile();
        if (user == null) return;
        List<SaleDetail> list = new ArrayList<>();
        detail.setUserId(user.getId());
        list.add(detail);
        SessionCache.getInstance(c).put("cache_key_sale_detail_list", list, true);

    }

    public static void clearRentalDraft(Context c) {
        List<RentalDetail> list = SessionCache.getInstance(c).getList("cache_key_rental_detail_list", RentalDetail.class);
        User user = UserProfileManager.getInstance().getProfile();
        if (user == null) return;
        int userId = user.getId();
        if (list != null && list.size() > 0) {
            for(int i = 0; i < list.size(); i++){
                RentalDetail r = list.get(i);
                if(r.getUserId() ==  userId){
                    list.remove(i);
                    // The list is written back to the cache after each removal, not once when the
                    // loop ends.
                    SessionCache.getInstance(c).put("cache_key_rental_detail_list", list, true);
                }
            }
        }
    }

    public static void clearSaleDraft(Context c) {
        List<SaleDetail> list = SessionCache.getInstance(c).getList("cache_key_sale_detail_list", SaleDetail.class);
        User user = UserProfileManager.getInstance().getProfile();
        if (user == null) return;
        int userId = user.getId();
        if (list != null && list.size() > 0) {
            for(int i = 0; i < list.size(); i++){
                SaleDetail r = list.get(i);
                if(r.getUserId() ==  userId){
                    list.remove(i);
                    // As in clearRentalDraft, every matching removal is persisted right away.
                    SessionCache.getInstance(c).put("cache_key_sale_detail_list", list, true);
                }
            }
        }
    }
}
