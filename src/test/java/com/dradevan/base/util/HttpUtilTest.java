/*
 * Checks how HttpUtil.buildUrlWithQueryParams appends a map to a URL. Values are form-encoded,
 * null becomes an empty value, map order is kept, an existing query is continued with &, and an
 * empty map leaves the URL unchanged.
 */
package com.dradevan.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpUtilTest {

    @Test
    public void queryParamsAreEncodedAndJoined() {
        // LinkedHashMap keeps insertion order, and the expected string depends on it.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("token", "a b&c=中");
        params.put("page", null);
        params.put("n", 7);
        assertEquals("http://127.0.0.1/uc?token=a+b%26c%3D%E4%B8%AD&page=&n=7",
                HttpUtil.buildUrlWithQueryParams("http://127.0.0.1/uc", params));
        assertEquals("http://127.0.0.1/uc?x=1&n=7",
                HttpUtil.buildUrlWithQueryParams("http://127.0.0.1/uc?x=1", Collections.singletonMap("n", 7)));
        assertEquals("http://127.0.0.1/uc", HttpUtil.buildUrlWithQueryParams("http://127.0.0.1/uc", Collections.emptyMap()));
    }
}
