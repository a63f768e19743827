/*
 * Drives the plugin through host.exec as JavaScript would and checks how each answer ends. It
 * covers refusals by account level, the machines a level-one account sees, sign-in and sign-out
 * state, and the order parcel calls need. It also covers error codes for bad input or no reply,
 * login kept across app restarts, and Cordova's own answers to malformed arguments and unknown
 * actions.
 */
package com.pelvatix.bluemythglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import c.bluemyth.blueboxmanagerlibrary.common.CommonFunctions;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules, branches and error paths that the jobs rest on, as JS meets them. */
public class RulesTest extends PluginTestBase {
    /**
     * Only the end of the answer is checked, so the leading ManagerLib tag may vary. A null answer
     * fails, with the action and the answer in the message.
     */
    private void assertAnswer(String action, String args, String expectedEnd) throws Exception {
        String answer = host.exec(action, args);
        assertTrue(action + ": " + answer, answer != null && answer.endsWith(expectedEnd));
    }

    @Test
    public void eachLevelIsRefusedTheJobsAboveIt() throws Exception {
        login("staff", "staff5");
        // Staff is level 5 in the server's account table. The counts 2 and 1 match Harbour Plaza's
        // stored parcels 1010 and 1011 and its taken parcel 1012.
        assertAnswer("summaryMethod", "[]", "Harbour Plaza\",\"s\":2,\"t\":1} ]");
        assertAnswer("queryMachineMethod", "[2]", "\"n\":\"Harbour Plaza\",\"c\":30,\"ag\":72,\"mb\":\"0911000003\",\"sc\":\"\"} ]");
        // Level 5 is refused cube use, open codes and notices with Code-10001. The notices
        // account, at level 6, gets notices but not parcels.
        assertAnswer("queryCubeUseMethod", "[\"\"]", " ERROR Code-10001");
        assertAnswer("queryOpenCode", "[\"" + MACHINE_1 + "\"]", " ERROR Code-10001");
        assertAnswer("getMachineNotification", "[\"" + MACHINE_1 + "\"]", " ERROR Code-10001");
        login("notices", "notices6");
        assertAnswer("getMachineNotification", "[\"" + MACHINE_1 + "\"]", "Lift maintenance on Monday\"}]");
        assertAnswer("parcelMethod", "[\"" + MACHINE_1 + "\", 1, 0]", " ERROR Code-10001");
        login("guest", "guest0");
        assertAnswer("summaryMethod", "[]", " ERROR Code-10001");
    }

    @Test
    public void levelOneSeesOnlyItsOwnMachines() throws Exception {
        // The manager account has id 3, which owns Riverside Tower and Hillview Court in the
        // machine table, while Harbour Plaza belongs to id 1.
        login("manager", "manager1");
        String summary = host.exec("summaryMethod", "[]");
        String cubes = host.exec("queryCubeUseMethod", "[\"\"]");
        for (String answer : new String[] { summary, cubes }) {
            assertTrue(answer, answer.contains("Riverside Tower") && answer.contains("Hillview Court"));
            assertFalse(answer, answer.contains("Harbour Plaza"));
        }
    }

    @Test
    public void refusedLoginAndSignOutEndTheSession() throws Exception {
        assertAnswer("isLogin", "[]", " ERROR Code-10004");
        assertAnswer("loginMethod", "[\"admin\", \"wrong\"]", " ERROR username and password don't match");
        assertAnswer("isLogin", "[]", " ERROR Code-10004");
        login("admin", "admin10");
        host.exec("signOutMethod", "[]");
        assertAnswer("isLogin", "[]", " ERROR Code-10004");
    }

    @Test
    public void parcelDetailsNeedTheParcelLoadedFirst() throws Exception {
        login("admin", "admin10");
        String answer = host.exec("parcelDetailMethod", "[1001]");
        // The backreference makes the empty OK line carry the same tag as the Code-10002 error
        // line.
        assertTrue(answer, answer.matches("(ManagerLib\\d+) ERROR Code-10002\n\\1 OK "));
    }

    @Test
    public void phonePatternWithoutNumberIsRefused() throws Exception {
        login("admin", "admin10");
        assertAnswer("queryParcelByPhone", "[\"\", \"none, at all\"]", " ERROR Code-10007");
    }

    @Test
    public void emptyReplyIsQueryNotFound() throws Exception {
        login("admin", "admin10");
        server.stop();
        for (String call : new String[] { "summaryMethod []", "parcelMethod [\"\", 1, 0]", "queryCubeUseMethod [\"\"]",
                "queryDayCountMethod [\"\", 7]", "queryMachineMethod [0]" }) {
            // Splitting on the first space only keeps the JSON arguments in one piece, spaces
            // included.
            String[] p = call.split(" ", 2);
            assertAnswer(p[0], p[1], " ERROR Code-10003");
        }
        // An address that can't be parsed gives the same answer as a wrong password.
        System.setProperty(CommonFunctions.SERVER_URL_PROPERTY, "not a url");
        assertAnswer("loginMethod", "[\"admin\", \"admin10\"]", " ERROR username and password don't match");
    }

    @Test
    public void loginOutlivesARestartOfTheApp() throws Exception {
        login("admin", "admin10");
        host = Robolectric.buildActivity(Host.class).setup().get();
        assertAnswer("isLogin", "[]", " OK 1");
        host = startApp();
        // This changes admin's password on the server for the rest of this test.
        assertAnswer("resetPasswordMethod", "[\"admin10\", \"newpass\"]", " OK 1");
        // Five parcels in the table are size S (1001, 1004, 1005, 1008 and 1009). The server sorts
        // groups by name, L, M then S, so that group ends the list.
        assertAnswer("queryParcelSize", "[\"\"]", "{\"z\":\"S\",\"n\":5}]");
        login("guest", "guest0");
        host = startApp();
        assertAnswer("isLogin", "[]", " ERROR Code-10004");
    }

    @Test
    public void badArgumentsAndUnknownActionsAreAnsweredByCordova() throws Exception {
        assertAnswer("parcelMethod", "[\"" + MACHINE_1 + "\", \"stored\", 0]", " JSON_EXCEPTION JSON error");
        assertAnswer("resetPasswordMethod", "[\"only one\"]", " JSON_EXCEPTION JSON error");
        assertEquals("ManagerLib3 INVALID_ACTION Invalid action", host.exec("noSuchAction", "[]"));
    }
}
