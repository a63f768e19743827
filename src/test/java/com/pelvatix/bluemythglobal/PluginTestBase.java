package com.pelvatix.bluemythglobal;

import static org.junit.Assert.assertTrue;

import bluebox.BlueboxServer;
import c.bluemyth.blueboxmanagerlibrary.common.CommonFunctions;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import zalroRio.ManagerLib;

/** Each test: a fresh back-end stand-in on a free loopback port, the setting pointed at it, and the app started. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    protected static final String MACHINE_1 = "6f1c2a10-0000-4000-8000-000000000001";
    protected BlueboxServer server;
    protected Host host;

    @Before
    public void startServerAndApp() throws Exception {
        server = new BlueboxServer().start(0);
        System.setProperty(CommonFunctions.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.port() + "/");
        host = startApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts MainActivity as a new start of the app does: ManagerLib's shared manager is made anew. */
    protected Host startApp() throws Exception {
        Field manager = ManagerLib.class.getDeclaredField("blueboxManager");
        manager.setAccessible(true);
        manager.set(null, null);
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    protected void login(String user, String password) throws Exception {
        String answer = host.exec("loginMethod", "[\"" + user + "\", \"" + password + "\"]");
        assertTrue(answer, answer.contains(" OK isAuth:true"));
    }
}
