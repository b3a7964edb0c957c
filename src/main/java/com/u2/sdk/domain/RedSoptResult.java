package com.u2.sdk.domain;

/**
 * Red dot count reply; no field is read by the code.
 */
public class RedSoptResult {
}
