/*
 * Turns a login response into thread context and cached user rights. handleLoginResp decodes the
 * token with the configured user public key and places the raw token, its decoded info and a
 * Spring Security authentication in the contexts. It then copies the matching response properties
 * into a UserAuthorizationDTO and saves them. Saving builds a map from app id to a cache entry
 * holding the app's name, code and business functions keyed by id, plus a list of role codes, and
 * hands both to the repository. The token refresh path also calls saveContext and
 * saveUserAuthorization on their own.
 */
package com.selsafen.security.core.security.handler.impl;

import com.selsafen.security.core.config.AuthConfig;
import com.selsafen.security.core.entity.UserAuthorizedAppCache;
import com.selsafen.security.core.repository.AuthRepository;
import com.selsafen.security.core.security.handler.LoginHandler;
import com.selsafen.security.core.util.context.AuthContextHolder;
import com.selsafen.ums.common.token.TokenHelper;
import com.selsafen.ums.common.token.TokenInfo;
import com.selsafen.ums.common.token.context.TokenContextHolder;
import com.selsafen.ums.modules.auth.dto.LoginRespDTO;
import com.selsafen.ums.modules.auth.dto.UserAuthorizationDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class LoginHandlerImpl implements LoginHandler {

    @Autowired
    private AuthRepository authRepository;

    @Autowired
    private AuthConfig authConfig;

    @Override
    public void saveUserAuthorization(UserAuthorizationDTO userAuth){

        //保存用户权限
        Map<Long,UserAuthorizedAppCache> userAppMappings = buildUserAppMappings(userAuth);
        authRepository.saveUserAppMappings(userAppMappings);

        //保存用户系统角色
        List<String> roleCodes = buildUserRoleCodes(userAuth);
        authRepository.saveUserRoleCodes(roleCodes);

        //只有一个应用时设为用户当前应用
        if(!CollectionUtils.isEmpty(userAuth.getApps()) && userAuth.getApps().size()==1){
            AuthContextHolder.getContext().setUserAppId(userAuth.getApps().get(0).getId());
        }

    }

    @Override
    public void saveContext(TokenInfo tokenInfo,String token){

        TokenContextHolder.getContext().setToken(token);
        TokenContextHolder.getContext().setTokenInfo(tokenInfo);

        // The raw token string is the principal, with null credentials and an empty authority
        // list. The constructor that takes authorities marks the authentication as authenticated.
        Authentication authentication =new UsernamePasswordAuthenticationToken(token,null,new ArrayList<>(0));
        SecurityContextHolder.getContext().setAuthentication(authentication);
    }

    @Override
    public void  handleLoginResp(LoginRespDTO loginRespDTO){

        String strToken = loginRespDTO.getToken();
        // Decoding runs before anything is stored, so if it throws, neither the context nor the
        // rights are touched.
        TokenInfo tokenInfo = TokenHelper.resolveUserToken(loginRespDTO.getToken(), authConfig.getUserPubSecretKey());
        this.saveContext(tokenInfo,strToken);

        UserAuthorizationDTO userAuth = convertUserAuthorization(loginRespDTO);
        this.saveUserAuthorization(userAuth);

    }

    private UserAuthorizationDTO convertUserAuthorization(LoginRespDTO loginRespDTO) {
        UserAuthorizationDTO userAuthorization = new UserAuthorizationDTO();
        // Spring's BeanUtils copies properties whose names and types match in both classes and
        // skips the rest.
        BeanUtils.copyProperties(loginRespDTO,userAuthorization);
        return userAuthorization;
    }

    private Map<Long,UserAuthorizedAppCache> buildUserAppMappings(UserAuthorizationDTO userAuth) {
        Map<Long,UserAuthorizedAppCache> userAppMappings = new HashMap<>();
        if(!CollectionUtils.isEmpty(userAuth.getApps())){
            userAuth.getApps().forEach(app->{
                // A duplicate app id replaces the earlier entry, so only the last app with that id
                // and its functions remain.
                userAppMappings.put(app.getId(),new UserAuthorizedAppCache(app.getId(),app.getName(),app.getCode()));
                if(!CollectionUtils.isEmpty(app.getBisFunctions())){
                    app.getBisFunctions().forEach(bisFunc->{
                        UserAuthorizedAppCache userApp = userAppMappings.get(app.getId());
                        // The function map is created lazily, so an app without business functions
                        // keeps a null map.
                        if(null == userApp.getBisFunctionMap()){
                            userApp.setBisFunctionMap(new HashMap<>());
                        }
                        // Functions sharing an id overwrite each other, and the last one wins.
                        userApp.getBisFunctionMap().put(bisFunc.getId(),bisFunc);
                    });
                }
            });
        }
        return userAppMappings;
    }

    private List<String> buildUserRoleCodes(UserAuthorizationDTO userAuth){
        if (!CollectionUtils.isEmpty(userAuth.getRoles())){
            List<String> roleCodes =  new ArrayList<>();
            userAuth.getRoles().forEach(role->{
                roleCodes.add(role.getCode());
            });
            return roleCodes;
        }
        // Null or empty roles give an empty list, never null, so the repository always receives a
        // list.
        return new ArrayList<>(0);
    }
}
