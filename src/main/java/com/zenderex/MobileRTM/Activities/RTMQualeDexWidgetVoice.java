/*
 * Voice variant of the widget quick-add screen: when logged in it opens the platform speech
 * recognizer with request 4. It puts the first recognized phrase, with its first letter
 * title-cased, into the input field for the user to submit. The waitingForVoice and hasResult
 * flags and the field text go into the saved-state bundle and are read back in setupContentView. A
 * recreated activity therefore either restores the text or keeps waiting with the token view
 * hidden. onStop parks the text in stoppedText and clears the field, and onRestart puts it back.
 */
package com.zenderex.MobileRTM.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;

import com.zenderex.MobileRTM.R;

import app.qualedex.AppUtils;

import java.util.ArrayList;

public class RTMQualeDexWidgetVoice extends RTMQualeDexWidgetActivity {
    /**
     * Bundle passed to onCreate; read by setupContentView and then set to null.
     */
    public Bundle savedState2 = null;
    /**
     * Last bundle given to onSaveInstanceState; onStop writes into it again.
     */
    public Bundle outState = null;
    public boolean hasResult = false;
    public boolean waitingForVoice = false;
    /**
     * Non-null only between onStop and onRestart; onSaveInstanceState prefers it to the cleared
     * field.
     */
    private String stoppedText = null;

    @Override
    public final void setupContentView() {
        super.setupContentView();

        if (isLoggedIn) {
            // Bundle from onCreate. It carries the keys written in onSaveInstanceState and onStop
            // when the activity was recreated mid-flow.
            if (savedState2 != null) {
                // The text is restored when a result already arrived or nothing was pending. Only
                // waiting true with resultSuccessful false keeps the view hidden until the request
                // 4 reply arrives.
                if (savedState2.getBoolean("resultSuccessful") || !savedState2.getBoolean("waiting")) {
                    AppUtils.logVerboseMessage("RTMQualeDexWidgetVoice", "onCreate options success");
                    String text = savedState2.getString("text");
                    inputView.setText(text);

                    waitingForVoice = false;
                    hasResult = savedState2.getBoolean("resultSuccessful");
                } else {
                    AppUtils.logVerboseMessage("RTMQualeDexWidgetVoice", "onCreate options waiting");
                    waitingForVoice = true;
                    hasResult = false;

                    lastQualeDexView.setVisibility(View.GONE);
                }
            } else {
                AppUtils.logVerboseMessage("RTMQualeDexWidgetVoice", "onCreate options showing reg");
                // A fresh start with no saved state opens the recognizer right away.
                startVoiceRecognition();
            }
        }

        savedState2 = null;
    }
    
    public final void startVoiceRecognition() {
        hasResult = false;
        waitingForVoice = false;

        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.TASKS_ADD_TASK));
            AppUtils.logVerboseMessage("RTMQualeDexWidgetVoice", "startActivityForResult");
            waitingForVoice = true;

            // The token view stays hidden while the recognizer is up; onActivityResult shows it
            // again.
            lastQualeDexView.setVisibility(View.GONE);
            inputView.setText("");
            startActivityForResult(intent, 4);

        } catch (Exception e) {
            // A launch failure, e.g. no activity handles the recognizer intent, shows the view
            // again so the user can type instead.
            AppUtils.logVerboseMessage("RTMQualeDexWidgetVoice", "showVoiceReg failed: " + e);

            lastQualeDexView.setVisibility(View.VISIBLE);
            inputView.setText("");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        AppUtils.logVerboseMessage("RTMQualeDexWidgetVoice", "onActivityResult: " + (resultCode == Activity.RESULT_OK));

        if (requestCode == 4) {
            // Any reply to request 4, cancel included, ends waiting and shows the view; hasResult
            // turns true only for RESULT_OK.
            waitingForVoice = false;
            hasResult = false;

            lastQualeDexView.setVisibility(View.VISIBLE);
            if (resultCode == Activity.RESULT_OK) {
                hasResult = true;

                ArrayList<String> matches = data.getStringArrayListExtra("android.speech.extra.RESULTS");

                if (matches.size() > 0) {
                    // Only the best-ranked match is used.
                    String sentence = matches.get(0);

                    String capitalizedSentence = null;

                    if (sentence != null) {
                        int strLen = sentence.length();
                        if (strLen == 0) {
                            capitalizedSentence = sentence;
                        } else {
                            // E.g. "buy milk" becomes "Buy milk"; the rest of the text keeps its
                            // case.
                            capitalizedSentence = new StringBuilder(strLen)
                                    .append(Character.toTitleCase(sentence.charAt(0)))
                                    .append(sentence.substring(1))
                                    .toString();
                        }
                    }

                    sentence = capitalizedSentence;
                    inputView.setText(sentence);
                    // Moves the cursor to the end of the inserted text.
                    inputView.setSelection(sentence.length());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Set first, because super.onCreate runs setupContentView, which reads it.
        savedState2 = bundle;

        super.onCreate(bundle);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        AppUtils.logVerboseMessage("RTMQualeDexWidgetVoice", "onDestroy");
    }

    @Override
    public final void onNewIntent(Intent intent) {
        if (isLoggedIn) {
            // Launching again from the widget while this activity runs starts a new recognition.
            startVoiceRecognition();
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

        AppUtils.logVerboseMessage("RTMQualeDexWidgetVoice", "onRestoreInstanceState");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppUtils.logVerboseMessage("RTMQualeDexWidgetVoice", "onSaveInstanceState");

        // On newer platform versions this runs after onStop has cleared the field, so stoppedText
        // holds the real text; on older ones it runs before onStop and the field is still filled.
        String text = stoppedText != null ? stoppedText : inputView.getText().toString();
        outState.putString("text", text);
        outState.putBoolean("resultSuccessful", hasResult);
        outState.putBoolean("waiting", waitingForVoice);

        // Kept so onStop can rewrite the same bundle with the state at stop time.
        this.outState = outState;
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Restores the text onStop cleared, and nulls stoppedText so later saves read the field
        // again.
        if (stoppedText != null) {
            inputView.setText(stoppedText);
            stoppedText = null;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        AppUtils.logVerboseMessage("RTMQualeDexWidgetVoice", "onStop");

        // The field is cleared after its text is copied; onRestart puts the text back.
        String text = inputView.getText().toString();
        stoppedText = text;
        inputView.setText("");

        // Written only when a save has already happened, into the bundle object handed to
        // onSaveInstanceState.
        if (outState != null) {
            outState.putString("text", text);
            outState.putBoolean("resultSuccessful", hasResult);
            outState.putBoolean("waiting", waitingForVoice);
        }
    }

    @Override
    public final void onUserLeaveHint() {
    }
}
