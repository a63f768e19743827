/*
 * Feeds each parser method canned replies and checks what the logic then reports to its listener.
 * A proxy records each listener call as "method [args]". Before each test the logic is logged in
 * at level 10, and the record is then emptied so only the parser's effects are compared. Replies
 * include good JSON, empty text, broken JSON and an object where an array is expected. Two tests
 * then ask for parcel details to show which parcels the logic kept.
 */
package c.bluemyth.blueboxmanagerlibrary.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import c.bluemyth.blueboxmanagerlibrary.BlueboxManagerInterface;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each parser on the replies it reads, seen through what BlueboxManagerLogic then answers. */
@RunWith(RobolectricTestRunner.class)
public class BlueboxManagerJSONParseTest {
    /**
     * Three entries: id 7 with status 1, id 8 with status 0, and one with no id, which
     * BlueboxParcel.parse rejects. Id 7's cube appears only in its details, never in a list entry.
     */
    private static final String PARCELS = "[{\"id\":7,\"m\":\"M1\",\"s\":1,\"p\":\"0912\",\"code\":\"111111\",\"cube\":3},"
            + "{\"id\":8,\"m\":\"M1\",\"s\":0,\"p\":\"0922\"},{\"m\":\"M1\",\"s\":1}]";
    private final BlueboxManagerJSONParse parse = BlueboxManagerJSONParse.getInstance();
    private final List<String> answers = new ArrayList<>();
    private BlueboxManagerLogic logic;

    @Before
    public void startLogic() {
        // Returning null from the handler works because every interface method returns void.
        BlueboxManagerInterface recorder = (BlueboxManagerInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { BlueboxManagerInterface.class }, (proxy, method, args) -> {
                    answers.add(method.getName() + " " + Arrays.toString(args));
                    return null;
                });
        logic = new BlueboxManagerLogic(RuntimeEnvironment.getApplication(), recorder, false);
        // Any answer this login produces is cleared on the next line, so it doesn't show up in the
        // tests' expected lists.
        logic.setLoginInfo(3, "token", 10);
        answers.clear();
    }

    @Test
    public void loginResult() {
        parse.parseLoginResult("{\"a\":9,\"t\":\"tok\",\"l\":5}", logic);
        parse.parseLoginResult("{\"a\":0}", logic);
        // Unparseable text leaves every field at its default, so it answers exactly like the
        // refused login above it.
        parse.parseLoginResult("<html>", logic);
        assertEquals(Arrays.asList("onLogin [true, tok, 5]", "onLogin [false, , 0]", "onLogin [false, , 0]"), answers);
    }

    @Test
    public void parcelListKeepsTheAskedStatusAndLetsDetailsFindIt() {
        // With status 1 asked, only id 7 is listed and kept. Id 8 has status 0 and the third entry
        // has no id.
        parse.parseBuildingParcelsList(PARCELS, logic, 1, "a1");
        parse.parseBuildingParcelsList("", logic, 1, "a2");
        logic.QueryParcel(7, "a3");
        // Id 8 was filtered out above, so the details lookup fails: onError -10002, then onParcel
        // with empty text.
        logic.QueryParcel(8, "a4");
        assertEquals(Arrays.asList(
                "onParcelListLoadComplate [[ {\"id\":7,\"m\":\"M1\",\"s\":1,\"p\":\"0912\",\"code\":\"111111\"} ], a1]",
                "onError [-10003, a2]",
                "onParcel [{\"id\":7,\"m\":\"M1\",\"s\":1,\"p\":\"0912\",\"code\":\"111111\",\"cube\":3}, a3]",
                "onError [-10002, a4]", "onParcel [, a4]"), answers);
    }

    @Test
    public void parcelsFoundByPhoneAreListedAndKeptForDetails() {
        logic.QueryParcelByPhoneNumbers("", "no number", "a0"); // empties the list, then stops
        // This parser keeps parcels of any status, so both 7 and 8 are listed. Broken JSON on the
        // next line is swallowed with no answer at all.
        parse.parseBuildingParcelsListByPhoneNumbers(PARCELS, logic);
        parse.parseBuildingParcelsListByPhoneNumbers("not json", logic);
        // The gathered list is reported only by this call, under the action passed to it.
        logic.onBuildingParcelListByPhoneNumbersParseComplate("a1");
        logic.QueryParcel(8, "a2");
        assertEquals(Arrays.asList("onError [-10007, a0]",
                "onParcelListLoadComplate [[ {\"id\":7,\"m\":\"M1\",\"s\":1,\"p\":\"0912\",\"code\":\"111111\"},"
                        + "{\"id\":8,\"m\":\"M1\",\"s\":0,\"p\":\"0922\"} ], a1]",
                "onParcel [{\"id\":8,\"m\":\"M1\",\"s\":0,\"p\":\"0922\"}, a2]"), answers);
    }

    @Test
    public void summaryAndMachinesReplaceTheLastListAndSkipEntriesWithoutMachine() {
        // Key x isn't among m, n, s and t, so the summary drops it.
        parse.parseParcelsSummary("[{\"m\":\"M1\",\"n\":\"One\",\"s\":2,\"t\":1,\"x\":0}]", logic, "a1");
        // The entry without m is skipped. This list replaces the previous one rather than adding
        // to it.
        parse.parseParcelsSummary("[{\"m\":\"M2\",\"s\":0,\"t\":4},{\"n\":\"none\"}]", logic, "a2");
        parse.parseParcelsSummary("[", logic, "a3");
        parse.parseMachinesResult("[{\"m\":\"M1\",\"n\":\"One\",\"c\":9,\"sc\":\"12\"},{\"c\":1}]", logic, "a4");
        // A JSON object isn't an array, so it is reported like unreadable text.
        parse.parseMachinesResult("{}", logic, "a5");
        assertEquals(Arrays.asList("onParcelSummaryLoadComplate [[ {\"m\":\"M1\",\"n\":\"One\",\"s\":2,\"t\":1} ], a1]",
                "onParcelSummaryLoadComplate [[ {\"m\":\"M2\",\"s\":0,\"t\":4} ], a2]", "onError [-10003, a3]",
                "onMachinesLoadComplate [[ {\"m\":\"M1\",\"n\":\"One\",\"c\":9,\"sc\":\"12\"} ], a4]", "onError [-10003, a5]"),
                answers);
    }

    @Test
    public void daysAndPhoneNumbers() {
        parse.parseDaysParcels("[{\"d\":\"2026-12-17\",\"n\":2}]", logic, "a1");
        parse.parseDaysParcels("", logic, "a2");
        assertEquals(Arrays.asList("onDaysParcelLoadComplate [[{\"d\":\"2026-12-17\",\"n\":2}], a1]", "onError [-10003, a2]"),
                answers);
        // Dashes and brackets are removed by the digit filter rather than split on. Only the
        // semicolon separates the two numbers.
        assertEquals(Arrays.asList("0912345678", "+886922555"), parse.getQueryParcelPhoneNumbers("0912-345-678;+886(922)555"));
        // Neither part has a digit, so the list stays empty and null is returned.
        assertNull(parse.getQueryParcelPhoneNumbers(" , none"));
    }
}
