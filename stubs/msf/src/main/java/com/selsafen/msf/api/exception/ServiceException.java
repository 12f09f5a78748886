package com.selsafen.msf.api.exception;

import com.selsafen.msf.api.util.Constant;

/**
 * Stand-in for the msf library's ServiceException: an unchecked exception that carries an error
 * code beside its message.
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = -3296428871362478592L;

    private final String code;

    public ServiceException(Constant constant) {
        this(constant.getCode(), constant.getValue());
    }

    public ServiceException(Constant constant, Throwable cause) {
        this(constant.getCode(), constant.getValue(), cause);
    }

    public ServiceException(Constant constant, String message) {
        this(constant.getCode(), message);
    }

    public ServiceException(String code, String message) {
        super(message);
        this.code = code;
    }

    public ServiceException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
