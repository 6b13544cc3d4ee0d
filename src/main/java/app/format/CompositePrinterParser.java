/*
 * Combines several printers and parsers into one, flattening nested composites so each array holds
 * only leaf elements. The constructor reads its list as printer/parser pairs. Printing runs every
 * printer in order over one buffer, and parsing passes a text position through every parser in
 * turn.
 */
package app.format;

import java.util.ArrayList;
import java.util.List;

import app.format.i0_2;
import app.format.j0;

public final class CompositePrinterParser implements j0, i0_2
{
    public final j0[] printers;
    public final i0_2[] parsers;
    
    public CompositePrinterParser(final List list) {
        final ArrayList<j0> list2 = new ArrayList<j0>();
        final ArrayList<i0_2> list3 = new ArrayList<i0_2>();
        // Steps by two: even indexes hold printer candidates and odd indexes hold parser
        // candidates, so an odd-sized list throws at list.get(i + 1). Entries of the wrong type
        // are skipped.
        for (int size = list.size(), i = 0; i < size; i += 2) {
            final Object value = list.get(i);
            if (value instanceof j0) {
                if (value instanceof CompositePrinterParser) {
                    final j0[] printers = ((CompositePrinterParser)value).printers;
                    if (printers != null) {
                        for (int j = 0; j < printers.length; ++j) {
                            list2.add(printers[j]);
                        }
                    }
                }
                else {
                    list2.add((j0)value);
                }
            }
            final Object value2 = list.get(i + 1);
            if (value2 instanceof i0_2) {
                if (value2 instanceof CompositePrinterParser) {
                    final i0_2[] parsers = ((CompositePrinterParser)value2).parsers;
                    if (parsers != null) {
                        for (int k = 0; k < parsers.length; ++k) {
                            list3.add(parsers[k]);
                        }
                    }
                }
                else {
                    list3.add((i0_2)value2);
                }
            }
        }
        // With no printers or no parsers the array stays null rather than empty; c checks for
        // that, while a, b and d assume a non-null printers array.
        if (list2.size() <= 0) {
            printers = null;
        }
        else {
            printers = list2.toArray(new j0[list2.size()]);
        }
        if (list3.size() <= 0) {
            parsers = null;
        }
        else {
            parsers = list3.toArray(new i0_2[list3.size()]);
        }
    }
    
    @Override
    public final int a(final v7.c_2 value) {
        final j0[] printers = this.printers;
        int n = 0;
        // Sums each printer's a result, walking from the last printer to the first.
        for (int i = printers.length; --i >= 0; n += printers[i].a(value)) {}
        return n;
    }
    
    @Override
    public final void b(final StringBuffer sb, final v7.c_2 value) {
        final j0[] printers = this.printers;
        for (int length = printers.length, i = 0; i < length; ++i) {
            printers[i].b(sb, value);
        }
    }
    
    @Override
    public final int c(final u7.u_2 u_2, final String text, int n) {
        final i0_2[] parsers = this.parsers;
        if (parsers == null) {
            throw new UnsupportedOperationException();
        }
        // Each parser starts at the position the previous one returned; a negative result stops
        // the chain and is returned unchanged.
        for (int length = parsers.length, n2 = 0; n2 < length && n >= 0; n = parsers[n2].c(u_2, text, n), ++n2) {}
        return n;
    }
    
    @Override
    public final int d(final v7.c_2 value, final int n) {
        final j0[] printers = this.printers;
        int i = printers.length;
        int n2 = 0;
        // Adds printer d results from the last printer backward until the total reaches n; e.g. n
        // = 5 with the last two printers giving 3 then 4 returns 7, and running out of printers
        // returns the partial sum.
        while (n2 < n) {
            if (--i < 0) {
                return n2;
            }
            n2 += printers[i].d(value, Integer.MAX_VALUE);
        }
        return n2;
    }
}
