package com.zenderex.MobileRTM;

/**
 * Switches for the older C2DM push client. C2DM stays off: push arrives through
 * RTMFirebaseMessagingService.
 */
public final class C2DMFlags
{
    public static boolean enabled = false;
}
