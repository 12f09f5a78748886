package com.selsafen.ums.modules.auth.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the ums auth API's SimpleAppDTO: an app with its business functions.
 */
public class SimpleAppDTO implements Serializable {

    private static final long serialVersionUID = 5475270654777870840L;

    private Long id;
    private String name;
    private String code;
    private List<SimpleBisFunctionDTO> bisFunctions;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<SimpleBisFunctionDTO> getBisFunctions() {
        return bisFunctions;
    }

    public void setBisFunctions(List<SimpleBisFunctionDTO> bisFunctions) {
        this.bisFunctions = bisFunctions;
    }
}
