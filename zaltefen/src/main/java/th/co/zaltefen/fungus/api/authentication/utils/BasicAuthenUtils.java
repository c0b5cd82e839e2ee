/*
 * Copies seven login fields between a LoginSession and an AppAuthenResponse in both directions.
 * Each method reads every getter of its argument and passes the values to the other type's
 * constructor.
 */
package th.co.zaltefen.fungus.api.authentication.utils;

import th.co.zaltefen.fungus.api.authentication.parameters.AppAuthenResponse;
import th.co.zaltefen.fungus.data.LoginSession;

public class BasicAuthenUtils {

    /**
     * A null session throws NullPointerException at the first getter. The arguments go in the
     * order (accessToken, idValue, idType, privateId, expireIn, newPrivateIdFlag, credential),
     * which must follow the constructor's parameter order, because swapping two String arguments
     * would still compile.
     */
    public static AppAuthenResponse getAppAuthenResponseFromLoginSession (LoginSession loginSesssion) {

        String accessToken  = loginSesssion.getAccessToken();
        String idValue      = loginSesssion.getIdValue();
        String idType       = loginSesssion.getIdType();
        String privateId    = loginSesssion.getPrivateId();
        int expireIn        = loginSesssion.getExpireIn();
        String credential   = loginSesssion.getCredential();
        boolean newPrivateIdFlag    = loginSesssion.newPrivateIdFlag();

        return new AppAuthenResponse (accessToken, idValue, idType, privateId, expireIn, newPrivateIdFlag, credential);
    }

    /**
     * Mirrors the method above with the same argument order. A null response throws
     * NullPointerException.
     */
    public static LoginSession getLoginSessionFormAppAuthenResponse (AppAuthenResponse appAuthenResponse) {

        String accessToken  = appAuthenResponse.getAccessToken();
        String idValue      = appAuthenResponse.getIdValue();
        String idType       = appAuthenResponse.getIdType();
        String privateId    = appAuthenResponse.getPrivateId();
        int expireIn        = appAuthenResponse.getExpireIn();
        String credential   = appAuthenResponse.getCredential();
        boolean newPrivateIdFlag    = appAuthenResponse.newPrivateIdFlag();

        return new LoginSession (accessToken, idValue, idType, privateId, expireIn, newPrivateIdFlag, credential);
    }

}
