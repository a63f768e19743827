package c.bluemyth.blueboxmanagerlibrary.modules;

import org.json.JSONObject;

/** One parcel of a list reply; the fields are those of the README's reply formats. */
public class BlueboxParcel
{
    private JSONObject mJson;

    private BlueboxParcel(JSONObject obj)
    {
        mJson = obj;
    }

    public static BlueboxParcel parse(JSONObject obj)
    {
        if ((obj == null) || (obj.optLong("id", 0) <= 0))
        {
            return null;
        }
        return new BlueboxParcel(obj);
    }

    public long parcelId()
    {
        return mJson.optLong("id", 0);
    }

    public int status()
    {
        return mJson.optInt("s", -1);
    }

    private String toJsonString(String[] keys)
    {
        try
        {
            return new JSONObject(mJson, keys).toString();
        }
        catch (Exception ex)
        {
            return "{}";
        }
    }

    /** The list entry. */
    public String toJsonString()
    {
        return toJsonString(new String[] { "id", "m", "s", "p", "c", "z", "code", "in" });
    }

    /** The details: the list entry, the cube and the time the parcel was taken. */
    public String detialToJsonString()
    {
        return toJsonString(new String[] { "id", "m", "s", "p", "c", "z", "code", "in", "out", "cube" });
    }
}
