package com.selsafen.ums.common.token;

import com.selsafen.msf.api.exception.ServiceException;
import com.selsafen.ums.common.errcode.AuthErrCodeEnum;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Stand-in for the ums library's TokenHelper: verifies a token that ums signed with RS256 and
 * reads its claims (subject is the uid; username, type and lastRefreshTime are claims).
 */
public abstract class TokenHelper {

    /**
     * @param token  the signed token
     * @param pubKey the base64 X.509 public key of ums
     * @throws ServiceException TOKEN_EXPIRED for an expired token; any other fault is jjwt's own exception
     */
    public static TokenInfo resolveUserToken(String token, String pubKey) {
        Claims claims;
        try {
            claims = Jwts.parserBuilder().setSigningKey(publicKey(pubKey)).build().parseClaimsJws(token).getBody();
        } catch (ExpiredJwtException e) {
            throw new ServiceException(AuthErrCodeEnum.TOKEN_EXPIRED, e);
        }
        TokenInfo tokenInfo = new TokenInfo();
        tokenInfo.setUid(claims.getSubject());
        tokenInfo.setUsername(claims.get("username", String.class));
        tokenInfo.setType(claims.get("type", String.class));
        tokenInfo.setLastRefreshTime(claims.get("lastRefreshTime", Long.class));
        return tokenInfo;
    }

    private static PublicKey publicKey(String pubKey) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pubKey)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("ums public key is not a base64 X.509 RSA key", e);
        }
    }
}
