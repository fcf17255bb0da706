package com.synemex.items.response;

/**
 * Plain reply of most calls. statusCode and message are the server's own result, which may differ
 * from the HTTP code.
 */
public class BaseResponseDto {

    private int statusCode;
    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
