/*
 * Runs each ManagerLib action end to end against the test back-end, with every test starting
 * logged in at level 10. Host.exec waits for the plugin's result and gives it as "callbackId
 * STATUS message". The call helper fails the test unless that text contains " OK ". Many tests
 * change data and read it back with a second action, which relies on PluginTestBase starting a
 * fresh server for each test. Expected values come from the server's seeded data, and dates are
 * computed from today.
 */
package com.pelvatix.bluemythglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/** One test a plugin action, logged in at level 10, through MainActivity, Cordova, ManagerLib and the stand-in. */
public class JobsTest extends PluginTestBase {
    /**
     * Id of a second machine in the server's data. MACHINE_1 comes from PluginTestBase.
     */
    private static final String MACHINE_2 = "6f1c2a10-0000-4000-8000-000000000002";

    @Before
    public void loginAsAdmin() throws Exception {
        login("admin", "admin10");
    }

    /**
     * The answer serves as the failure message, so a failed assert shows what the plugin sent, or
     * null after the ten-second wait.
     */
    private String call(String action, String args) throws Exception {
        String answer = host.exec(action, args);
        assertTrue(answer, answer != null && answer.contains(" OK "));
        return answer;
    }

    @Test
    public void loginMethod() throws Exception {
        // A level-5 login replaces the admin session. The token must be 36 characters of hex
        // digits and dashes.
        assertTrue(call("loginMethod", "[\"staff\", \"staff5\"]").matches("ManagerLib\\d+ OK isAuth:true\ntoken:[-0-9a-f]{36}\nUserLevel:5"));
    }

    @Test
    public void signOutMethod() throws Exception {
        assertTrue(host.exec("signOutMethod", "[]").endsWith(" ERROR username and password don't match"));
        // The next query fails with code -10001, which shows that the session ended.
        assertTrue(host.exec("summaryMethod", "[]").endsWith(" ERROR Code-10001"));
    }

    @Test
    public void resetPasswordMethod() throws Exception {
        // A wrong old password still arrives with OK status and carries -10006 as its message.
        // Only 1 means the password changed.
        assertTrue(call("resetPasswordMethod", "[\"wrong\", \"newpass\"]").endsWith(" OK -10006"));
        assertTrue(call("resetPasswordMethod", "[\"admin10\", \"newpass\"]").endsWith(" OK 1"));
        // Logging in with the new password proves the change was stored.
        login("admin", "newpass");
    }

    @Test
    public void isLogin() throws Exception {
        assertTrue(call("isLogin", "[]").endsWith(" OK 1"));
    }

    @Test
    public void summaryMethod() throws Exception {
        String answer = call("summaryMethod", "[]");
        assertTrue(answer, answer.contains("{\"m\":\"" + MACHINE_1 + "\",\"n\":\"Riverside Tower\",\"s\":3,\"t\":2}"));
        assertTrue(answer, answer.contains("Harbour Plaza"));
    }

    @Test
    public void parcelMethod() throws Exception {
        // Asks machine 1 for status 1. Parcels 1003 and 1006 must be left out.
        String answer = call("parcelMethod", "[\"" + MACHINE_1 + "\", 1, 0]");
        assertTrue(answer, answer.contains("\"id\":1001") && answer.contains("\"id\":1004"));
        assertFalse(answer, answer.contains("\"id\":1003") || answer.contains("\"id\":1006"));
    }

    @Test
    public void parcelDetailMethod() throws Exception {
        // Details are found only among parcels an earlier list kept, so the list is loaded first.
        call("parcelMethod", "[\"" + MACHINE_1 + "\", 1, 0]");
        String answer = call("parcelDetailMethod", "[1002]");
        // Unlike list entries, details carry out and cube. Here out is empty.
        assertTrue(answer, answer.contains("\"id\":1002") && answer.contains("\"out\":\"\",\"cube\":7}"));
    }

    @Test
    public void parcelCodeRenewMethod() throws Exception {
        String answer = call("parcelCodeRenewMethod", "[1002]");
        // If the pattern doesn't match, replaceAll returns the whole answer, which the next assert
        // rejects.
        String code = answer.replaceAll(".*\"code\":\"(\\d{6})\".*", "$1");
        // The renewed code must differ from the seeded code.
        assertFalse(answer, code.equals("118274") || code.equals(answer));
        assertTrue(call("parcelMethod", "[\"" + MACHINE_1 + "\", 1, 0]").contains("\"code\":\"" + code + "\""));
    }

