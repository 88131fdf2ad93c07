package com.fensatro.hdclass.common.util;

/**
 * The name some callers use for UriUtil.
 */
public class UriUtils extends UriUtil {
}
