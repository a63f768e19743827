/*
 * Bridges calls from JavaScript in a Cordova app to one shared BlueboxManagerLogic, and sends that
 * manager's asynchronous answers back as plugin results. execute matches the action string and
 * records the CallbackContext. It then sends a NO_RESULT placeholder with keep-callback set, so
 * the JavaScript callback stays open. Next it reads the arguments from the JSONArray by position
 * and calls the manager, passing the context's callback id for most actions. The manager answers
 * later through one of the on... methods, which build a PluginResult and route it back. The static
 * manager and listener fields are shared by every instance of this plugin, so getInstance decides
 * which instance the replies reach.
 */
package zalroRio;

import android.content.Context;

import c.bluemyth.blueboxmanagerlibrary.BlueboxManagerInterface;
import c.bluemyth.blueboxmanagerlibrary.modules.BlueboxManagerLogic;

import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin that forwards JS actions to one static BlueboxManagerLogic and gets the results
 * back through BlueboxManagerInterface. Results return by two routes. Most replies carry a
 * callback id and are matched against callbackList. onLogin and onChangeUserPwd carry no id and go
 * to the single callbackContext field, so only the login, logout or password request that last set
 * that field receives the answer.
 */
public class ManagerLib extends CordovaPlugin implements BlueboxManagerInterface
{
    //回呼物件
    private CallbackContext callbackContext = null;
    //回呼log
    private CopyOnWriteArrayList<CallbackContext> callbackList = new CopyOnWriteArrayList<CallbackContext>();
    //回呼判斷式
    private boolean isCallbackContext(CallbackContext callbackContext, String mCallbackId)
    {
        // String.compareTo returns 0 only when both strings have the same characters, so this is a
        // content comparison like equals. A null mCallbackId makes compareTo throw
        // NullPointerException, and that escapes from whichever reply method is looping.
        return callbackContext.getCallbackId().compareTo(mCallbackId) == 0;
    }
    //manager物件
    private static BlueboxManagerLogic blueboxManager;
    /**
     * Static, like the manager, and compared by reference in getInstance. It holds the instance
     * that built the current manager, so a different instance asking for the manager triggers a
     * rebuild.
     */
    private static ManagerLib blueboxManagerListener;
    //manager實體化
    private BlueboxManagerLogic getInstance(Context context, boolean checkWork)
    {
        // The manager is static and answers the plugin instance that made it. A new instance, as
        // after the activity is recreated, makes a new manager, which reads the saved login back.
        // Later calls from the same instance return the existing manager and ignore the arguments.
        if(blueboxManager == null || blueboxManagerListener != this)
        {
            // The manager is given this object as its BlueboxManagerInterface, so every on...
            // reply method below runs on the instance that built it. A manager built by an earlier
            // instance keeps answering that old instance.
            blueboxManager = new BlueboxManagerLogic(context, this, checkWork);
            // Assigned only after the constructor returns. If construction throws, both static
            // fields keep their old values and the next call simply tries again.
            blueboxManagerListener = this;
        }
        // Once built, every execute branch on the same instance shares this one manager object.
        return blueboxManager;
    }
    /**ManagerInterface**/
    public void onLogin(boolean isAuth, String mToken, int mUserLevel)
    {
        // Filled by whichever branch runs; the two branches differ in status and text, and neither
        // uses the other's data.
        PluginResult result = null;
        // isAuth alone picks the outcome: OK with a readable text, or ERROR with a fixed message.
        // The token and user level are dropped when isAuth is false.
        if(isAuth)
        {
            // Only the success branch builds this text, so it always shows "isAuth:true".
            String res = "isAuth:" + isAuth + "\ntoken:" + mToken + "\nUserLevel:" + mUserLevel;
            // Example: isAuth true, token "abc" and level 2 give the three-line text isAuth:true,
            // token:abc and UserLevel:2, separated by \n characters.
            result = new PluginResult(PluginResult.Status.OK, res);
        }
        else
        {
            // The failure text is fixed, so JavaScript cannot tell a wrong password from any other
            // reason the manager passed false.
            result = new PluginResult(PluginResult.Status.ERROR, "username and password don't match");
        }
        
        // Both branches above assign result, so this test always passes.
        if(null != result)
        {
            // Keep-callback stays on even for the final login answer, so the JavaScript callback
            // is not released after it.
            result.setKeepCallback(true);
            // When no request is waiting, because none was made or the last one was already
            // answered, the result is built and then discarded.
            if(null != callbackContext)
            {
                callbackContext.sendPluginResult(result);
                // Cleared so that a second onLogin with no new request behind it is dropped,
                // instead of reaching a context that was already answered.
                callbackContext = null;
            }
        }
    }

