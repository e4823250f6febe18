/*
 * Checks that the Application Robolectric builds from the manifest is the agent application, that
 * it is the same instance the base application class returns, and that agent-app detection agrees.
 * It then checks that the session starts signed out and that saving a token signs it in.
 */
package com.solnevel.property.pro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.SolnevelApplication;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTest {

    @Test
    public void manifestApplicationStartsAsTheAgentApp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AgentApplication);
        assertSame(RuntimeEnvironment.getApplication(), SolnevelApplication.getInstance());
        assertTrue(CommonUtils.isAgentApp(RuntimeEnvironment.getApplication()));

        assertFalse(UserSession.getInstance().isLoggedIn());
        UserSession.getInstance().saveToken(new Token("refresh", "access"));
        assertTrue(UserSession.getInstance().isLoggedIn());
    }
}
