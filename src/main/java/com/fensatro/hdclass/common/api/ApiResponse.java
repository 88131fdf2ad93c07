package com.fensatro.hdclass.common.api;

/**
 * The reply of the cloud service as the screens see it; BaseResponse is the one implementation.
 */
public interface ApiResponse {

    boolean isSuccess();

    ApiException getException();

    ApiException getApiException();
}
