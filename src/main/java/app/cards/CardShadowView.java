package app.cards;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public final class CardShadowView extends View {
    public int state = 1;

    public CardShadowView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(25, 0, 0, 0));
    }

    public void setState(int newState) {
        state = newState;

        // States 1 to 3 all set the default faint black tint; any other state leaves this fully
        // transparent color, so no shadow shows.
        int bgColor = Color.argb(0, 0, 0, 0);
        switch (state) {
            case 1:
                bgColor = Color.argb(25, 0, 0, 0);
                break;
            case 2:
                bgColor = Color.argb(25, 0, 0, 0);
                break;
            case 3:
                bgColor = Color.argb(25, 0, 0, 0);
                break;
        }

        setBackgroundColor(bgColor);
    }
}
