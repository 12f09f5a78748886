package com.selsafen.ums.modules.auth.dto;

import java.io.Serializable;

/**
 * Stand-in for the ums auth API's SimpleSysFunctionDTO: a system function: one request, by uri pattern and HTTP method.
 */
public class SimpleSysFunctionDTO implements Serializable {

    private static final long serialVersionUID = -892723338049442008L;

    private Long id;
    private String uri;
    private String httpMethod;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }
}
