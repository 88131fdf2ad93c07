package com.fensatro.hdclass.common.api;

/**
 * A reply of the cloud service that did not succeed, with the reply itself.
 */
public class ApiException extends Exception {

    public final BaseResponse response;

    public ApiException(BaseResponse response) {
        super(response.msg);
        this.response = response;
    }
}
