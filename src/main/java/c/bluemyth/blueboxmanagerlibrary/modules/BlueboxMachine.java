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

    /** The screen code is kept only for the levels that may read it (10 and 1). */
    public static BlueboxMachine parse(JSONObject obj, int level)
    {
        try
        {
            if (obj.optString("m", "").length() <= 0)
            {
                return null;
            }
            String[] keys = ((level == 10) || (level == 1))
                    ? new String[] { "m", "n", "a", "c", "ag", "mb", "sc" }
                    : new String[] { "m", "n", "a", "c", "ag", "mb" };
            return new BlueboxMachine(new JSONObject(obj, keys).toString());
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
