package com.selsafen.msf.api.model;

/**
 * Stand-in for the msf library's ErrorResponseModel: a ResponseModel that also carries the stack
 * trace of the fault.
 */
public class ErrorResponseModel<T> extends ResponseModel<T> {

    private String stackTrace;

    public ErrorResponseModel(boolean success) {
        super(success);
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}
