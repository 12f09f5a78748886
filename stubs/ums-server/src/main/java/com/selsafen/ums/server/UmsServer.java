package com.selsafen.ums.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selsafen.ums.common.constant.TokenInfoTypeEnum;
import com.selsafen.ums.common.constant.UmsCommonEnum;
import com.selsafen.ums.common.token.TokenHelper;
import com.selsafen.ums.common.token.TokenInfo;
import com.selsafen.ums.modules.auth.dto.LoginReqDTO;
import com.selsafen.ums.modules.auth.dto.LoginRespDTO;
import com.selsafen.ums.modules.auth.dto.SimpleAppDTO;
import com.selsafen.ums.modules.auth.dto.SimpleBisFunctionDTO;
import com.selsafen.ums.modules.auth.dto.SimpleRoleDTO;
import com.selsafen.ums.modules.auth.dto.SubSystemAuthReqDTO;
import com.selsafen.ums.modules.auth.dto.SubSystemPermissionDTO;
import com.selsafen.ums.modules.auth.dto.UserAuthorizationDTO;
import com.selsafen.ums.modules.auth.dto.UserRelateDataDTO;
import com.selsafen.ums.modules.auth.facade.AuthFacade;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * Stand-in for the ums user-management server, not a rebuild of it. It answers the AuthFacade
 * calls from the users, apps, ACL entries and subsystem in ums-data.json, signs user tokens (type
 * "0") and subsystem tokens (type "1") with RS256, refuses a wrong password, a wrong secret or a
 * bad token with an HTTP error, and logs for each call the user and the subsystem that it read
 * from the two token headers.
 */
@SpringBootApplication
@RestController
public class UmsServer implements AuthFacade {

    private static final Logger log = LoggerFactory.getLogger(UmsServer.class);

    private static final String USER_TOKEN_TYPE = "0";

    private final Data data = Data.load();

    @Autowired
    private HttpServletRequest request;

    public static void main(String[] args) {
        start(args);
    }

    /**
     * Listens on 8081 unless --server.port says otherwise. It reads no application.yml and leaves
     * out the security and Netflix configuration that an application's classpath brings, so it can
     * run in one JVM beside the application (Netflix's configuration is global to the JVM).
     */
    public static ConfigurableApplicationContext start(String... args) {
        return new SpringApplicationBuilder(UmsServer.class).properties("spring.config.name=ums-server", "server.port=8081",
                "spring.autoconfigure.exclude=org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration,"
                        + "org.springframework.boot.autoconfigure.security.servlet.UserDetailsServiceAutoConfiguration,"
                        + "org.springframework.cloud.netflix.archaius.ArchaiusAutoConfiguration").run(args);
    }

    @Override
    public LoginRespDTO login(LoginReqDTO loginReqDTO) {
        caller("login");
        return loginResp(find(user -> user.username.equals(loginReqDTO.getUsername())
                && user.password.equals(loginReqDTO.getPassword()), "wrong username or password"));
    }

    @Override
    public LoginRespDTO refreshUserToken() {
        return loginResp(user(caller("refreshUserToken")));
    }

    @Override
    public UserAuthorizationDTO userAuthorize() {
        User user = user(caller("userAuthorize"));
        UserAuthorizationDTO userAuthorization = new UserAuthorizationDTO();
        userAuthorization.setApps(apps(user));
        userAuthorization.setRoles(roles(user));
        return userAuthorization;
    }

