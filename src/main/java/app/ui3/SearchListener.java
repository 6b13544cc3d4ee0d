/*
 * Callbacks a SearchEditText forwards: text changes before and during an edit, plus submit.
 */
package app.ui3;

import java.lang.CharSequence;

public interface SearchListener {
  void onTextChanged(CharSequence s, int start, int before, int count);
  void beforeTextChanged(CharSequence s, int start, int count, int after);
  void onSubmit();
}
