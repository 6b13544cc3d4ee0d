/*
 * Declares RTMQualeDexActivity, which adds nothing to RTMEditControllerActivity and inherits all
 * its behavior.
 */
package com.zenderex.MobileRTM.Activities;

public class RTMQualeDexActivity extends RTMEditControllerActivity
{
}