    @Test
    public void timeQueryMethod() throws Exception {
        // Times are built from today's date, so the test passes whenever it runs.
        assertTrue(call("timeQueryMethod", "[1003]").endsWith(" OK {\"id\":1003,\"in\":\"" + LocalDate.now().minusDays(2)
                + " 08:05\",\"out\":\"" + LocalDate.now().minusDays(1) + " 18:40\"}"));
    }

    @Test
    public void changeRecPhoneNum() throws Exception {
        assertTrue(call("changeRecPhoneNum", "[1002, \"0900111222\"]").contains("\"id\":1002,"));
        String answer = call("parcelMethod", "[\"" + MACHINE_1 + "\", 1, 0]");
        // The changed number shows up as p in the list entry.
        assertTrue(answer, answer.contains("\"id\":1002,\"m\":\"" + MACHINE_1 + "\",\"s\":1,\"p\":\"0900111222\""));
    }

    @Test
    public void queryCubeUseMethod() throws Exception {
        // An empty machine id asks for every machine.
        String all = call("queryCubeUseMethod", "[\"\"]");
        assertTrue(all, all.contains("\"n\":\"Riverside Tower\",\"c\":24,\"u\":3") && all.contains("Harbour Plaza"));
        // Scoped to one machine, the reply holds just that machine's entry.
        assertTrue(call("queryCubeUseMethod", "[\"" + MACHINE_2 + "\"]")
                .endsWith(" OK [{\"m\":\"" + MACHINE_2 + "\",\"n\":\"Hillview Court\",\"c\":16,\"u\":2}]"));
    }

    @Test
    public void queryDayCountMethod() throws Exception {
        // Seven days run from six days back to today. That gives the first and last entries.
        String answer = call("queryDayCountMethod", "[\"\", 7]");
        assertTrue(answer, answer.contains("{\"d\":\"" + LocalDate.now().minusDays(6) + "\",\"n\":1}")
                && answer.endsWith("{\"d\":\"" + LocalDate.now() + "\",\"n\":2}]"));
    }

    @Test
    public void queryParcelCarrier() throws Exception {
        // The expected array is ordered by carrier name, so the test depends on that order.
        assertTrue(call("queryParcelCarrier", "[\"\"]")
                .endsWith(" OK [{\"c\":\"DHL\",\"n\":5},{\"c\":\"FedEx\",\"n\":2},{\"c\":\"PostNL\",\"n\":2},{\"c\":\"UPS\",\"n\":3}]"));
    }

    @Test
    public void queryParcelSize() throws Exception {
        assertTrue(call("queryParcelSize", "[\"" + MACHINE_1 + "\"]")
                .endsWith(" OK [{\"z\":\"L\",\"n\":1},{\"z\":\"M\",\"n\":1},{\"z\":\"S\",\"n\":3}]"));
    }

    @Test
    public void queryParcelByPhone() throws Exception {
        String answer = call("queryParcelByPhone", "[\"\", \"0912-345-678, 0922555111\"]");
        // Splitting on "id": and subtracting one counts the parcels, five here.
        assertEquals(answer, 5, answer.split("\"id\":").length - 1);
        assertTrue(answer, answer.contains("\"id\":1009") && answer.contains("\"id\":1005"));
    }

    @Test
    public void queryParcelByCarrier() throws Exception {
        // Scoped to machine 1 and one carrier, exactly two parcels match.
        String answer = call("queryParcelByCarrier", "[\"" + MACHINE_1 + "\", \"DHL\"]");
        assertTrue(answer, answer.contains("\"id\":1001") && answer.contains("\"id\":1003"));
        assertEquals(answer, 2, answer.split("\"id\":").length - 1);
    }

    @Test
    public void queryParcelByDate() throws Exception {
        String answer = call("queryParcelByDate", "[\"\", \"" + LocalDate.now().minusDays(2) + "\", \"" + LocalDate.now() + "\", true]");
        assertTrue(answer, answer.contains("\"id\":1003") && answer.contains("\"id\":1007"));
        assertEquals(answer, 2, answer.split("\"id\":").length - 1);
    }

