/*
 * Turns text shared from another app into a new task: EXTRA_SUBJECT and EXTRA_TEXT are joined,
 * parsed with TaskTextParser, and sent to RTMExternalAddTaskActivity with TaskEditForm as
 * "initClass" and the parsed fields in "initBundle". When the main screen cannot be launched, a
 * lockout overlay is shown instead and nothing is parsed.
 */
package com.zenderex.MobileRTM.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.zenderex.MobileRTM.R;
import com.zenderex.MobileRTM.ExternalActivities.RTMExternalAddTaskActivity;

import app.qualedex.TaskTextParser;
import app.tasks.AppDataSync;
import app.ui.TaskEditForm;

import java.util.ArrayList;
import java.util.Iterator;

public class RTMExternalIntentActivity extends RTMActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		initEnabled = false;
		super.onCreate(savedInstanceState);

		if (!RTMLauncher.canLaunchMainScreen()) {
			// A tap opens the launcher, which handles sign-in, and closes this activity.
			inflateLockoutOverlay(this, (ViewGroup) findViewById(R.id.rtm_content), view -> {
				startActivity(new Intent(this, RTMLauncher.class));
				finish();
			}, false);
		} else {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			String subject = bundle != null ? bundle.getString(Intent.EXTRA_SUBJECT) : null;
			String text = bundle != null ? bundle.getString(Intent.EXTRA_TEXT) : null;

			// A lone "#" followed by digits is protected so it is not read as a tag
			if (subject != null && subject.indexOf("#") == subject.lastIndexOf("#")) {
				ArrayList words = new ArrayList();
				// Splits on runs of whitespace; for example "call #123" becomes "call
				// _RTMHash_123" while "#abc" and a lone "#" stay as they are.
				for (String word : subject.trim().split("\\s+")) {
					if (word.startsWith("#") && word.length() > 1 && word.substring(1).matches("\\d+")) {
						word = word.replace("#", "_RTMHash_");
					}
					words.add(word);
				}
				subject = TaskTextParser.joinTokens(words, " ");
			}

			ArrayList list = new ArrayList(2);
			// Blank parts are dropped, so the task text may be just the subject, just the text, or
			// empty.
			if (subject != null && subject.trim().length() > 0) {
				list.add(subject);
			}
			if (text != null && text.trim().length() > 0) {
				list.add(text);
			}

			String tasktext = TaskTextParser.joinTokens(list, " ");

			Intent outintent = new Intent(this, RTMExternalAddTaskActivity.class);
			outintent.putExtra("initClass", TaskEditForm.class);
			Bundle outbundle = new Bundle();
			outbundle.putBoolean("external", true);
			// Element 1 holds the name and due date; element 2 holds context entries whose first
			// item is the key, second the value, and third an id or the repeat data.
			ArrayList parsed_task_text = TaskTextParser.parseTaskText(tasktext);
			if (parsed_task_text != null) {
				ArrayList parsed = (ArrayList) parsed_task_text.get(1);
				if (parsed != null) {
					outbundle.putBoolean("contextual", true);
					// The name is set only when the text does not match urlPattern, and the
					// placeholder is turned back into "#".
					if (!TaskTextParser.matches(TaskTextParser.urlPattern, tasktext))
						outbundle.putString("name", ((String)parsed.get(0)).replaceAll("_RTMHash_", "#"));
					outbundle.putString("dueDate", (String)parsed.get(1));
					ArrayList arrayList = new ArrayList();
					ArrayList context_list = (ArrayList)parsed_task_text.get(2);
					if (context_list != null) {
						Iterator<ArrayList> iterator = context_list.iterator();
						while (iterator.hasNext()) {
							ArrayList context = iterator.next();
							String key = (String) context.get(0);

							if (key.equals("list"))
								outbundle.putString("listId", (String) context.get(2));
							else if (key.equals("location"))
								outbundle.putString("locationId", (String) context.get(2));
							else if (key.equals("priority")) {

								// Priorities 1 to 3 are kept as digits and any other number
								// becomes "PN"; for example 5 gives "PN".
								int priority_number = (int) context.get(1);
								String priority = "";

								switch (priority_number) {

									case 1:
										priority = "1";
										break;
									case 2:
										priority = "2";
										break;
									case 3:
										priority = "3";
										break;
									default:
										priority = "PN";

								}

								outbundle.putString("priority", priority);

							} else if(key.equals("url"))
								outbundle.putString("url", (String) context.get(1));
							else if (key.equals("tag")) {
								String tag = (String) context.get(1);

								if (tag != null) {
									// Tags are lowercased and sanitized, a null result is dropped,
									// and tagsStringArray is added only if at least one tag is
									// left.
									tag = AppDataSync.sanitizeToken(tag.toLowerCase());
									if (tag != null)
										arrayList.add(tag);
								}
							} else if (key.equals("estimate")) {
								outbundle.putString("timeEstimate", (String) context.get(1));
							} else if (key.equals("repeat")) {
								// The repeat data is a list of the rule string and the "every"
								// flag.
								ArrayList repeat = (ArrayList) context.get(2);
								if (repeat != null) {
									outbundle.putString("repeatRule", (String) repeat.get(0));
									outbundle.putBoolean("repeatEvery", (boolean) repeat.get(1));
								}
							}
						}
						if (arrayList.size() > 0)
							outbundle.putStringArrayList("tagsStringArray", arrayList);
					}
				}
			}
			// The bundle is always sent, holding only "external" when parsing yields nothing.
			outintent.putExtra("initBundle", outbundle);
			startActivity(outintent);
			// Finishes right after starting the add-task screen, so this activity shows nothing of
			// its own.
			finish();
		}
	}
}
