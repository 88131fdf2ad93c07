/*
 * Pins which strings UrlValidator accepts: absolute http or https URLs, with or without a port;
 * another scheme, a bare host, blank text and null are all refused.
 */
package com.fensatro.hdclass.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UrlValidatorTest {

    @Test
    public void acceptsOnlyHttpAndHttpsAddresses() {
        assertTrue(UrlValidator.isValidUrl("http://127.0.0.1:8080/"));
        assertTrue(UrlValidator.isValidUrl("https://cloud.example.com/api/"));
        assertFalse(UrlValidator.isValidUrl("ftp://cloud.example.com/"));
        // A host with no scheme is refused, so a scheme is required rather than assumed.
        assertFalse(UrlValidator.isValidUrl("cloud.example.com"));
        assertFalse(UrlValidator.isValidUrl("   "));
        assertFalse(UrlValidator.isValidUrl(null));
    }
}
