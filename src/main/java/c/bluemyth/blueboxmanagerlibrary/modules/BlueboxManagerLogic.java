/*
 * Keeps the login state (account, token, level, account id), persists it through a key-value
 * storage helper, and turns each public query or update call into a JSON-like text body posted to
 * the root server URL. Each network request runs on its own new thread. Most request methods first
 * check the cached user level, then post a body carrying the token with a numeric command code.
 * The reply goes either to the JSON parser singleton together with this object, or straight to an
 * on...Complate forwarder that records RESULT_OK and relays the result to the callback interface
 * given to the constructor. Parsed parcels, summaries and machines build up in member lists that
 * are serialized back to JSON array text when a load completes, so most callbacks arrive on a
 * worker thread rather than the caller's.
 */
package c.bluemyth.blueboxmanagerlibrary.modules;

import android.content.Context;

import c.bluemyth.blueboxmanagerlibrary.BlueboxManagerInterface;
import c.bluemyth.blueboxmanagerlibrary.common.CommonFunctions;
import c.bluemyth.blueboxmanagerlibrary.modules.http.BluemythHttpHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class BlueboxManagerLogic
{
    /**
     * Result codes recorded by setLastErrorCode. RESULT_OK is the only positive value and is
     * recorded silently. Every other code is also passed to the callback's onError.
     */
    public static final int RESULT_OK = 1;
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_PERMISSION_LEVEL_LOW = -10001;
    public static final int ERROR_PARCEL_NOT_FOUND = -10002;
    public static final int ERROR_QUERY_NOT_FOUND = -10003;
    public static final int ERROR_USER_NOT_LOGIN = -10004;
    public static final int ERROR_CHANGE_PASSWORD = -10005;
    public static final int ERROR_PASSWORD_NOT_MATCH = -10006;
    public static final int ERROR_PARAMETER_NOT_FOUND = -10007;

    /**
     * Passed to getBlueboxRootServerUrl on every request to choose the server root URL. The
     * constructor argument replaces this field default.
     */
    private boolean isDebug = true;
    /**
     * Holds this instance so the anonymous Runnable bodies can hand the outer object to the parser
     * and call its forwarders, because inside run() the keyword this refers to the Runnable.
     */
    private BlueboxManagerLogic logicHandle;
    /**
     * Used only to reach the storage helper that persists the login fields.
     */
    private Context mContext = null;
    /**
     * Receives every result and error. It is called from worker threads for asynchronous requests,
     * and from the caller's thread for local checks that fail before any thread starts.
     */
    private BlueboxManagerInterface mInterface = null;


    /**
     * Session state, filled from storage in the constructor and by setLoginInfo. userLevel gates
     * which requests may run. userToken goes into the 't' field of every request body except
     * Login's.
     */
    private boolean isLogin = false;
    private String userAccount = "";
    /**
     * Kept only in memory and never written to storage, so it is empty after a session restored by
     * getLoginInfo. ChangeUserPwd compares against it.
     */
    private String userPassword = "";
    private String userToken = "";
    private int userLevel = 0;
    private long userAccountID = 0;

    /**
     * Parcels added through appendParcel, kept unique by parcel id, searched by QueryParcel and
     * serialized by getJSONParcelList().
     */
    private ArrayList<BlueboxMachine> mMachineList = null;
    private ArrayList<BlueboxBuildingParcelSummary> mParcelsSummaryList = null;
    private ArrayList<BlueboxParcel> mParcelList = null;
    /**
     * Result list for the date, carrier and phone-number queries. The constructor leaves it null;
     * initParcelListEx creates or empties it before each of those queries.
     */
    private ArrayList<BlueboxParcel> mParcelListEx = null;
    /**
     * Last code passed to setLastErrorCode. It stays ERROR_UNKNOWN until the first result is
     * recorded.
     */
    private int nLastError = ERROR_UNKNOWN;

    /**
     * Machine uuid remembered by needClearParcelList on its first call. An empty string means none
     * has been recorded yet.
     */
    private String mOldQueryMachineUUID = "";

    /**
     * Creates three of the four lists, leaving mParcelListEx null until initParcelListEx runs. It
     * then restores any stored session through getLoginInfo, so isLogin and userLevel are already
     * set before the first request.
     */
    public BlueboxManagerLogic(Context context, BlueboxManagerInterface callBack, boolean bDebug)
    {
        logicHandle = this;
        isDebug = bDebug;
        mContext = context;
        mInterface = callBack;
        mMachineList = new ArrayList<BlueboxMachine>();
        mParcelsSummaryList = new ArrayList<BlueboxBuildingParcelSummary>();
        mParcelList = new ArrayList<BlueboxParcel>();
        isLogin = false;
        nLastError = ERROR_UNKNOWN;
        getLoginInfo();
    }

    /**
     * Records the code and, for anything but RESULT_OK, reports it with the action tag through
     * onError. Many worker threads call this, so nLastError holds whichever call ran last, and
     * onError may arrive on a background thread.
     */
    public void setLastErrorCode(int nErrorCode, String action)
    {
        nLastError = nErrorCode;
        if (nLastError == BlueboxManagerLogic.RESULT_OK) return;

        mInterface.onError(nLastError, action);
    }

    /**
     * Stores the account and password at once. It then posts them with command code 8002 on a new
     * thread and leaves the reply to parseLoginResult, together with this object. No level check
     * is made here, and isLogin is not changed here; setLoginInfo is what sets it.
     */
    public void Login(final String account, final String password)
    {
        userAccount = account;
        userPassword = password;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // JSONObject.quote escapes quotes and backslashes and wraps the value in double
                // quotes, so a password containing a quote still gives a well-formed field. For
                // example, ab"c becomes "ab\"c".
                String szJson = "{ 'u' : " + JSONObject.quote(account) + ", 'p' : " + JSONObject.quote(password) + " }";
                String url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = BluemythHttpHandler.httpPostToServer(8002, szJson, url, true);
                BlueboxManagerJSONParse.getInstance().parseLoginResult(szJson, logicHandle);
            }
        }).start();
    }

    /**
     * Empties the parcel list that appendParcel fills and QueryParcel searches.
     */
    private void clearBuildingParcelList()
    {
        mParcelList.clear();
    }

    /**
     * Adds a parcel only if no parcel with the same parcelId is already held. The scan is linear,
     * so the first copy of an id is kept and later duplicates are dropped. An exception raised
     * during the scan is caught and ignored, leaving the list unchanged.
     */
    public void appendParcel(BlueboxParcel mParcel)
    {
        boolean bFind = false;
        int i = 0;
        try
        {
            for (i = 0; i < mParcelList.size(); i++)
            {
                if (mParcelList.get(i).parcelId() == mParcel.parcelId())
                {
                    bFind = true;
                    break;
                }
            }
            if (bFind == false)
            {
                mParcelList.add(mParcel);
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Parses one summary object. Entries for which parse returns null are not added, so they never
     * appear in the serialized summary array.
     */
    public void appendParcelSummary(JSONObject obj)
    {
        BlueboxBuildingParcelSummary item = BlueboxBuildingParcelSummary.parse(obj);
        if (item != null)
        {
            mParcelsSummaryList.add(item);
        }
    }

    public void clearParcelSummaryList()
    {
        mParcelsSummaryList.clear();
    }

    /**
     * Machine parsing receives the userLevel current when the reply is handled, so the parsed
     * machine can depend on that level.
     */
    public void appendMachine(JSONObject obj)
    {
        BlueboxMachine machine = BlueboxMachine.parse(obj, userLevel);
        if (machine != null)
        {
            mMachineList.add(machine);
        }
    }

    public void clearMachineList()
    {
        mMachineList.clear();
    }

    /**
     * On the first call it only remembers uuid and leaves the list alone. On later calls, a uuid
     * different from the remembered one clears mParcelList. For example, calls with A, then A,
     * then B do nothing, nothing, then clear.
     */
    private void needClearParcelList(String uuid, int status)
    {
        if (mOldQueryMachineUUID.length() == 0)
        {
            mOldQueryMachineUUID = uuid;
            return;
        }

        if (mOldQueryMachineUUID.compareTo(uuid) != 0)
        {
            clearBuildingParcelList();
        }
    }

    /**
     * Shared body of both building-parcel list queries. Only levels 10, 5 and 1 pass; any other
     * level reports ERROR_PERMISSION_LEVEL_LOW on the caller's thread and sends nothing. Otherwise
     * the token, uuid, status, st, count and forward are posted with command code 50001. The reply
     * goes to parseBuildingParcelsList together with status and action.
     */
    private void QueryBuildingParcelListCommon(final String uuid, final int status, final long st, final int count, final int forward, final String action)
    {
        if ((userLevel != 10) && (userLevel != 5) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Values are joined as text. status, st and count appear bare, while token, uuid
                // and forward are wrapped in single quotes. For example, status 2, st 0, count 20
                // and forward 1 give 's':2,'p' : 0, 'n' : 20, 'f':'1'.
                String szJson = "{ 't' : '" + userToken + "', 'id' : '" + uuid + "', 's':" + String.valueOf(status) + ",'p' : " + String.valueOf(st) + ", 'n' : " + String.valueOf(count) + ", 'f':'" + String.valueOf(forward) + "' }";
                String url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = BluemythHttpHandler.httpPostToServer(50001, szJson, url, true);
                BlueboxManagerJSONParse.getInstance().parseBuildingParcelsList(szJson, logicHandle, status, action);
            }
        }).start();
    }

    /**
     * Exposes the forward argument. QueryBuildingParcelList makes the same call with forward fixed
     * to 1.
     */
    public void QueryBuildingParcelListEx(final String uuid, final int status, final long st, final int count, final int forward, final String action)
    {
        QueryBuildingParcelListCommon(uuid, status, st, count, forward, action);
    }

    public void QueryBuildingParcelList(final String uuid, final int status, final long st, final int count, final String action)
    {
        QueryBuildingParcelListCommon(uuid, status, st, count, 1, action);
    }

    /**
     * Uses the same level rule as the list queries. A null or empty uuid is sent as machine value
     * '0', otherwise the uuid itself, always with command code 50009. The reply goes to
     * parseDaysParcels. For example, days 7 with no uuid posts 'd' : 7, 'm' : '0'.
     */
    public void QueryDaysParcels(final String uuid, final int days, final String action)
    {
        if ((userLevel != 10) && (userLevel != 5) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String szJson;
                String url;
                if ((uuid != null) && (uuid.length() > 0))
                {
                    szJson = "{ 't' : '" + userToken + "', 'd' : " + String.valueOf(days) + ", 'm' : '" + uuid + "' }";
                    url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                    szJson = BluemythHttpHandler.httpPostToServer(50009, szJson, url, true);
                }
                else
                {
                    szJson = "{ 't' : '" + userToken + "', 'd' : " + String.valueOf(days) + ", 'm' : '0' }";
                    url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                    szJson = BluemythHttpHandler.httpPostToServer(50009, szJson, url, true);
                }
                BlueboxManagerJSONParse.getInstance().parseDaysParcels(szJson, logicHandle, action);
            }
        }).start();
    }

    /**
     * Requests the parcel summary for the logged-in account id. Levels 10 and 5 use command code
     * 50005. Level 1, the only other level that passes the check, keeps 50004.
     */
    public void QueryParcelsSummary(final String action)
    {
        if ((userLevel != 10) && (userLevel != 5) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                String szJson = "{ 't' : '" + userToken + "', 'a' : '" + String.valueOf(userAccountID) + "' }";
                int cmd = 50004;
                // The level is read again when the thread runs. If setLoginInfo changes it in
                // between, the command chosen can differ from what the check above saw.
                if ((logicHandle.getUserLevel() == 10) || (logicHandle.getUserLevel() == 5))
                {
                    cmd = 50005;
                }
                szJson = BluemythHttpHandler.httpPostToServer(cmd, szJson, url, true);
                BlueboxManagerJSONParse.getInstance().parseParcelsSummary(szJson, logicHandle, action);
            }
        }).start();
    }

    /**
     * Unlike most checks here, this one admits every level of 10 or above, as well as 1 and 5. For
     * example, level 12 may list machines but is refused by QueryBuildingParcelList, which needs
     * exactly 10. st goes in 'm' and count in 'n', posted with command code 8012.
     */
    public void QueryMachines(final long st, final int count, final String action)
    {
        if ((userLevel < 10) && (userLevel != 1) && (userLevel != 5))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String szJson = "{ 't' : '" + userToken + "', 'm' : " + String.valueOf(st) + ", 'n' : " + String.valueOf(count) + " }";
                String url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = BluemythHttpHandler.httpPostToServer(8012, szJson, url, true);
                BlueboxManagerJSONParse.getInstance().parseMachinesResult(szJson, logicHandle, action);
            }
        }).start();
    }

    /**
     * Leaves mParcelListEx as an empty list, creating it on first use. The date, carrier and
     * phone-number queries call this on the caller's thread before their worker starts, so each
     * query begins from an empty result.
     */
    private void initParcelListEx()
    {
        if (mParcelListEx == null)
        {
            mParcelListEx = new ArrayList<BlueboxParcel>();
        }
        else
        {
            mParcelListEx.clear();
        }
    }

    /**
     * Adds one parsed parcel to mParcelListEx with no duplicate check. initParcelListEx must have
     * run first, because mParcelListEx is null until then.
     */
    public void appendBuildingParcel(JSONObject obj)
    {
        BlueboxParcel item = BlueboxParcel.parse(obj);
        if (item != null)
        {
            mParcelListEx.add(item);
        }
    }

    /**
     * Requests size statistics for one machine, or for '0' when machine_uuid is null or empty,
     * with command code 50012. RESULT_OK is recorded whatever the server returns. The raw reply
     * text goes to onQueryParcelSizeStats, with an empty string in place of a null or empty reply.
     */
    public void QueryParcelSizeStats(final String machine_uuid,final String action)
    {
        if ((userLevel != 10) && (userLevel != 5) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String szJson;
                String url;
                if ((machine_uuid == null) || (machine_uuid.length() <= 0))
                {
                    szJson = "{ 't' : '" + userToken + "','m' : '0' }";
                }
                else
                {
                    szJson = "{ 't' : '" + userToken + "','m' : '" + machine_uuid + "' }";
                }
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = BluemythHttpHandler.httpPostToServer(50012, szJson, url, true);
                setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
                if ((szJson != null) && (szJson.length() > 0))
                {
                    mInterface.onQueryParcelSizeStats(szJson, action);
                }
                else
                {
                    mInterface.onQueryParcelSizeStats("", action);
                }
            }
        }).start();
    }

    /**
     * Same shape as QueryParcelSizeStats, but uses command code 50011 and the
     * onQueryParcelCarrierStats callback.
     */
    public void QueryParcelCarrierStats(final String machine_uuid,final String action)
    {
        if ((userLevel != 10) && (userLevel != 5) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String szJson;
                String url;
                if ((machine_uuid == null) || (machine_uuid.length() <= 0))
                {
                    szJson = "{ 't' : '" + userToken + "','m' : '0' }";
                }
                else
                {
                    szJson = "{ 't' : '" + userToken + "','m' : '" + machine_uuid + "' }";
                }
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = BluemythHttpHandler.httpPostToServer(50011, szJson, url, true);
                setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
                if ((szJson != null) && (szJson.length() > 0))
                {
                    mInterface.onQueryParcelCarrierStats(szJson, action);
                }
                else
                {
                    mInterface.onQueryParcelCarrierStats("", action);
                }
            }
        }).start();
    }

    /**
     * bTakeDate chooses the value sent in 's': true gives 0, false gives 1. The dates are inserted
     * as given, and a null or empty uuid becomes '0'. The reply is posted with command code 50013.
     */
    public void QueryParcelByDate(final String machine_uuid, final String begin_date, final String end_date, final boolean bTakeDate, final String action)
    {
        if ((userLevel != 10) && (userLevel != 5) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        initParcelListEx();

        final int query_status = bTakeDate ? 0 : 1;

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String szJson;
                String url;

                if ((machine_uuid == null) || (machine_uuid.length() <= 0))
                {
                    szJson = "{ 't' : '" + userToken + "', 'b' : '" + begin_date + "', 'e' : '" + end_date + "', 's' : '" + query_status + "', 'm' : '0' }";
                }
                else
                {
                    szJson = "{ 't' : '" + userToken + "', 'b' : '" + begin_date + "', 'e' : '" + end_date + "', 's' : '" + query_status + "', 'm' : '" + machine_uuid + "' }";
                }
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = BluemythHttpHandler.httpPostToServer(50013, szJson, url, true);
                // Parsing is skipped for a null or empty reply. The completion below still runs
                // and reports RESULT_OK, with the list as initParcelListEx left it, so the caller
                // receives an empty array.
                if ((szJson != null) && (szJson.length() > 0))
                {
                    BlueboxManagerJSONParse.getInstance().parseBuildingParcelsListByPhoneNumbers(szJson, logicHandle);
                }
                setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
                logicHandle.onBuildingParcelListByPhoneNumbersParseComplate(action);
            }
        }).start();
    }

    /**
     * Here the machine uuid travels in the 'b' field and is sent as given, without the '0'
     * substitute the date query uses. The carrier goes in 'c', posted with command code 50014.
     * Results are parsed into mParcelListEx like the date query.
     */
    public void QueryParcelByCarrier(final String machine_uuid,final String carrier,final String action)
    {
        if ((userLevel != 10) && (userLevel != 5) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        initParcelListEx();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String szJson;
                String url;

                szJson = "{ 't' : '" + userToken + "', 'c' : '" + carrier + "', 'b' : '" + machine_uuid + "' }";
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = BluemythHttpHandler.httpPostToServer(50014, szJson, url, true);
                if ((szJson != null) && (szJson.length() > 0))
                {
                    BlueboxManagerJSONParse.getInstance().parseBuildingParcelsListByPhoneNumbers(szJson, logicHandle);
                }
                setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
                logicHandle.onBuildingParcelListByPhoneNumbersParseComplate(action);
            }
        }).start();
    }

    /**
     * The pattern is first turned into a list of phone numbers by the parser singleton, on the
     * caller's thread. A null list is reported as ERROR_PARAMETER_NOT_FOUND, and no completion
     * callback follows.
     */
    public void QueryParcelByPhoneNumbers(final String machine_uuid, final String easyPattern,final String action)
    {
        if ((userLevel != 10) && (userLevel != 5) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        initParcelListEx();
        final ArrayList<String> queryList = BlueboxManagerJSONParse.getInstance().getQueryParcelPhoneNumbers(easyPattern);
        if (queryList == null)
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PARAMETER_NOT_FOUND, action);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String szJson;
                String url;
                // Sends one request per number, one after another, with command code 50010. Every
                // non-empty reply is parsed into the same mParcelListEx, so results from all
                // numbers build up and one completion reports them together. An empty list sends
                // nothing and completes with "[  ]".
                for (int i = 0; i < queryList.size(); i++)
                {
                    szJson = "{ 't' : '" + userToken + "', 'p' : '" + queryList.get(i) + "', 'b' : '" + machine_uuid + "' }";
                    url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                    szJson = BluemythHttpHandler.httpPostToServer(50010, szJson, url, true);
                    if ((szJson != null) && (szJson.length() > 0))
                    {
                        BlueboxManagerJSONParse.getInstance().parseBuildingParcelsListByPhoneNumbers(szJson, logicHandle);
                    }
                }
                setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
                logicHandle.onBuildingParcelListByPhoneNumbersParseComplate(action);
            }
        }).start();
    }

    /**
     * Answers from the in-memory mParcelList only, with no network call, on the caller's thread. A
     * matching parcelId gives RESULT_OK and that parcel's detail JSON. Otherwise
     * ERROR_PARCEL_NOT_FOUND goes through onError, and then onParcel receives an empty string.
     */
    public void QueryParcel(long parcelId, String action)
    {
        if ((userLevel != 10) && (userLevel != 5) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        for (int i = 0; i < mParcelList.size(); i++)
        {
            if (mParcelList.get(i).parcelId() == parcelId)
            {
                setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
                mInterface.onParcel(mParcelList.get(i).detialToJsonString(), action);
                return;
            }
        }
        setLastErrorCode(BlueboxManagerLogic.ERROR_PARCEL_NOT_FOUND, action);
        mInterface.onParcel("", action);
    }

    /**
     * Only levels 10 and 1 pass. The command code depends on level and uuid: with no uuid, level
     * 10 uses 50007 and level 1 uses 50006. Any non-empty uuid overrides both with 50008 and is
     * added as 'u'.
     */
    public void QueryCubeUseSummary(final String machine_uuid,final String action)
    {
        if ((userLevel != 10) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                int cmd = (userLevel == 10) ? 50007 : 50006;
                String url;
                String szJson;
                if ((machine_uuid == null) || (machine_uuid.length() <= 0))
                {
                    // 'a' carries the account id as a bare number, for example 'a' : 42.
                    szJson = "{ 't' : '" + userToken + "', 'a' : " + String.valueOf(userAccountID) + " }";
                }
                else
                {
                    cmd = 50008;
                    szJson = "{ 't' : '" + userToken + "', 'a' : " + String.valueOf(userAccountID) + ",'u' : '" + machine_uuid + "' }";
                }
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = BluemythHttpHandler.httpPostToServer(cmd, szJson, url, true);
                // A null or empty reply is reported as ERROR_QUERY_NOT_FOUND, and
                // onQueryCubeUseSummary is then not called.
                if ((szJson == null) || (szJson.length() <= 0))
                {
                    setLastErrorCode(BlueboxManagerLogic.ERROR_QUERY_NOT_FOUND, action);
                    return;
                }
                setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
                mInterface.onQueryCubeUseSummary(szJson, action);
            }
        }).start();
    }

    /**
     * Two local checks run on the caller's thread before any request. Not being logged in gives
     * ERROR_USER_NOT_LOGIN. A held password that differs from oldpass gives
     * ERROR_PASSWORD_NOT_MATCH. Each failure is reported through onError and also through
     * onChangeUserPwd with that code.
     */
    public void ChangeUserPwd(final String oldpass, final String newpass)
    {
        if (isLogin == false)
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_USER_NOT_LOGIN, "chgpwd");
            mInterface.onChangeUserPwd(BlueboxManagerLogic.ERROR_USER_NOT_LOGIN);
            return;
        }

        // When no password is held, as after a session restored from storage, this comparison is
        // skipped and the server alone judges oldpass. compareTo returns 0 only for identical
        // strings, so the match is case-sensitive.
        if ((userPassword.length() > 0) && (oldpass.compareTo(userPassword) != 0))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PASSWORD_NOT_MATCH, "chgpwd");
            mInterface.onChangeUserPwd(BlueboxManagerLogic.ERROR_PASSWORD_NOT_MATCH);
            return;
        }

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String url;
                String szJson;
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                // Account and both passwords are escaped with JSONObject.quote, while the token is
                // placed between single quotes as it is. The body is posted with command code
                // 8013.
                szJson = "{ 't' : '" + userToken + "', 'u' : " + JSONObject.quote(userAccount) + ", 'po' : " + JSONObject.quote(oldpass) + ", 'pn' : " + JSONObject.quote(newpass) + " }";
                szJson = BluemythHttpHandler.httpPostToServer(8013, szJson, url, false);
                if ((szJson == null) || (szJson.length() <= 0))
                {
                    setLastErrorCode(BlueboxManagerLogic.ERROR_QUERY_NOT_FOUND, "chgpwd");
                    mInterface.onChangeUserPwd(BlueboxManagerLogic.ERROR_QUERY_NOT_FOUND);
                    return;
                }
                // The reply is read as a decimal integer. 1 means success, and the in-memory
                // password is replaced so later changes are checked against the new value. Any
                // other number records ERROR_CHANGE_PASSWORD, while onChangeUserPwd receives the
                // server's number itself.
                int nRet = Integer.valueOf(szJson);
                if (nRet == BlueboxManagerLogic.RESULT_OK)
                {
                    userPassword = newpass;
                    setLastErrorCode(BlueboxManagerLogic.RESULT_OK, "chgpwd");
                    mInterface.onChangeUserPwd(nRet);
                }
                else
                {
                    setLastErrorCode(BlueboxManagerLogic.ERROR_CHANGE_PASSWORD, "chgpwd");
                    mInterface.onChangeUserPwd(nRet);
                }
            }
        }).start();
    }

    /**
     * Serializes mParcelListEx as JSON array text, joining each non-null item's toJsonString with
     * commas between "[ " and " ]". For example, items a and b give "[ a,b ]", and an empty list
     * gives "[  ]". Any exception, including one from a null list, yields "[ ]".
     */
    private String getJSONParcelListEx()
    {
        try
        {
            String szJSON = "[ ";
            for (int i = 0; i < mParcelListEx.size(); i++)
            {
                if (mParcelListEx.get(i) != null)
                {
                    szJSON += mParcelListEx.get(i).toJsonString();
                    if (i < mParcelListEx.size() - 1)
                    {
                        szJSON += ",";
                    }
                }
            }
            szJSON += " ]";
            return szJSON;
        }
        catch (Exception ex)
        {
            return "[ ]";
        }
    }

    /**
     * Same serialization, over a list supplied by the caller; onBuildingParcelListParseComplate
     * uses it.
     */
    private String getJSONParcelList(ArrayList<BlueboxParcel> mList)
    {
        try
        {
            String szJSON = "[ ";
            for (int i = 0; i < mList.size(); i++)
            {
                if (mList.get(i) != null)
                {
                    szJSON += mList.get(i).toJsonString();
                    if (i < mList.size() - 1)
                    {
                        szJSON += ",";
                    }
                }
            }
            szJSON += " ]";
            return szJSON;
        }
        catch (Exception ex)
        {
            return "[ ]";
        }
    }

    /**
     * Same serialization, over mParcelList.
     */
    private String getJSONParcelList()
    {
        try
        {
            String szJSON = "[ ";
            for (int i = 0; i < mParcelList.size(); i++)
            {
                if (mParcelList.get(i) != null)
                {
                    szJSON += mParcelList.get(i).toJsonString();
                    if (i < mParcelList.size() - 1)
                    {
                        szJSON += ",";
                    }
                }
            }
            szJSON += " ]";
            return szJSON;
        }
        catch (Exception ex)
        {
            return "[ ]";
        }
    }

    /**
     * Same serialization, over the summaries added by appendParcelSummary.
     */
    private String getJSONParcelsSummary()
    {
        try
        {
            String szJSON = "[ ";
            for (int i = 0; i < mParcelsSummaryList.size(); i++)
            {
                if (mParcelsSummaryList.get(i) != null)
                {
                    szJSON += mParcelsSummaryList.get(i).toJsonString();
                    if (i < mParcelsSummaryList.size() - 1)
                    {
                        szJSON += ",";
                    }
                }
            }
            szJSON += " ]";
            return szJSON;
        }
        catch (Exception ex)
        {
            return "[ ]";
        }
    }

    /**
     * Serializes machines only for the levels QueryMachines admits: 1, 5, or 10 and above. Any
     * other level gets "[  ]" even if machines are held, for example after Logout resets the level
     * to 0.
     */
    private String getJSONMachines()
    {
        try
        {
            String szJSON = "[ ";
            if ((userLevel >= 10) || (userLevel == 1) || (userLevel == 5))
            {
                for (int i = 0; i < mMachineList.size(); i++)
                {
                    if (mMachineList.get(i) != null)
                    {
                        szJSON += mMachineList.get(i).toJsonString();
                        if (i < mMachineList.size() - 1)
                        {
                            szJSON += ",";
                        }
                    }
                }
            }
            szJSON += " ]";
            return szJSON;
        }
        catch (Exception ex)
        {
            return "[ ]";
        }
    }

    /**
     * Completion for the date, carrier and phone-number queries. It sends the gathered
     * mParcelListEx as array text to onParcelListLoadComplate.
     */
    public void onBuildingParcelListByPhoneNumbersParseComplate(String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onParcelListLoadComplate(getJSONParcelListEx(), action);
    }

    /**
     * Serializes the list passed in rather than a member list, then reports it through the same
     * onParcelListLoadComplate callback.
     */
    public void onBuildingParcelListParseComplate(ArrayList<BlueboxParcel> mList, String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onParcelListLoadComplate(getJSONParcelList(mList), action);
    }

    /**
     * This and the forwarders below record RESULT_OK, which never triggers onError, and pass the
     * result and action tag unchanged to the matching callback. They run on whichever thread calls
     * them, which is a worker thread for the requests in this class.
     */
    public void onDaysParcelParseComplate(String result, String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onDaysParcelLoadComplate(result, action);
    }

    /**
     * Sends the summaries gathered by appendParcelSummary as array text.
     */
    public void onParcelSummaryParseComplate(String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onParcelSummaryLoadComplate(getJSONParcelsSummary(), action);
    }

    /**
     * Sends the machines gathered by appendMachine, filtered by level in getJSONMachines.
     */
    public void onMachineListParseComplate(String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onMachinesLoadComplate(getJSONMachines(), action);
    }

    /**
     * QueryParcelComplateTime calls this with the raw reply, which is passed on even when null or
     * empty.
     */
    public void onQueryParcelComplateTime(String result, String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onQueryParcelComplateTime(result, action);
    }

    public void onQueryMachineActiveUserComplate(String result, String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onQueryMachineActiveUserComplate(result, action);
    }

    public void onUpdateMachineStorageTimeComplate(String result, String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onUpdateMachineStorageTimeComplate(result, action);
    }

    public void onCreateMachineNoticeComplate(String result, String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onCreateMachineNoticeComplate(result, action);
    }

    public void onUpdateMachineNoticeComplate(String result, String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onUpdateMachineNoticeComplate(result, action);
    }

    public void onGetMachineNoticesComplate(String result, String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onGetMachineNoticesComplate(result, action);
    }

    public void onChangeParcelNotifyNumberComplate(String result, String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onChangeParcelNotifyNumberComplate(result, action);
    }

    public void onScreenCodeGetComplate(String result, String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onScreenCodeGetComplate(result, action);
    }

    public void onUpdateManagerNumberComplate(String result, String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onUpdateManagerNumberComplate(result, action);
    }

    /**
     * Relays to onScreenCodeComplate, whose name differs from this method's.
     */
    public void onScreenCodeUpdateComplate(String result, String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onScreenCodeComplate(result, action);
    }

    public void onRenewParcelCodeComplate(String result, String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onRenewParcelCodeComplate(result, action);
    }

    /**
     * Restores the session saved by setLoginInfo. It counts only when the account and token are
     * non-empty and the id and level are above zero; otherwise every field is cleared and isLogin
     * stays false. For example, a stored level "0" with a valid token still leaves the user logged
     * out. The password is not stored, so it stays empty after a restore.
     */
    private void getLoginInfo()
    {
        userAccount = BlueboxManagerStorage.getInstance(mContext).getValue("user_account", "");
        userToken = BlueboxManagerStorage.getInstance(mContext).getValue("user_token", "");
        userLevel = Integer.valueOf(BlueboxManagerStorage.getInstance(mContext).getValue("user_level", "0"));
        userAccountID = Long.valueOf(BlueboxManagerStorage.getInstance(mContext).getValue("user_account_id", "0"));
        if (userAccount.length() <= 0 || userToken.length() <= 0||userAccountID<=0||userLevel<=0)
        {
            userAccount = "";
            userPassword = "";
            userToken = "";
            userLevel = 0;
            userAccountID = 0;
            isLogin = false;
        }
        else
        {
            isLogin = true;
        }
    }

    /**
     * Applies a login outcome. A positive id keeps userAccount from the last Login and takes the
     * token, level and id. Zero or below clears every field, password included. Either way the
     * four values are written to storage, onLogin reports the outcome, and only then is RESULT_OK
     * recorded.
     */
    public void setLoginInfo(long nAccountID, String token, int level)
    {
        if (nAccountID>0)
        {
            isLogin = true;
            userToken = token;
            userLevel = level;
            userAccountID = nAccountID;
        }
        else
        {
            userAccount = "";
            userPassword = "";
            userToken = "";
            userLevel = 0;
            userAccountID = 0;
            isLogin = false;
        }
        BlueboxManagerStorage.getInstance(mContext).setValue("user_account", userAccount);
        BlueboxManagerStorage.getInstance(mContext).setValue("user_token", userToken);
        BlueboxManagerStorage.getInstance(mContext).setValue("user_level", String.valueOf(userLevel));
        BlueboxManagerStorage.getInstance(mContext).setValue("user_account_id", String.valueOf(userAccountID));
        mInterface.onLogin(isLogin, userToken, userLevel);
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, "login");
    }

    public int getUserLevel()
    {
        return userLevel;
    }

    public void Logout()
    {
        // Passing -1 takes the clearing branch, so storage ends with an empty account and token,
        // level "0" and id "0". getLoginInfo later reads that as logged out.
        setLoginInfo(-1, "", 0);
    }

    /**
     * Posts the parcel id as a bare number in 'pid' with command code 50002. The raw reply is
     * forwarded through onQueryParcelComplateTime without any check.
     */
    public void QueryParcelComplateTime(final long parcel_id, final String action)
    {
        if ((userLevel != 10) && (userLevel != 5) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String url;
                String szJson;
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = "{ 't' : '" + userToken + "', 'pid' : " + String.valueOf(parcel_id) + " }";
                szJson = BluemythHttpHandler.httpPostToServer(50002, szJson, url, false);
                logicHandle.onQueryParcelComplateTime(szJson, action);
            }
        }).start();
    }

    /**
     * Same body as QueryParcelComplateTime, but uses command code 8048 and is forwarded through
     * onRenewParcelCodeComplate.
     */
    public void RenewParcelCode(final long parcel_id, final String action)
    {
        if ((userLevel != 10) && (userLevel != 5) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String url;
                String szJson;
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = "{ 't' : '" + userToken + "', 'pid' : " + String.valueOf(parcel_id) + " }";
                szJson = BluemythHttpHandler.httpPostToServer(8048, szJson, url, false);
                logicHandle.onRenewParcelCodeComplate(szJson, action);
            }
        }).start();
    }

    /**
     * Only levels 10 and 1 pass. Sends the machine uuid in 'm' and the manager number in 'bmb',
     * both as given, with command code 50022.
     */
    public void UpdateManagerNumber(final String machine_uuid, final String bluemyth_manager_number, final String action)
    {
        if ((userLevel != 10) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String url;
                String szJson;
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = "{ 't' : '" + userToken + "','m' : '" + machine_uuid + "','bmb' : '" + bluemyth_manager_number + "' }";
                szJson = BluemythHttpHandler.httpPostToServer(50022, szJson, url, false);
                logicHandle.onUpdateManagerNumberComplate(szJson, action);
            }
        }).start();
    }

    /**
     * An empty screen_code sends 's' : 0 with 'c' : '0'. Any other code sends 's' : 1 with the
     * code itself, posted with command code 8050. For example, "1234" gives 's' : 1, 'c' : '1234'.
     */
    public void MachineScreenCodeUpdate(final String screen_code, final String machine_uuid, final String action)
    {
        if ((userLevel != 10) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String url;
                String szJson;
                if (screen_code.length() > 0)
                {
                    szJson = "{ 't' : '" + userToken + "','m' : '" + machine_uuid + "', 's' : 1, 'c' : '" + screen_code + "' }";
                }
                else
                {
                    szJson = "{ 't' : '" + userToken + "','m' : '" + machine_uuid + "', 's' : 0, 'c' : '0' }";
                }
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = BluemythHttpHandler.httpPostToServer(8050, szJson, url, false);
                logicHandle.onScreenCodeUpdateComplate(szJson, action);
            }
        }).start();
    }

    /**
     * Only levels 10 and 1 pass. begin_time and end_time are inserted as given in 'b' and 'e',
     * posted with command code 50023.
     */
    public void QueryMachineActiveUser(final String machine_uuid, final String begin_time, final String end_time, final String action)
    {
        if ((userLevel != 10) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String url;
                String szJson;
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = "{ 't' : '" + userToken + "','m' : '" + machine_uuid + "','b' : '" + begin_time + "','e' : '" + end_time + "' }";
                szJson = BluemythHttpHandler.httpPostToServer(50023, szJson, url, false);
                logicHandle.onQueryMachineActiveUserComplate(szJson, action);
            }
        }).start();
    }

    /**
     * Only levels 10 and 1 pass. Sends the machine uuid with command code 50021 and forwards the
     * reply through onScreenCodeGetComplate.
     */
    public void getScreenCodeInfo(final String machine_uuid, final String action)
    {
        if ((userLevel != 10) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String url;
                String szJson;
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = "{ 't' : '" + userToken + "','m' : '" + machine_uuid + "' }";
                szJson = BluemythHttpHandler.httpPostToServer(50021, szJson, url, true);
                logicHandle.onScreenCodeGetComplate(szJson, action);
            }
        }).start();
    }

    /**
     * Levels 10, 1 and 5 pass. The parcel id goes in 'id' as quoted text, unlike the bare 'pid'
     * number used by other parcel requests. The number is sent as given with command code 50025.
     */
    public void ChangeParcelNotifyPhoneNumber(final long parcel_id, final String number, final String action)
    {
        if ((userLevel != 10) && (userLevel != 1) && (userLevel != 5))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String url;
                String szJson;
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = "{ 't' : '" + userToken + "','id' : '" + String.valueOf(parcel_id) + "','n' : '" + number + "' }";
                szJson = BluemythHttpHandler.httpPostToServer(50025, szJson, url, false);
                logicHandle.onChangeParcelNotifyNumberComplate(szJson, action);
            }
        }).start();
    }

    /**
     * Notice requests admit levels 10, 1 and 6, not the 5 used by parcel queries, so level 5 is
     * refused here. The content is escaped with JSONObject.quote, and the id is a bare number,
     * posted with command code 50027.
     */
    public void UpdateMachineNotice(final long notice_id, final String notice_content, final String action)
    {
        if ((userLevel != 10) && (userLevel != 1) && (userLevel != 6))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String url;
                String szJson;
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = "{ 't' : '" + userToken + "','id' : " + String.valueOf(notice_id) + ",'c' : " + JSONObject.quote(notice_content) + " }";
                szJson = BluemythHttpHandler.httpPostToServer(50027, szJson, url, false);
                logicHandle.onUpdateMachineNoticeComplate(szJson, action);
            }
        }).start();
    }

    /**
     * Uses the same level rule as the other notice requests. Posts the token and machine uuid with
     * command code 50024 and forwards the reply through onGetMachineNoticesComplate.
     */
    public void GetMachineNotices(final String machine_uuid, final String action)
    {
        if ((userLevel != 10) && (userLevel != 1) && (userLevel != 6))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //  50024,{ 't' : 'token','m' : 'xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx' }
                String url;
                String szJson;
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = "{ 't' : '" + userToken + "','m' : '" + machine_uuid + "' }";
                szJson = BluemythHttpHandler.httpPostToServer(50024, szJson, url, true);
                logicHandle.onGetMachineNoticesComplate(szJson, action);
            }
        }).start();
    }

    /**
     * Uses the same level rule and body as GetMachineNotices, but command code 50026, and forwards
     * through onCreateMachineNoticeComplate.
     */
    public void CreateMachineNotice(final String machine_uuid, final String action)
    {
        if ((userLevel != 10) && (userLevel != 1) && (userLevel != 6))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //  50026,{ 't' : 'token','m' : 'xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx' }
                String url;
                String szJson;
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = "{ 't' : '" + userToken + "','m' : '" + machine_uuid + "' }";
                szJson = BluemythHttpHandler.httpPostToServer(50026, szJson, url, false);
                logicHandle.onCreateMachineNoticeComplate(szJson, action);
            }
        }).start();
    }

    public void onIsLogin(String result, String action)
    {
        setLastErrorCode(BlueboxManagerLogic.RESULT_OK, action);
        mInterface.onIsLogin(result, action);
    }

    /**
     * Only levels 10 and 1 pass. agingTime is sent as a bare number in 'ag' with command code
     * 50039, and the reply is forwarded through onUpdateMachineStorageTimeComplate.
     */
    public void updateMachineStorageTime(String uuid, int agingTime, String action)
    {
        if ((userLevel != 10) && (userLevel != 1))
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_PERMISSION_LEVEL_LOW, action);
            return;
        }

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //  50039,{ 't' : 'token','m' : 'xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx','ag' : storage time }
                String url;
                String szJson;
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = "{ 't' : '" + userToken + "','m' : '" + uuid + "','ag' :" + String.valueOf(agingTime) + " }";
                szJson = BluemythHttpHandler.httpPostToServer(50039, szJson, url, false);
                logicHandle.onUpdateMachineStorageTimeComplate(szJson, action);
            }
        }).start();
    }

    /**
     * Checks only the local flag first. When not logged in, ERROR_USER_NOT_LOGIN goes to onError
     * and onIsLogin is not called. Otherwise the token alone is posted with command code 50049,
     * and the server's reply reaches the caller through onIsLogin.
     */
    public void isLogin(String action)
    {
        if (isLogin == false)
        {
            setLastErrorCode(BlueboxManagerLogic.ERROR_USER_NOT_LOGIN, action);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //  {        "t" : "token" }
                String url;
                String szJson;
                url = CommonFunctions.getBlueboxRootServerUrl(isDebug);
                szJson = "{ 't' : '" + userToken + "' }";
                szJson = BluemythHttpHandler.httpPostToServer(50049, szJson, url, false);
                logicHandle.onIsLogin(szJson, action);
            }
        }).start();
    }
}
