package c.bluemyth.blueboxmanagerlibrary.modules;

import org.json.JSONObject;

/** One locker machine; the fields are those of the README's reply formats. */
public class BlueboxMachine
{
    private String mJson;

    private BlueboxMachine(String json)
    {
        mJson = json;
    }

    /** Every level that may list machines (10 and 1) sees the same fields. */
    public static BlueboxMachine parse(JSONObject obj, int level)
    {
        try
        {
            if (obj.optString("m", "").length() <= 0)
            {
                return null;
            }
            return new BlueboxMachine(new JSONObject(obj, new String[] { "m", "n", "c", "ag", "mb", "sc" }).toString());
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public String toJsonString()
    {
        return mJson;
    }
}
