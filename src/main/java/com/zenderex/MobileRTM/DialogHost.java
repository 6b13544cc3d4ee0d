package com.zenderex.MobileRTM;

import android.os.Bundle;

/**
 * Receives the result of a dialog fragment, named by the fragment's tag.
 */
public interface DialogHost
{
	void onFragmentResult(String fragment_tag, Bundle args);
}
