/*
 * Static accessors for the current user's decoded token and tenant store. When a value is missing
 * they throw a ServiceException with a not-found code instead of returning null.
 */
package com.selsafen.security.core.util;

import com.selsafen.msf.api.constant.CommonErrorCodeEnum;
import com.selsafen.msf.api.exception.ServiceException;
import com.selsafen.msf.app.util.StringUtilAmos;
import com.selsafen.security.core.entity.UserTenantStore;
import com.selsafen.security.core.util.context.AuthContextHolder;
import com.selsafen.ums.common.token.TokenInfo;
import com.selsafen.ums.common.token.context.TokenContextHolder;

public class AuthUserInfoUtil {
	
    public static TokenInfo getUserInfo() {
		// A missing context and a context without token info raise different messages, so callers
		// can tell the two cases apart.
		if(TokenContextHolder.getContext()==null){
			throw new ServiceException(CommonErrorCodeEnum.ERROR_NOT_FOUND,"未获取到用户上下文信息");
		}
		TokenInfo tokenInfo = TokenContextHolder.getContext().getTokenInfo();
		if(tokenInfo==null){
			throw new ServiceException(CommonErrorCodeEnum.ERROR_NOT_FOUND,"未获取到用户信息");
		}
		return tokenInfo; 
	}
    
	public static String getUserInfoId() {
		return getUserInfo().getUid();
	}

	public static String getUserInfUserName() {
		return getUserInfo().getUsername();
	}

	public static UserTenantStore getAuthUserInfo() {
		UserTenantStore userTenantStore =  AuthContextHolder.getContext().getUserTenantStore();
		if(userTenantStore==null){
			throw new ServiceException(CommonErrorCodeEnum.ERROR_NOT_FOUND,"未获取到商户信息");
		}
		return userTenantStore;
	}

	public static String getAuthStoreInfoID(){
		UserTenantStore userTenantStore = getAuthUserInfo();

		// Passes the app id and store id, as text, to strLeftAddFiveZero and appends the store
		// type. String.valueOf turns a null id into the text "null", and a null store type appends
		// "null" as well.
		return StringUtilAmos.strLeftAddFiveZero(new String[]{String.valueOf(userTenantStore.getAppId()), String.valueOf(userTenantStore.getStoreId())}) + userTenantStore.getStoreType();
	}

}
