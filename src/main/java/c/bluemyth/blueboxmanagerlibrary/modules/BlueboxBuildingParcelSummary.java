package c.bluemyth.blueboxmanagerlibrary.modules;

import org.json.JSONObject;

/** The parcel counts of one machine (building); the fields are those of the README's reply formats. */
public class BlueboxBuildingParcelSummary
{
    private String mJson;

    private BlueboxBuildingParcelSummary(String json)
    {
        mJson = json;
    }

    public static BlueboxBuildingParcelSummary parse(JSONObject obj)
    {
        try
        {
            if (obj.optString("m", "").length() <= 0)
            {
                return null;
            }
            return new BlueboxBuildingParcelSummary(new JSONObject(obj, new String[] { "m", "n", "s", "t" }).toString());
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
