package com.wortise.ads;

/**
 * Stand-in for the Wortise ad SDK's error.
 */
public class AdError {
}
