/*
 * Checks how BaseResponse reads its result and msg fields, both through Gson binding and through
 * parse(), and how a failed response becomes an ApiException.
 */
package com.fensatro.hdclass.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;

public class BaseResponseTest {

    @Test
    public void resultTellsSuccessFailureAndExpiredToken() {
        // With Gson binding, a result given as the string "1" still reads as success, and an empty
        // msg counts as no message.
        BaseResponse ok = new Gson().fromJson("{\"result\":\"1\",\"msg\":\"\"}", BaseResponse.class);
        assertTrue(ok.isSuccess());
        assertFalse(ok.hasMsg());

        BaseResponse expired = new BaseResponse();
        expired.parse(new JsonParser().parse("{\"result\":2,\"msg\":\"token expired\"}"));
        assertFalse(expired.isSuccess());
        assertTrue(expired.isTokenExpired());
        ApiException e = expired.getException();
        assertSame(expired, e.response);
        assertEquals("token expired", e.getMessage());
    }
}
