package app.calendar;

public final class TextCursor {
    public final int kind;
    public final Object data;
    public int position;

    public void retreat() {
        // Clamps at 0, so retreating from the start stays at the first character.
        if (--this.position < 0) {
            this.position = 0;
        }
        char current = ((char[]) this.data)[this.position];
    }

    public char charAt(int index) {
        return index < ((char[]) this.data).length && index >= 0 ? ((char[]) this.data)[index] : '\uffff';
    }

    public char peekAt(int offset) {
        return this.charAt(this.position + offset);
    }

    public char advance(int n) {
        // Overshooting clamps to the length. For example, with length 5 and position 3,
        // `advance(4)` gives 7, which is clamped to 5, so `isAtEnd` stays true.
        this.position = n + this.position;
        if (this.isAtEnd()) {
            this.position = ((char[]) this.data).length;
            return '\uffff';
        } else {
            return ((char[]) this.data)[this.position];
        }
    }

    public boolean isAtEnd() {
        return this.position >= ((char[]) this.data).length;
    }

    // Bit 7 of position marks slot 7 as set.
    public int getStoredValue() {
        int n = this.position;
        return (n & 128) != 0 ? ((int[]) this.data)[7] : '\uffff';
    }

    // Stores the value and marks its slot as set in the position bit mask.
    public void setStoredValue(int n, int n2) {
        // Out-of-range slots are ignored and do not change the mask. For example, `n = 7` ORs in
        // 128, which is the bit `getStoredValue` tests.
        if (n >= 0 && n < ((int[]) this.data).length) {
            this.position = 1 << n | this.position;
            ((int[]) this.data)[n] = n2;
        }
    }

    @Override
    public String toString() {
        // Only kind 3 renders its characters as text. Every other kind falls back to
        // `Object.toString`.
        switch (this.kind) {
            default: {
                return super.toString();
            }
            case 3: {
                return new String((char[]) this.data, 0, ((char[]) this.data).length);
            }
        }
    }

    public TextCursor(int n, Object object) {
        this.kind = n;
        this.position = 0;
        this.data = object;
    }

    public TextCursor() {
        this.kind = 2;
        // `position` starts at 0, so no slot counts as set until `setStoredValue` runs.
        this.data = new int[10];
    }

    public TextCursor(DayCellDescriptor data, int position) {
        this.kind = 0;
        this.data = data;
        this.position = position;
    }
}
