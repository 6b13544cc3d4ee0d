/*
 * Wraps an inner d0_2 and appends the fixed text suffix.b after it, both when writing and when
 * matching. The constructor precomputes every inner affix joined with that suffix.
 */
package app.format;

import java.util.HashSet;

import app.format.d0_2;
import app.format.g0;

public final class SuffixedFormatter extends d0_2
{
    public final d0_2 inner;
    public final g0 suffix;
    public final String[] suffixes;
    
    public SuffixedFormatter(final d0_2 inner, final g0 suffix) {
        this.inner = inner;
        this.suffix = suffix;
        final String[] affixes = inner.b();
        // The HashSet drops repeated combinations and does not keep the order of the inner
        // affixes.
        final HashSet<String> set = new HashSet<String>();
        for (int length = affixes.length, i = 0; i < length; ++i) {
            for (final String str : new String[] { this.suffix.b }) {
                set.add(affixes[i] + str);
            }
        }
        this.suffixes = set.toArray(new String[set.size()]);
    }
    
    @Override
    public final int a(final int n) {
        // Width grows by the suffix length; e.g. inner 3 and a suffix "ab" give 5.
        return this.inner.a(n) + this.suffix.b.length();
    }
    
    @Override
    public final String[] b() {
        // Returns a copy so callers cannot change the stored array.
        return this.suffixes.clone();
    }
    
    @Override
    public final int d(final int i, final String s) {
        int d = this.inner.d(i, s);
        if (d >= 0) {
            d = this.suffix.d(d, s);
            // Even when the inner part and the suffix both match, c can reject the result, which
            // then reports failure at the start position as ~i.
            if (d >= 0 && this.c(this.d(d, s) - d, i, s)) {
                return ~i;
            }
        }
        return d;
    }
    
    @Override
    public final void e(final StringBuffer sb, final int n) {
        this.inner.e(sb, n);
        sb.append(this.suffix.b);
    }
    
    @Override
    public final int f(final int i, final String s) {
        final d0_2 inner = this.inner;
        final int f2 = inner.f(i, s);
        if (f2 >= 0) {
            final int f = inner.d(f2, s);
            final g0 suffix = this.suffix;
            final int f3 = suffix.f(f, s);
            if (f3 < 0 || !this.c(suffix.d(f3, s) - f2, i, s)) {
                if (f2 > 0) {
                    return f2;
                }
                return f3;
            }
        }
        return ~i;
    }
}
