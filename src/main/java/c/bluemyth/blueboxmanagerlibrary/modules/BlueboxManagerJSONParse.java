package c.bluemyth.blueboxmanagerlibrary.modules;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the server's replies (their fields are listed in the README, "Reply formats") and hands
 * what they hold to BlueboxManagerLogic. An empty or unreadable reply is reported as
 * ERROR_QUERY_NOT_FOUND for the action that asked for it.
 */
public class BlueboxManagerJSONParse
{
    private static final BlueboxManagerJSONParse instance = new BlueboxManagerJSONParse();

    public static BlueboxManagerJSONParse getInstance()
    {
        return instance;
    }

    /** The reply as a JSON array, or null after reporting ERROR_QUERY_NOT_FOUND for the action. */
    private JSONArray readArray(String szJson, BlueboxManagerLogic logic, String action)
    {
        try
        {
            return new JSONArray(szJson);
        }
        catch (Exception ex)
        {
            logic.setLastErrorCode(BlueboxManagerLogic.ERROR_QUERY_NOT_FOUND, action);
            return null;
        }
    }

    /**
     * A refused login ("a" of 0), or a reply that can't be read, hands on as a login with no account,
     * which setLoginInfo takes as a refusal.
     */
    public void parseLoginResult(String szJson, BlueboxManagerLogic logic)
    {
        long accountId = 0;
        String token = "";
        int level = 0;
        try
        {
            JSONObject obj = new JSONObject(szJson);
            accountId = obj.optLong("a", 0);
            token = obj.optString("t", "");
            level = obj.optInt("l", 0);
        }
        catch (Exception ex)
        {
        }
        logic.setLoginInfo(accountId, token, level);
    }

    /** One page of a machine's parcels; those of another status than the one asked are left out. */
    public void parseBuildingParcelsList(String szJson, BlueboxManagerLogic logic, int status, String action)
    {
        JSONArray array = readArray(szJson, logic, action);
        if (array == null)
        {
            return;
        }
        ArrayList<BlueboxParcel> mList = new ArrayList<BlueboxParcel>();
        for (int i = 0; i < array.length(); i++)
        {
            BlueboxParcel parcel = BlueboxParcel.parse(array.optJSONObject(i));
            if ((parcel != null) && (parcel.status() == status))
            {
                mList.add(parcel);
                logic.appendParcel(parcel);
            }
        }
        logic.onBuildingParcelListParseComplate(mList, action);
    }

    /** Parcels found by phone number, carrier or date; the caller reports the list when all are in. */
    public void parseBuildingParcelsListByPhoneNumbers(String szJson, BlueboxManagerLogic logic)
    {
        try
        {
            JSONArray array = new JSONArray(szJson);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject obj = array.optJSONObject(i);
                logic.appendBuildingParcel(obj);
                BlueboxParcel parcel = BlueboxParcel.parse(obj);
                if (parcel != null)
                {
                    logic.appendParcel(parcel);
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    public void parseDaysParcels(String szJson, BlueboxManagerLogic logic, String action)
    {
        JSONArray array = readArray(szJson, logic, action);
        if (array != null)
        {
            logic.onDaysParcelParseComplate(array.toString(), action);
        }
    }

    public void parseParcelsSummary(String szJson, BlueboxManagerLogic logic, String action)
    {
        JSONArray array = readArray(szJson, logic, action);
        if (array == null)
        {
            return;
        }
        logic.clearParcelSummaryList();
        for (int i = 0; i < array.length(); i++)
        {
            logic.appendParcelSummary(array.optJSONObject(i));
        }
        logic.onParcelSummaryParseComplate(action);
    }

    public void parseMachinesResult(String szJson, BlueboxManagerLogic logic, String action)
    {
        JSONArray array = readArray(szJson, logic, action);
        if (array == null)
        {
            return;
        }
        logic.clearMachineList();
        for (int i = 0; i < array.length(); i++)
        {
            logic.appendMachine(array.optJSONObject(i));
        }
        logic.onMachineListParseComplate(action);
    }

    /**
     * The phone numbers in a pattern such as "0912345678, 0922 555": each part between commas,
     * semicolons or spaces, kept to its digits and '+'. Null when the pattern holds none.
     */
    public ArrayList<String> getQueryParcelPhoneNumbers(String easyPattern)
    {
        ArrayList<String> numbers = new ArrayList<String>();
        if (easyPattern != null)
        {
            for (String part : easyPattern.split("[,;\\s]+"))
            {
                String number = part.replaceAll("[^0-9+]", "");
                if (number.length() > 0)
                {
                    numbers.add(number);
                }
            }
        }
        return numbers.isEmpty() ? null : numbers;
    }
}
