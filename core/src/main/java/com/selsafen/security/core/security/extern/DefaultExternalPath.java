/*
 * Supplies a fixed array of five auth endpoint paths through the ExternalPath contract.
 */
package com.selsafen.security.core.security.extern;

/**
 * 默认不需要进行续约（或刷新Token）的请求路径
 */
public class DefaultExternalPath implements ExternalPath{

    /**
     * Each call returns this same array, so a caller that changes an element changes it for every
     * later caller.
     */
    private String [] EXTERNAL_PATH = { "/auth/getUserRelateData", "/auth/refreshUserToken", "/auth/userAuthorize",
            "/auth/getUserAcl", "/auth/getUserAclBySubsystemName" };

    @Override
    public String[] extern() {
        return EXTERNAL_PATH;
    }
}
