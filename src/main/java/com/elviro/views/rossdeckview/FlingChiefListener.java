package com.elviro.views.rossdeckview;

import android.view.View;

public interface FlingChiefListener {

    interface Actions {

        boolean onTapped();

        boolean onDoubleTapped();

        /**
         * Called with the top card before it leaves; returning false sends it back instead.
         */
        boolean onDismiss(FlingChief.Direction direction, View view);

        /**
         * Called once the card is off the deck; the deck is then rebuilt from the adapter, so the
         * listener removes the item (position 0) from the adapter's data here.
         */
        boolean onDismissed(View view);

        boolean onReturn(View view);

        boolean onReturned(View view);
    }

    interface Proximity {

        /**
         * proximities holds, in FlingChief.Direction order, how far (0 to 1) the top card is
         * toward leaving in each direction.
         */
        void onProximityUpdate(float[] proximities, View view);
    }
}
