/*
 * Supplies the welcome pages to a ViewPager: five WelcomeView pages when multiPage is set,
 * otherwise one. The first instantiateItem call builds every page at once into pages, then calls
 * the listener's onClick with a new view carrying the id address_text. Later calls reuse the
 * stored views. Views removed in destroyItem stay in the list, so the same instance is added back
 * when its position is instantiated again.
 */
package app.welcome;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zenderex.MobileRTM.Activities.RTMWelcomeActivity;
import com.zenderex.MobileRTM.R;

import java.util.ArrayList;

public final class WelcomePagerAdapter extends PagerAdapter
{
	public final RTMWelcomeActivity activity;
	public final RTMWelcomeActivity listener;
	public final boolean multiPage;
	public ArrayList pages;

	public WelcomePagerAdapter(final RTMWelcomeActivity activity, final RTMWelcomeActivity listener, final boolean multiPage)
	{
		pages = null;
		pages = new ArrayList();
		this.activity = activity;
		this.listener = listener;
		this.multiPage = multiPage;
	}

	@Override
	public final void destroyItem(final ViewGroup container, final int position, final Object view)
	{
		container.removeView((WelcomeView)view);
	}

	@Override
	public final int getCount()
	{
		return multiPage ? 5 : 1;
	}

	public final WelcomeView getPage(final int n)
	{
		final ArrayList pages = this.pages;
		// Returns null until instantiateItem has built the pages, or when n is at or past the list
		// size.
		if (pages.size() <= 0 || n >= pages.size())
		{
			return null;
		}
		return (WelcomeView)pages.get(n);
	}

	@Override
	public final Object instantiateItem(final ViewGroup viewGroup, final int n)
	{
		final boolean multiPage = this.multiPage;
		final RTMWelcomeActivity activity = this.activity;
		final ArrayList pages = this.pages;
		if (multiPage)
		{
			if (pages.size() == 0)
			{
				viewGroup.getMeasuredHeight();
				pages.add(new WelcomeView(activity, 1));
				pages.add(new WelcomeView(activity, 2));
				pages.add(new WelcomeView(activity, 3));
				pages.add(new WelcomeView(activity, 4));
				pages.add(new WelcomeView(activity, 5));
				final View trigger = new View(this.activity);
				trigger.setId(R.id.address_text);
				this.listener.onClick(trigger);
			}
		}
		else if (pages.size() == 0)
		{
			viewGroup.getMeasuredHeight();
			pages.add(new WelcomeView(activity, 6));
			final View trigger = new View(this.activity);
			trigger.setId(R.id.address_text);
			this.listener.onClick(trigger);
		}
		// Position n indexes the list directly, so getCount must not exceed the number of pages
		// built. addView with -1, -1 gives MATCH_PARENT in both directions.
		final View view = (View)pages.get(n);
		viewGroup.addView(view, -1, -1);
		return view;
	}

	@Override
	public final boolean isViewFromObject(final View view, final Object o)
	{
		return view == (WelcomeView)o;
	}
}
