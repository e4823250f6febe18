package com.solnevel.property.pro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.api.BaseApi;
import com.solnevel.living.base.SolnevelApplication;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationStartsAsTheAgentApp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AgentApplication);
        assertSame(RuntimeEnvironment.getApplication(), SolnevelApplication.getInstance());
        assertTrue(CommonUtils.isAgentApp(RuntimeEnvironment.getApplication()));

        assertFalse(UserSession.getInstance().isLoggedIn());
        UserSession.getInstance().saveToken(new Token("refresh", "access"));
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertNotNull(ApiClient.create(BaseApi.class).refreshToken(UserSession.getInstance().getSavedToken()));
    }
}
