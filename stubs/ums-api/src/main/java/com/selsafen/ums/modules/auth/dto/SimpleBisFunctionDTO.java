package com.selsafen.ums.modules.auth.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the ums auth API's SimpleBisFunctionDTO: a business function with the system functions (requests) it grants.
 */
public class SimpleBisFunctionDTO implements Serializable {

    private static final long serialVersionUID = 4780268584103075220L;

    private Long id;
    private List<SimpleSysFunctionDTO> sysFunctions;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<SimpleSysFunctionDTO> getSysFunctions() {
        return sysFunctions;
    }

    public void setSysFunctions(List<SimpleSysFunctionDTO> sysFunctions) {
        this.sysFunctions = sysFunctions;
    }
}
