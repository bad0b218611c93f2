/*
 * Singleton factory that hands out the OAP communication helpers. The single instance is created
 * eagerly when the class loads, and the private constructor stops other code from building
 * another. Callers reach every helper through getInstance().
 */
package com.nd.android.u.cloud.business;

import com.nd.android.u.cloud.com.OapOrganizationCom;
import com.nd.android.u.cloud.com.OapPassportCom;
import com.nd.android.u.cloud.com.base.OapSendSupportCom;
import com.nd.android.u.contact.com.OapFriendGroupCom;
import com.nd.android.u.contact.com.OapUserCom;

/**
 * Oap Com 工厂
 */
public class OapComFactory {
    private static OapComFactory instance = new OapComFactory();
    private OapComFactory() {
    }
    
    public static OapComFactory getInstance() {
        return instance;
    }
    
    /**
     * Each getter builds a fresh object on every call, so callers never share a helper instance
     * through this factory.
     */
    public OapOrganizationCom getOapOrganizationCom() {
        return new OapOrganizationCom();
    }

    public OapPassportCom getOapPassportCom() {
        return new OapPassportCom();
    }

    public OapSendSupportCom getOapSendCom() {
        return new OapSendSupportCom();
    }

    public OapUserCom getOapUserCom() {
        return new OapUserCom();
    }

    public OapFriendGroupCom getOapFriendGroupcom() {
        return new OapFriendGroupCom();
    }
}