    @Override
    public SubSystemPermissionDTO getSubSystemPermissions(String sid) {
        caller("getSubSystemPermissions");
        if (!data.subsystem.sid.equals(sid)) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "unknown subsystem " + sid);
        }
        SubSystemPermissionDTO permission = new SubSystemPermissionDTO();
        permission.setRelateApps(data.apps);
        return permission;
    }

    @Override
    public String subsystemAuthorize(SubSystemAuthReqDTO subSystemAuthReqDTO) {
        caller("subsystemAuthorize");
        if (!data.subsystem.sid.equals(subSystemAuthReqDTO.getSid())
                || !data.subsystem.secret.equals(subSystemAuthReqDTO.getSecret())) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, "wrong subsystem id or secret");
        }
        return sign(data.subsystem.sid, data.subsystem.sid, TokenInfoTypeEnum.SUBSYSTEM.getCode());
    }

    @Override
    public Map<String, List<String>> getUserAcl(String uid) {
        caller("getUserAcl");
        return Collections.singletonMap(data.subsystem.sid, find(user -> user.uid.equals(uid), "unknown user " + uid).acl);
    }

    @Override
    public UserRelateDataDTO getUserRelateData() {
        User user = user(caller("getUserRelateData"));
        UserRelateDataDTO relateData = new UserRelateDataDTO();
        relateData.setUid(user.uid);
        relateData.setUsername(user.username);
        relateData.setRoles(roles(user));
        return relateData;
    }

    /**
     * Reads and logs both token headers; a header that holds a bad token is refused.
     *
     * @return the user token's info, null when there is none
     */
    private TokenInfo caller(String call) {
        TokenInfo user = resolve(UmsCommonEnum.TOKEN_HEADER.getValue());
        TokenInfo subsystem = resolve(UmsCommonEnum.FEIGN_TOKEN_HEAD.getValue());
        log.info("{}: user={} subsystem={}", call, user == null ? "-" : user.getUsername(),
                subsystem == null ? "-" : subsystem.getUsername());
        return user;
    }

    private TokenInfo resolve(String header) {
        String token = request.getHeader(header);
        if (StringUtils.isEmpty(token)) {
            return null;
        }
        try {
            return TokenHelper.resolveUserToken(token, data.publicKey);
        } catch (RuntimeException e) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, "bad token in " + header + ": " + e.getMessage());
        }
    }

    private User user(TokenInfo tokenInfo) {
        if (tokenInfo == null || !USER_TOKEN_TYPE.equals(tokenInfo.getType())) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, "a user token is required");
        }
        return find(user -> user.uid.equals(tokenInfo.getUid()), "unknown user " + tokenInfo.getUid());
    }

    private User find(Predicate<User> predicate, String refusal) {
        return data.users.stream().filter(predicate).findFirst()
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.UNAUTHORIZED, refusal));
    }

    private LoginRespDTO loginResp(User user) {
        LoginRespDTO loginResp = new LoginRespDTO();
        loginResp.setToken(sign(user.uid, user.username, USER_TOKEN_TYPE));
        loginResp.setApps(apps(user));
        loginResp.setRoles(roles(user));
        return loginResp;
    }

    /**
     * The apps in which the user holds business functions, with those functions only.
     */
    private List<SimpleAppDTO> apps(User user) {
        List<SimpleAppDTO> apps = new ArrayList<>();
        for (SimpleAppDTO app : data.apps) {
            List<SimpleBisFunctionDTO> held = app.getBisFunctions().stream()
                    .filter(bisFunction -> user.bisFunctions.contains(bisFunction.getId())).collect(Collectors.toList());
            if (!held.isEmpty()) {
                SimpleAppDTO userApp = new SimpleAppDTO();
                userApp.setId(app.getId());
                userApp.setName(app.getName());
                userApp.setCode(app.getCode());
                userApp.setBisFunctions(held);
                apps.add(userApp);
            }
        }
        return apps;
    }

    private List<SimpleRoleDTO> roles(User user) {
        return user.roles.stream().map(code -> {
            SimpleRoleDTO role = new SimpleRoleDTO();
            role.setCode(code);
            return role;
        }).collect(Collectors.toList());
    }

    private String sign(String uid, String username, String type) {
        long now = System.currentTimeMillis() / 1000L;
        return Jwts.builder().setSubject(uid).claim("username", username).claim("type", type)
                .claim("lastRefreshTime", now).setExpiration(new Date((now + data.tokenSeconds) * 1000L))
                .signWith(data.privateKey(), SignatureAlgorithm.RS256).compact();
    }

    /**
     * The contents of ums-data.json.
     */
    static class Data {
        public String privateKey;
        public String publicKey;
        public long tokenSeconds;
        public Subsystem subsystem;
        public List<SimpleAppDTO> apps;
        public List<User> users;

        static Data load() {
            try (InputStream in = UmsServer.class.getResourceAsStream("/ums-data.json")) {
                return new ObjectMapper().readValue(in, Data.class);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read ums-data.json", e);
            }
        }

        PrivateKey privateKey() {
            try {
                return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("privateKey is not a base64 PKCS#8 RSA key", e);
            }
        }
    }

    static class Subsystem {
        public String sid;
        public String secret;
    }

    static class User {
        public String uid;
        public String username;
        public String password;
        public List<String> roles;
        public List<Long> bisFunctions;
        public List<String> acl;
    }
}
