package app.coroutines;

import u8.p;

import v8.k;

public final class ContextFolder extends k implements p {
    /**
     * Mode 0 builds the text form of a context; mode 1 merges one element into an accumulated
     * context.
     */
    public static final ContextFolder TO_STRING = new ContextFolder(0);
    public static final ContextFolder INSTANCE = new ContextFolder(1);
    public final int mode;

    public ContextFolder(int mode) {
        super(2);
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.mode) {
            case 0: {
                // Joins the elements into a comma-separated description
                String acc = (String) first;
                Element element = (Element) second;
                v8.j.e(acc, "acc");
                v8.j.e(element, "element");
                // An empty accumulator means this is the first element, so no leading comma: ""
                // then A gives "A", then "A, B".
                return acc.length() == 0 ? element.toString() : acc + ", " + element;
            }
            default: {
                // Adds the element to the context, keeping the interceptor last
                CoroutineContext acc = (CoroutineContext) first;
                Element element = (Element) second;
                v8.j.e(acc, "acc");
                v8.j.e(element, "element");
                // The same key is removed first, so a later element replaces an earlier one
                // instead of appearing twice.
                CoroutineContext minusKey = acc.minusKey(element.getKey());
                CoroutineContext empty = EmptyContext.INSTANCE;
                // Identity comparison relies on EmptyContext having one shared instance; with
                // nothing left, the element alone is the result.
                if (minusKey == empty) {
                    return element;
                }
                ContinuationInterceptor key = (ContinuationInterceptor) minusKey.get(ElementKey.INSTANCE);
                if (key == null) {
                    return new CombinedContext(minusKey, element);
                }
                CoroutineContext minusKey2 = minusKey.minusKey(ElementKey.INSTANCE);
                if (minusKey2 == empty) {
                    return new CombinedContext(element, key);
                }
                return new CombinedContext(new CombinedContext(minusKey2, element), key);
            }
        }
    }
}