    @Test
    public void queryMachineMethod() throws Exception {
        String answer = call("queryMachineMethod", "[1]");
        // The entry holds the same six fields that BlueboxMachine keeps: m, n, c, ag, mb and sc.
        assertTrue(answer, answer.contains("{\"m\":\"" + MACHINE_2 + "\",\"n\":\"Hillview Court\",\"c\":16,\"ag\":48,\"mb\":\"0911000002\",\"sc\":\"\"}"));
        assertFalse(answer, answer.contains("Riverside Tower"));
    }

    @Test
    public void queryMachineUser() throws Exception {
        // The reply echoes the machine and both dates as m, b and e, with the count n.
        assertTrue(call("queryMachineUser", "[\"" + MACHINE_2 + "\", \"2000-01-01\", \"" + LocalDate.now() + "\"]")
                .endsWith(" OK {\"m\":\"" + MACHINE_2 + "\",\"b\":\"2000-01-01\",\"e\":\"" + LocalDate.now() + "\",\"n\":2}"));
    }

    @Test
    public void queryOpenCode() throws Exception {
        assertTrue(call("queryOpenCode", "[\"" + MACHINE_1 + "\"]").endsWith(",\"sc\":\"1234\"}"));
    }

    @Test
    public void updateOpenCode() throws Exception {
        // The code comes first, then the machine.
        assertTrue(call("updateOpenCode", "[\"5678\", \"" + MACHINE_1 + "\"]").endsWith(",\"sc\":\"5678\"}"));
        // An empty code is accepted and stored as empty, as the following query confirms.
        assertTrue(call("updateOpenCode", "[\"\", \"" + MACHINE_1 + "\"]").endsWith(",\"sc\":\"\"}"));
        assertTrue(call("queryOpenCode", "[\"" + MACHINE_1 + "\"]").endsWith(",\"sc\":\"\"}"));
    }

    @Test
    public void updateManagerNumber() throws Exception {
        assertTrue(call("updateManagerNumber", "[\"" + MACHINE_1 + "\", \"0911999999\"]").contains("\"mb\":\"0911999999\""));
        // Argument 0 lists machine 1, so the new manager number can be read back.
        assertTrue(call("queryMachineMethod", "[0]").contains("\"n\":\"Riverside Tower\",\"c\":24,\"ag\":72,\"mb\":\"0911999999\""));
    }

    @Test
    public void updateStorageTime() throws Exception {
        assertTrue(call("updateStorageTime", "[\"" + MACHINE_1 + "\", 24]").contains("\"ag\":24,"));
        // The read-back shows the storage time changed from the seeded 72 to 24.
        assertTrue(call("queryMachineMethod", "[0]").contains("\"n\":\"Riverside Tower\",\"c\":24,\"ag\":24,"));
    }

    @Test
    public void getMachineNotification() throws Exception {
        assertTrue(call("getMachineNotification", "[\"" + MACHINE_1 + "\"]")
                .endsWith(" OK [{\"id\":1,\"m\":\"" + MACHINE_1 + "\",\"c\":\"Lift maintenance on Monday\"}]"));
    }

    @Test
    public void createMachineNotification() throws Exception {
        String notice = "{\"id\":3,\"m\":\"" + MACHINE_1 + "\",\"c\":\"\"}";
        // A new notice gets the next id, 3, and empty text.
        assertTrue(call("createMachineNotification", "[\"" + MACHINE_1 + "\"]").endsWith(" OK " + notice));
        // The new notice is the last entry of the machine's list.
        assertTrue(call("getMachineNotification", "[\"" + MACHINE_1 + "\"]").endsWith("," + notice + "]"));
    }

    @Test
    public void updateMachineNotification() throws Exception {
        // The apostrophe checks that the text survives JSON quoting unchanged.
        assertTrue(call("updateMachineNotification", "[1, \"Lift's working again\"]").endsWith(",\"c\":\"Lift's working again\"}"));
        assertTrue(call("getMachineNotification", "[\"" + MACHINE_1 + "\"]").contains("\"c\":\"Lift's working again\""));
    }
}
