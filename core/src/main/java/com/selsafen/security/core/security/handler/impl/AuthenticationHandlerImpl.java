/*
 * Reads the caller's app, store, tenant and store type from the current HTTP request and stores
 * them in the auth context, then after authentication looks up the user's current app and stores
 * its code. Each value is read from a header first and falls back to a request parameter of the
 * same name. Numeric values become Long, or null when absent or the literal "undefined". The
 * request comes from Spring's thread-bound request attributes, so prepare must run on a thread
 * serving a web request.
 */
package com.selsafen.security.core.security.handler.impl;

import com.selsafen.msf.api.exception.ServiceException;
import com.selsafen.security.core.entity.UserAuthorizedApp;
import com.selsafen.security.core.entity.UserTenantStore;
import com.selsafen.security.core.repository.AuthRepository;
import com.selsafen.security.core.security.handler.AuthenticationHandler;
import com.selsafen.security.core.util.context.AuthContextHolder;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class AuthenticationHandlerImpl implements AuthenticationHandler {

    @Autowired
    private AuthRepository authRepository;

    @Override
    public void prepare() {
        this.processUserCurrentTenantStore();
    }


    private void processUserCurrentTenantStore(){
        UserTenantStore store = new UserTenantStore();

        // The app id is kept in a local because it is written twice: into the store and as the
        // context's user app id.
        Long appId = getRequestParamLongVal(UserTenantStore.APP_ID_KEY);
        store.setAppId(appId);
        store.setStoreId(getRequestParamLongVal(UserTenantStore.STORE_ID_KEY));
        store.setTenantId(getRequestParamLongVal(UserTenantStore.TENANT_ID_KEY));
        store.setStoreType(getParam(UserTenantStore.STORE_TYPE_KEY));

        AuthContextHolder.getContext().setUserTenantStore(store);
        AuthContextHolder.getContext().setUserAppId(appId);
    }

    @Override
    public void postProcess(){

        UserAuthorizedApp app = authRepository.getUserCurrentApp();
        // With no current app, the app code in the context is left unchanged.
        if(app!=null){
            String appCode = app.getCode();
            AuthContextHolder.getContext().setUserAppCode(appCode);
        }

    }

    private Long getRequestParamLongVal(String key) throws ServiceException {
        String id = getParam(key);
        // The text "undefined", in any case, counts as unset and returns null instead of reaching
        // Long.valueOf.
        if ("undefined".equalsIgnoreCase(id)){
            return null;
        }
        // A non-empty, non-numeric value makes Long.valueOf throw NumberFormatException; "42"
        // gives 42L.
        return StringUtils.isEmpty(id)?null:Long.valueOf(id);
    }

    private String getParam(String name) {
        HttpServletRequest request = this.getRequest();
        String value = request.getHeader(name);
        // A non-empty header wins: header "7" with parameter "9" gives "7". An empty header falls
        // back to the parameter, which may be null.
        return !StringUtils.isEmpty(value)?value:request.getParameter(name);
    }

    private HttpServletRequest getRequest() {
        return ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
    }



}
