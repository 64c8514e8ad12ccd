/*
 * Serializable holder for a server response: status code, start time, message and token. A new
 * instance carries code -1, start time 0 and empty strings, so untouched fields are not null.
 */
package com.elvivik.paleochallenge.model;

import java.io.Serializable;

public class ApiResult implements Serializable {
    private int code;
    private Long startedAt;
    private String message, token;

    public ApiResult() {
        code = -1;
        startedAt = 0L;
        message = "";
        token = "";
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setStartedAt(Long startedAt) {
        this.startedAt = startedAt;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
