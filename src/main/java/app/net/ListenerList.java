/*
 * Holds an ordered list of value listeners and replays one token recording to each of them in list
 * order, so each listener decodes the same tokens independently.
 */
package app.net;

import java.util.ArrayList;

import binding.ValueListener;
import tokens.TokenReader;
import tokens.TokenRecorder;
import types.DecodeContext;

public final class ListenerList {
    public final ArrayList listeners;

    public ListenerList() {
        this.listeners = new ArrayList<>();
    }

    public final void replayAll(DecodeContext context, Object holder, TokenRecorder gen) {
        ArrayList arrayList = this.listeners;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            ValueListener listener = (ValueListener) arrayList.get(i);
            TokenReader reader = gen.openReader(gen.codec);
            reader.advance();
            // A new reader is opened for every listener, so each one starts at the head of the
            // recording; advance() moves the reader onto the first token before onValue reads it.
            listener.onValue(reader, context, holder);
        }
    }

    public ListenerList(ArrayList _listeners) {
        this.listeners = _listeners;
    }
}
