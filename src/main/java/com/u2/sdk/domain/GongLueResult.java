package com.u2.sdk.domain;

/**
 * Guide list reply; no field is read by the code.
 */
public class GongLueResult {
}
