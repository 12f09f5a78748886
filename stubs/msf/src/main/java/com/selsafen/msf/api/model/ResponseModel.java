package com.selsafen.msf.api.model;

/**
 * Stand-in for the msf library's ResponseModel: the JSON envelope of an answer.
 */
public class ResponseModel<T> {

    private boolean success;
    private String code;
    private String message;
    private T data;

    public ResponseModel(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
