package com.zenderex.MobileRTM.ExternalActivities;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;

/**
 * Hosts the task form for text shared from other apps; RTMExternalIntentActivity passes the form
 * class and its "external" bundle.
 */
public class RTMExternalAddTaskActivity extends RTMEditControllerActivity
{
}
