package com.solnevel.android.usercenter.interactivead;

import android.app.Activity;

import com.solnevel.android.usercenter.UserCenterAppTest;
import com.solnevel.android.usercenter.interactivead.activity.ActivityGameCenter;
import com.solnevel.android.usercenter.interactivead.activity.ActivityLuckyDraw;

import org.junit.Test;

public class InteractiveAdTest extends UserCenterAppTest {

    /** The ad network (AdTiming) is a stand-in with no ad: each screen loads its slot and closes. */
    @Test
    public void luckyDrawAndGameCenterLinksLoadTheirAdAndCloseWithoutOne() throws Exception {
        Activity luckyDraw = follow("solnevel://interactivead/luckydraw", ActivityLuckyDraw.class);
        waitFor(luckyDraw::isFinishing);
        Activity gameCenter = follow("solnevel://interactivead/gamecenter", ActivityGameCenter.class);
        waitFor(gameCenter::isFinishing);
    }
}
