/*
 * Shows tags as tickable rows and tracks the user's picks against an initial selection. setTagMaps
 * supplies the fully and partly selected maps and seeds checkedTags and uncheckedTags. rebuildRows
 * orders the rows from the app's sorted tag keys. bindCellView derives each row's tick from the
 * four maps, toggleTagTick moves a name between checkedTags and uncheckedTags, and
 * getSelectionFromIntent hands out those two maps as the result.
 */
package app.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.R;

import app.listdrag.BaseListView;
import app.model.ItemBase;
import app.model.TagProperty;
import app.model.TitledRow;
import app.qualedex.AppUtils;
import app.qualedex.ColorPalettes;
import app.ui.TagEditController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TagAdapter extends CellListAdapter {
	public static Bitmap tagIcon;
	public HashMap selectedTags = new HashMap();
	public HashMap partialTags = new HashMap();
	public HashMap checkedTags = new HashMap();
	public HashMap uncheckedTags = new HashMap();
	
	public HashMap getNewItemInfo() {
		HashMap map = new HashMap(4);
		map.put("iconName", "ic_add_element");
		map.put("iconResource", R.drawable.ico_add_element);
		map.put("title", context.getString(R.string.LIST_OVERLAY_CREATE_NEW_TAG));
		return map;
	}
	
	public int getHeaderCount() {
		return 1;
	}
	
	/**
	 * Rows are ordered as selected tags the app lists, selected tags it does not list, partly
	 * selected tags, then all others, each keeping the sorted key order. Keys [a, b, c, d] with a
	 * selected, c partial and an unlisted selected x give a, x, c, b, d.
	 */
	public final void rebuildRows() {
		ArrayList<String> tagNames = app.getSortedKeys();
		
		ArrayList<String> list1 = new ArrayList(tagNames.size());
		ArrayList<String> list2 = new ArrayList(tagNames.size());
		ArrayList<String> list3 = new ArrayList(tagNames.size());
		for (String name : tagNames) {
			if (selectedTags.containsKey(name)) {
				list1.add(name);
			} else if (partialTags.containsKey(name)) {
				list2.add(name);
			} else {
				list3.add(name);
			}
		}
		
		ArrayList<String> list4 = new ArrayList(selectedTags.size());
		Iterator<String> iterator = selectedTags.keySet().iterator();
		for (; iterator.hasNext(); ) {
			String name = iterator.next();
			if (!tagNames.contains(name)) {
				list4.add(name);
			}
		}
		
		ArrayList<String> finalList = new ArrayList(list1);
		finalList.addAll(list4);
		finalList.addAll(list2);
		finalList.addAll(list3);
		
		baseItems.clear();
		for (String name : finalList) {
			baseItems.add(new TitledRow(name, name));
		}
	}
	
	public final void bindCellView(EditCellView cellView, int i) {
		super.bindCellView(cellView, i);
		ItemBase item = resolveItem(i, true);
		TagProperty tag = (TagProperty) app.secondaryCache.get(item.getLabel());
		// Tags without a cached property fall back to a fixed colour.
		int bgColor = tag != null ? ColorPalettes.toOpaque(tag.bgColour) : -9198783;
		cellView.setIconDrawableTinted(defaultIcon, bgColor);
		// In mode 3 no tick is drawn.
		if (mode != 3) {
			String tagKey = item.getLabel();
			boolean partial = false;
			// A name in checkedTags is ticked; otherwise a name in uncheckedTags is unticked even
			// if it was initially selected; otherwise selectedTags and then partialTags decide.
			boolean flag = checkedTags.get(tagKey) != null;
			if (!flag) {
				if (uncheckedTags.get(tagKey) == null) {
					flag = selectedTags.get(tagKey) != null;
					if (!flag) {
						partial = partialTags.get(tagKey) != null;
					}
				}
			}
			// tick modes: 1 = ticked, 3 = partially ticked, 2 = unticked
			if (flag) {
				cellView.setTagTick(1);
			} else if (partial) {
				cellView.setTagTick(3);
			} else {
				cellView.setTagTick(2);
			}
		}
	}
	/**
	 * The intent is not read; the returned map holds the live checkedTags and uncheckedTags
	 * objects, so later toggles show up in it.
	 */
	public final HashMap getSelectionFromIntent(Intent intent) {
		HashMap map = new HashMap();
		map.put("tags", checkedTags);
		map.put("uncheckedTags", uncheckedTags);
		return map;
	}
	public Intent createEditIntent() {
		Intent intent = new Intent(context, RTMEditControllerActivity.class);
		intent.putExtra("initClass", TagEditController.class);
		intent.putExtra("initBundle", AppUtils.makeBundle("finishResult", Boolean.TRUE));
		return intent;
	}
	public final boolean isCreateEnabled() {
		return true;
	}
	public final String getLabel(int i) {
		return resolveItem(i, false).getLabel();
	}
	
	/**
	 * The tag is marked checked before the rows are rebuilt, but it only gets a row if the app's
	 * sorted keys or selectedTags contain it; when no row matches, tagIndex stays -1 and nothing
	 * scrolls.
	 */
	public final void addTagAndScroll(String tag, BaseListView listView) {
		checkedTags.put(tag, tag);
		rebuildRows();
		notifyDataSetChanged();
		Iterator<ItemBase> iterator = baseItems.iterator();
		int index = 0;
		int tagIndex = -1;
		for (; ; index++) {
			if (!iterator.hasNext()) {
				break;
			}
			if (tag.equals(((ItemBase) iterator.next()).getLabel())) {
				tagIndex = index;
				break;
			}
		}
		if (tagIndex >= 0 && listView != null) {
			listView.scrollToPosition(tagIndex, 0, true);
		}
	}
	
	/**
	 * Ticked goes to unticked, partial goes to ticked, and unticked goes to partial if the tag was
	 * partly selected at the start, else to ticked. A partial tag therefore cycles partial,
	 * ticked, unticked, partial.
	 */
	public final void toggleTagTick(EditCellView cellView, int i) {
		String name = resolveItem(i, false).getLabel();
		int tagTickMode = cellView.getTagTickMode();
		if (tagTickMode == 1) {
			cellView.setTagTick(2);
			checkedTags.remove(name);
			uncheckedTags.put(name, name);
		} else if (tagTickMode == 3) {
			cellView.setTagTick(1);
			checkedTags.put(name, name);
			uncheckedTags.remove(name);
		} else if (tagTickMode == 2) {
			// Clearing both maps lets an originally partial tag fall back to its initial state in
			// bindCellView.
			uncheckedTags.remove(name);
			checkedTags.remove(name);
			if (partialTags.get(name) != null) {
				cellView.setTagTick(3);
			} else {
				cellView.setTagTick(1);
				checkedTags.put(name, name);
			}
		}
	}
	
	/**
	 * Null maps become empty ones. The two maps are kept by reference and checkedTags is reset to
	 * a copy of selectedTags. uncheckedTags gains every current row that is in neither map without
	 * being cleared, so earlier entries remain. Rows are rebuilt only afterwards, so the scan uses
	 * the previous row set.
	 */
	public final void setTagMaps(HashMap map1, HashMap map2) {
		if (map1 == null) {
			map1 = new HashMap();
		}
		if (map2 == null) {
			map2 = new HashMap();
		}
		selectedTags = map1;
		partialTags = map2;
		checkedTags.clear();
		checkedTags.putAll(selectedTags);
		for (ItemBase item : baseItems) {
			String name = item.getLabel();
			if (map1.get(name) == null && map2.get(name) == null) {
				uncheckedTags.put(name, name);
			}
		}
		rebuildRows();
	}
	public TagAdapter(Context context, int mode) {
		super(context, mode);
		// The bitmap is static and decoded only once, then shared by every instance; each instance
		// wraps it in its own drawable.
		if (tagIcon == null) {
			tagIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_tag_marker);
		}
		defaultIcon = new BitmapDrawable(context.getResources(), tagIcon);
		iconTint = AppUtils.codeFour;
		if (mode == 3) {
			titleResId = R.string.GENERAL_TAG;
		} else if (mode == 2) {
			titleResId = R.string.GENERAL_TAGS;
		} else {
			titleResId = R.string.LIST_OVERLAY_TAG_WITH;
		}
		rebuildRows();
	}
}
