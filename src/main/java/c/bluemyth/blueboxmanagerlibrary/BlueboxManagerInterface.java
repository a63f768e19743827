/*
 * Listener through which the manager logic hands back every answer, one method per kind of
 * request. Each result after login is text holding JSON, an array for lists or an object for one
 * item, as the tests show. Errors come separately through onError, with the same action as the
 * request that failed.
 */
package c.bluemyth.blueboxmanagerlibrary;

/**
 * Answers of BlueboxManagerLogic. The String argument after a result is the action (the caller's
 * callback id) that asked for it; onLogin and onChangeUserPwd carry none.
 */
public interface BlueboxManagerInterface
{
    /**
     * Gets true, the token and the level when the reply names an account. A refused or unreadable
     * login arrives as false, an empty token and level 0.
     */
    void onLogin(boolean isAuth, String mToken, int mUserLevel);

    void onChangeUserPwd(int statusCode);

    /**
     * typeID is a negative code. The parser tests expect -10003 for a reply that isn't a JSON
     * array, and -10002 for details of a parcel the logic doesn't hold.
     */
    void onError(int typeID, String action);

    void onIsLogin(String result, String action);

    void onMachinesLoadComplate(String result, String action);

    void onParcelSummaryLoadComplate(String result, String action);

    void onParcelListLoadComplate(String result, String action);

    /**
     * For an unknown parcel the tests see onError and then this method with an empty result, so a
     * listener gets both calls.
     */
    void onParcel(String result, String action);

    void onDaysParcelLoadComplate(String result, String action);

    void onQueryParcelComplateTime(String result, String action);

    void onRenewParcelCodeComplate(String result, String action);

    void onQueryCubeUseSummary(String result, String action);

    void onQueryParcelCarrierStats(String result, String action);

    void onQueryParcelSizeStats(String result, String action);

    void onScreenCodeComplate(String result, String action);

    void onScreenCodeGetComplate(String result, String action);

    void onUpdateManagerNumberComplate(String result, String action);

    void onChangeParcelNotifyNumberComplate(String result, String action);

    void onQueryMachineActiveUserComplate(String result, String action);

    void onUpdateMachineStorageTimeComplate(String result, String action);

    void onGetMachineNoticesComplate(String result, String action);

    void onCreateMachineNoticeComplate(String result, String action);

    void onUpdateMachineNoticeComplate(String result, String action);
}