    /**
     * Routes a reply by callback id, like most methods here. It builds an OK result carrying the
     * manager's message text unchanged, keeps the callback open, and sends it to the first context
     * in callbackList whose id matches mCallbackId.
     */
    public void onMachinesLoadComplate(String message, String mCallbackId)
    {
        PluginResult result = null;
        
        // The message string is passed through as is; nothing here parses it or wraps it in JSON.
        result = new PluginResult(PluginResult.Status.OK, message);
        
        // The constructor call just above always yields an object, so this branch always runs.
        if(null != result)
        {
            // With keep-callback on, Cordova leaves the JavaScript callback registered, so later
            // replies carrying the same id can still reach it.
            result.setKeepCallback(true);
            // Iterating a CopyOnWriteArrayList walks a snapshot. Contexts that execute adds on
            // another thread during the loop cannot cause a ConcurrentModificationException, and
            // they are not seen until the next reply.
            for(CallbackContext cc : callbackList)
            {
                // Contexts are only ever added to the list in this class, never removed, so a
                // context whose request has already been answered still matches here.
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    // Only the first match receives the result. If no context has this id, the
                    // loop ends and nothing is sent and nothing is reported.
                    break;
                }
            }
        }
    }

    /**
     * Same id-based routing as onMachinesLoadComplate: OK status, message passed through
     * unchanged, keep-callback on, first matching context only.
     */
    public void onParcelSummaryLoadComplate(String message, String mCallbackId)
    {
        PluginResult result = null;
        
        result = new PluginResult(PluginResult.Status.OK, message);
        
        if(null != result)
        {
            // Keep-callback on, matching the other id-routed success replies except
            // onQueryCubeUseSummary.
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Same id-based pattern again. The message is whatever string the manager supplies for a
     * parcel list page.
     */
    public void onParcelListLoadComplate(String message, String mCallbackId)
    {
        PluginResult result = null;
        
        result = new PluginResult(PluginResult.Status.OK, message);
        
        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                // An id that matches no context, for example one from an earlier plugin instance's
                // list, means the reply is silently lost.
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Id-routed OK reply with the manager's message passed through and keep-callback on.
     */
    public void onQueryParcelComplateTime(String message, String mCallbackId)
    {
        PluginResult result = null;
        
        result = new PluginResult(PluginResult.Status.OK, message);
        
        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Id-routed OK reply, built and delivered exactly as in onMachinesLoadComplate.
     */
    public void onRenewParcelCodeComplate(String message, String mCallbackId)
    {
        PluginResult result = null;
        
        result = new PluginResult(PluginResult.Status.OK, message);
        
        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Id-routed OK reply carrying the manager's message for a single parcel.
     */
    public void onParcel(String message, String mCallbackId)
    {
        PluginResult result = null;
        
        result = new PluginResult(PluginResult.Status.OK, message);
        
        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * The only id-routed reply with ERROR status. It lets the manager fail any request that
     * carried an id, and it reaches the JavaScript error callback of that request.
     */
    public void onError(int typeID, String mCallbackId)
    {
        PluginResult result = null;
        
        // The error text is "Code" followed directly by the number, with no separator; for
        // example, typeID 3 gives "Code3" and typeID -1 gives "Code-1".
        result = new PluginResult(PluginResult.Status.ERROR, "Code" + typeID);
        
        if(null != result)
        {
            // Keep-callback stays on after an error too, so that callback id can still receive a
            // later success reply.
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Like onLogin, this reply carries no id and goes to the callbackContext field, which
     * resetPasswordMethod sets last.
     */
    public void onChangeUserPwd(int statusCode)
    {
        PluginResult result = null;
        
        // This PluginResult constructor takes an int, so JavaScript receives a number rather than
        // a string, even though the status is always OK, whatever the code says.
        result = new PluginResult(PluginResult.Status.OK, statusCode);
        if(null != result)
        {
            // Keep-callback off, unlike onLogin: Cordova releases the JavaScript callback after
            // this answer.
            result.setKeepCallback(false);
            if(null != callbackContext)
            {
                callbackContext.sendPluginResult(result);
                // Cleared so that a repeated onChangeUserPwd without a new request is dropped.
                callbackContext = null;
            }
        }
    }

    /**
     * Id-routed OK reply, but the only one in this class that closes the callback.
     */
    public void onQueryCubeUseSummary(String message, String mCallbackId)
    {
        PluginResult result = null;
        
        result = new PluginResult(PluginResult.Status.OK, message);
        
        if(null != result)
        {
            // With keep-callback off, Cordova releases the JavaScript side after this result. The
            // context itself still stays in callbackList.
            result.setKeepCallback(false);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Id-routed OK reply, built the same way as the other message replies.
     */
    public void onDaysParcelLoadComplate(String message, String mCallbackId)
    {
        PluginResult result = null;
        
        result = new PluginResult(PluginResult.Status.OK, message);
        
        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Id-routed OK reply for carrier statistics; the message is passed through as the manager
     * supplies it.
     */
    public void onQueryParcelCarrierStats(String message, String mCallbackId)
    {
        PluginResult result = null;
        
        result = new PluginResult(PluginResult.Status.OK, message);
        
        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Id-routed OK reply for size statistics, with the same routing and keep-callback behaviour as
     * onQueryParcelCarrierStats.
     */
    public void onQueryParcelSizeStats(String message, String mCallbackId)
    {
        PluginResult result = null;
        
        result = new PluginResult(PluginResult.Status.OK, message);
        
        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Id-routed OK reply; the message goes to the context whose id the manager echoes back.
     */
    public void onScreenCodeComplate(String message, String mCallbackId)
    {
        PluginResult result = null;

        result = new PluginResult(PluginResult.Status.OK, message);

        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Same id-based routing, OK status and keep-callback as the method above.
     */
    public void onScreenCodeGetComplate(String message, String mCallbackId)
    {
        PluginResult result = null;

        result = new PluginResult(PluginResult.Status.OK, message);

        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Id-routed OK reply, keep-callback on.
     */
    public void onUpdateManagerNumberComplate(String message, String mCallbackId)
    {
        PluginResult result = null;

        result = new PluginResult(PluginResult.Status.OK, message);

        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Id-routed OK reply, keep-callback on, first matching context only.
     */
    public void onChangeParcelNotifyNumberComplate(String message, String mCallbackId)
    {
        PluginResult result = null;

        result = new PluginResult(PluginResult.Status.OK, message);

        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Id-routed OK reply carrying the manager's message text unchanged.
     */
    public void onQueryMachineActiveUserComplate(String message, String mCallbackId)
    {
        PluginResult result = null;

        result = new PluginResult(PluginResult.Status.OK, message);

        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Id-routed OK reply; the notices arrive as one string, and nothing here splits them.
     */
    public void onGetMachineNoticesComplate(String message, String mCallbackId)
    {
        PluginResult result = null;

        result = new PluginResult(PluginResult.Status.OK, message);

        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Id-routed OK reply following the same pattern as onGetMachineNoticesComplate.
     */
    public void onCreateMachineNoticeComplate(String message, String mCallbackId)
    {
        PluginResult result = null;

        result = new PluginResult(PluginResult.Status.OK, message);

        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Id-routed OK reply, keep-callback on.
     */
    public void onUpdateMachineNoticeComplate(String message, String mCallbackId)
    {
        PluginResult result = null;

        result = new PluginResult(PluginResult.Status.OK, message);

        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }
    /**
     * Login state comes back as a message matched by callback id, not through the callbackContext
     * field that onLogin uses.
     */
    public void onIsLogin(String message, String mCallbackId){
        PluginResult result = null;
        
        result = new PluginResult(PluginResult.Status.OK, message);

        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }
    }

    /**
     * Id-routed OK reply for the storage-time update, with the same routing as the other message
     * replies.
     */
    public void onUpdateMachineStorageTimeComplate(String message, String mCallbackId){
        PluginResult result = null;

        result = new PluginResult(PluginResult.Status.OK, message);

        if(null != result)
        {
            result.setKeepCallback(true);
            for(CallbackContext cc : callbackList)
            {
                if(isCallbackContext(cc,mCallbackId))
                {
                    cc.sendPluginResult(result);
                    break;
                }
            }
        }

    }
    /**
     * Dispatches on an exact, case-sensitive match of the action string. Each branch reads its
     * arguments by position, so the JavaScript caller must pass them in the order read here. Every
     * branch that recognises its action returns true, and an unrecognised action falls through to
     * false.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        // The manager receives the application context, not the activity, when it is created.
        final Context context = cordova.getActivity().getApplicationContext();

        //登入，執行登入
        if(action.equals("loginMethod"))
        {
            // The else branch below runs only when this reference is null.
            if(null != callbackContext)
            {
                // Login is one of the two actions that set the shared field, because onLogin has
                // no id to match. A newer login, logout or password request overwrites it, and
                // then only that newer request receives the next onLogin.
                this.callbackContext = callbackContext;
                // Also added to the id list, although Login is not passed this id.
                callbackList.add(callbackContext);
                // NO_RESULT with keep-callback tells Cordova to send nothing yet and keep the
                // JavaScript callback waiting for the real answer.
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);

                // Sent before the manager is called, so the placeholder cannot arrive after the
                // real answer on this callback.
                this.callbackContext.sendPluginResult(result);
                // getString throws JSONException when the index is missing. That happens after the
                // placeholder was sent and the field was set, and execute passes the exception on
                // to Cordova.
                String userName = args.getString(0);
                String passWord = args.getString(1);
                // This plugin always passes checkWork as false, and only the getInstance call that
                // makes the manager takes it into account.
                getInstance(context, false).Login(userName, passWord);
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("summaryMethod"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                // The callback id is handed to the manager so that the reply method can find this
                // context again in callbackList.
                getInstance(context, false).QueryParcelsSummary(callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("parcelMethod"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);

                // Positional arguments: building number, status, skip. For example, ["B1", 0, 20]
                // asks for building B1, status 0, skip 20, with the page size fixed below.
                String mBuildingNo = args.getString(0);
                int mStatus = args.getInt(1);
                int mSkip = args.getInt(2);
                // Page size is fixed here, so JavaScript controls only the skip value. Skipping 20
                // with a step of 10 starts at the 21st entry.
                int mStep = 10;
                getInstance(context, false).QueryBuildingParcelList(mBuildingNo, mStatus, mSkip, mStep,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("parcelDetailMethod"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                // getLong on a fractional JSON number truncates it, so 12.9 becomes 12.
                long pid = args.getLong(0);
                getInstance(context, false).QueryParcel(pid,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("parcelCodeRenewMethod"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                long pid = args.getLong(0);
                // Same parcel-id argument as parcelDetailMethod, read the same way.
                getInstance(context, false).RenewParcelCode(pid,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("timeQueryMethod"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                long pid = args.getLong(0);
                // The single argument is the parcel id, read as a long.
                getInstance(context, false).QueryParcelComplateTime(pid,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("signOutMethod"))
        {
            if(null != callbackContext)
            {
                // Logout takes no callback id, so its answer must come through the shared field
                // set next, not through the list.
                callbackList.add(callbackContext);
                this.callbackContext = callbackContext;
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                this.callbackContext.sendPluginResult(result);
                // No arguments are read for logout.
                getInstance(context, false).Logout();
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("queryCubeUseMethod"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);

                // Only the building number is read.
                String buildingNo = args.getString(0);
                getInstance(context, false).QueryCubeUseSummary(buildingNo,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("resetPasswordMethod"))
        {
            // Unlike the other branches, this one checks nothing for null and does not add the
            // context to callbackList. Its arguments are read before the placeholder is sent, so a
            // missing argument throws before the field is touched.
            String oldPassword = args.getString(0);
            String newPassword = args.getString(1);
            // Overwrites any pending login or logout request, whose onLogin answer will then be
            // dropped or land on this context.
            this.callbackContext = callbackContext;
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            // No callback id is passed, so the answer comes back only through onChangeUserPwd and
            // the shared field.
            getInstance(context, false).ChangeUserPwd(oldPassword,newPassword);
            return true;
        }
        else if(action.equals("queryDayCountMethod"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);

                // Arguments: building number, then status as an int; no paging values are sent for
                // this query.
                String mBuildingNo = args.getString(0);
                int mStatus = args.getInt(1);

                getInstance(context, false).QueryDaysParcels(mBuildingNo, mStatus, callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("queryParcelCarrier"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                // Only the building number is read and passed with the callback id.
                String buildingNo = args.getString(0);
                getInstance(context, false).QueryParcelCarrierStats(buildingNo,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("queryParcelSize"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                // Only the building number is read, as for queryParcelCarrier.
                String buildingNo = args.getString(0);
                getInstance(context, false).QueryParcelSizeStats(buildingNo,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("queryParcelByPhone"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                // Arguments: building number, then a phone-number string passed on unchanged.
                String BuildingNo = args.getString(0);
                String PhoneNumber = args.getString(1);
                getInstance(context, false).QueryParcelByPhoneNumbers(BuildingNo, PhoneNumber,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("queryParcelByCarrier"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                // Arguments: building number, then carrier name as a string.
                String BuildingNo = args.getString(0);
                String Carrier = args.getString(1);
                getInstance(context, false).QueryParcelByCarrier(BuildingNo, Carrier,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("queryParcelByDate"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                String BuildingNo = args.getString(0);
                // Both dates are passed on as strings; nothing here parses or orders them.
                String DateStart = args.getString(1);
                String DateEnd = args.getString(2);
                // org.json getBoolean accepts a JSON boolean or the strings "true" and "false"
                // ignoring case, and throws JSONException for anything else.
                boolean taken = args.getBoolean(3);
                getInstance(context, false).QueryParcelByDate(BuildingNo,DateStart,DateEnd,taken,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("queryOpenCode"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                // The device id is the only argument.
                String deviceId = args.getString(0);
                getInstance(context, false).getScreenCodeInfo(deviceId,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("updateOpenCode"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                // Argument order is code first, then device id; swapping them in JavaScript would
                // send each value in the other's place.
                String opencode = args.getString(0);
                String deviceId = args.getString(1);
                getInstance(context, false).MachineScreenCodeUpdate(opencode,deviceId,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("updateManagerNumber"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                // Arguments: machine id, then the new number as a string.
                String machineId = args.getString(0);
                String newNum = args.getString(1);
                getInstance(context, false).UpdateManagerNumber(machineId,newNum,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("queryMachineMethod"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                // The start, how many machines to skip, is read as a long; org.json's getLong also
                // accepts a numeric string. The step is fixed at 10, as in parcelMethod.
                long start = args.getLong(0);
                // The same fixed page size as parcelMethod, so each request covers at most one
                // page of the manager's list.
                int mStep = 10;
                getInstance(context, false).QueryMachines(start, mStep,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("queryMachineUser"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                String buildingNo = args.getString(0);
                String DateStart = args.getString(1);
                String DateEnd = args.getString(2);
                // The building number and both date strings go on unparsed, as in
                // queryParcelByDate.
                getInstance(context, false).QueryMachineActiveUser(buildingNo,DateStart,DateEnd,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        else if(action.equals("changeRecPhoneNum"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                // Arguments: parcel id as a long, then the new phone number as a string.
                long pid = args.getLong(0);
                String num = args.getString(1);
                getInstance(context, false).ChangeParcelNotifyPhoneNumber(pid,num,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }else if(action.equals("getMachineNotification"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                String machineId = args.getString(0);
                // The machine id string is passed with the callback id.
                getInstance(context, false).GetMachineNotices(machineId,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }else if(action.equals("createMachineNotification"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                // The machine id goes on as given, and nothing here parses or checks it.
                String machineId = args.getString(0);
                getInstance(context, false).CreateMachineNotice(machineId,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }else if(action.equals("updateMachineNotification"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                // getInt on a fractional JSON number truncates it, so 4.7 becomes 4.
                int noticeID = args.getInt(0);
                // The notice text is passed through as given.
                String message = args.getString(1);
                getInstance(context, false).UpdateMachineNotice(noticeID,message,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }else if(action.equals("isLogin"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);

                // No arguments; the callback id is the only thing the manager needs to answer
                // through onIsLogin.
                getInstance(context, false).isLogin(callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }else if(action.equals("updateStorageTime"))
        {
            if(null != callbackContext)
            {
                callbackList.add(callbackContext);
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);
                String mId = args.getString(0);
                // The hour count is read as an int; nothing here checks its range.
                int hour = args.getInt(1);
                getInstance(context, false).updateMachineStorageTime(mId,hour,callbackContext.getCallbackId());
                return true;
            }
            else
            {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, "Request Failed");
                result.setKeepCallback(false);
                callbackContext.sendPluginResult(result);
                return true;
            }
        }
        // An unknown action sends nothing on the callback here, and Cordova reports the false
        // return to JavaScript as an invalid action.
        return false;
    }
}
