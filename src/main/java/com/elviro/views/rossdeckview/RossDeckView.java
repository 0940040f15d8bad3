/*
 * Touches enter through onInterceptTouchEvent, which records the down point and takes over the
 * gesture once movement passes the touch slop. onTouchEvent then translates and rotates topCard
 * and reports proximity. On release the dominant axis picks a direction, and the card is
 * dismissed, returned, or the touch counts as a tap. Gesture state lives between startTouch and
 * endTouch. Dismissals and returns call the Actions listener before and after the change, and
 * every populate replaces topCard.
 */
package com.elviro.views.rossdeckview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * A stack of cards from an Adapter with item 0 on top. The top card follows the finger. Dragged
 * past a third of the deck's width (height for BOTTOM), or flung, in an allowed direction it
 * leaves the deck; otherwise it returns to its place. The adapter is the source of truth: after
 * onDismissed, and on every notifyDataSetChanged, the deck is rebuilt from it.
 */
public class RossDeckView extends FrameLayout {

    /**
     * Only the first three adapter items get views; the rest wait until cards above them are
     * dismissed and the deck is rebuilt.
     */
    private static final int VISIBLE_CARDS = 3;

    private Adapter adapter;
    /**
     * All three directions by default; null or an empty array lets no card leave, since isAllowed
     * then finds no match.
     */
    private FlingChief.Direction[] directions = FlingChief.Direction.values();
    private FlingChiefListener.Actions actionsListener;
    private FlingChiefListener.Proximity proximityListener;
    private View topCard;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    /**
     * -1 means no single tap is pending, so the next tap cannot count as a double.
     */
    private long lastTapTime = -1;
    private final int touchSlop;
    private final int flingVelocity;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public RossDeckView(Context context) {
        this(context, null);
    }

    public RossDeckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // The fling threshold is eight times the platform minimum, in pixels per second as
        // computeCurrentVelocity(1000) reports them.
        flingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    public void setDirections(FlingChief.Direction[] directions) {
        this.directions = directions;
    }

    public void setAdapter(Adapter adapter) {
        // The old adapter's observer is removed first, so its changes no longer rebuild this deck.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public void setActionsListener(FlingChiefListener.Actions actionsListener) {
        this.actionsListener = actionsListener;
    }

    public void setProximityListener(FlingChiefListener.Proximity proximityListener) {
        this.proximityListener = proximityListener;
    }

    private void populate() {
        // Rebuilds from scratch: every child is discarded and fetched again with no convertView,
        // so any drag offset on the old top card is lost.
        removeAllViews();
        topCard = null;
        if (adapter == null) {
            return;
        }
        // Added bottom first, so the last child, item 0, is drawn on top.
        for (int i = Math.min(adapter.getCount(), VISIBLE_CARDS) - 1; i >= 0; i--) {
            // After the loop topCard holds the view for item 0, the last one added; with an empty
            // adapter it stays null and onTouchEvent ignores touches.
            topCard = adapter.getView(i, null, this);
            addView(topCard);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && velocityTracker != null) {
            velocityTracker.addMovement(event);
            // Interception starts only once the finger passes the slop, so taps and small moves
            // still reach the card's own children.
            return topCard != null && isMoved(event.getX() - downX, event.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (topCard == null) {
            return false;
        }
        // With no tracker this view never saw the down, so the current event becomes the start
        // point and nothing moves yet.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || velocityTracker == null) {
            startTouch(event);
            return true;
        }
        velocityTracker.addMovement(event);
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Once the drag passes the slop, scrolling ancestors are told not to take the rest
                // of the gesture.
                if (isMoved(dx, dy) && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                topCard.setTranslationX(dx);
                topCard.setTranslationY(dy);
                // Rotation follows horizontal offset: dragging 540 pixels on a 1080-pixel deck
                // tilts the card 15 * 540 / 1080 = 7.5 degrees.
                topCard.setRotation(15f * dx / Math.max(getWidth(), 1));
                reportProximity(dx, dy);
                break;
            case MotionEvent.ACTION_UP:
                release(dx, dy, event.getEventTime());
                break;
            case MotionEvent.ACTION_CANCEL:
                returnCard(topCard);
                endTouch();
                break;
        }
        return true;
    }

    private void startTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    private void endTouch() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean isMoved(float dx, float dy) {
        return Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
    }

    private void release(float dx, float dy, long time) {
        View card = topCard;
        // Within the slop the touch is a tap: the card snaps back and no direction is considered.
        if (!isMoved(dx, dy)) {
            resetCard(card);
            tapped(time);
            endTouch();
            return;
        }
        // Velocity is projected onto the chosen direction, so a fling opposite to the drag reads
        // as negative and cannot pass flingVelocity.
        velocityTracker.computeCurrentVelocity(1000);
        float velocity = 0;
        FlingChief.Direction direction = directionOf(dx, dy);
        if (direction != null) {
            velocity = along(direction, velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
        }
        endTouch();
        // On a 900-pixel-wide deck the threshold is 300, so a slow drag of dx = -320 dismisses
        // LEFT when LEFT is allowed, while dx = -200 dismisses only if the leftward velocity
        // exceeds flingVelocity.
        if (direction != null && isAllowed(direction)
                && (along(direction, dx, dy) > threshold(direction) || velocity > flingVelocity)) {
            dismiss(direction, card);
        } else {
            returnCard(card);
        }
    }

    private void tapped(long time) {
        if (actionsListener == null) {
            return;
        }
        // A second tap within the double-tap timeout fires onDoubleTapped and clears lastTapTime,
        // so a third tap starts a new pair; the first tap of the pair has already fired onTapped.
        if (lastTapTime >= 0 && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
            lastTapTime = -1;
            actionsListener.onDoubleTapped();
        } else {
            lastTapTime = time;
            actionsListener.onTapped();
        }
    }

    private void dismiss(FlingChief.Direction direction, View card) {
        // A refusing listener sends the card back through returnCard, so onReturn and onReturned
        // fire just as for a short drag.
        if (actionsListener != null && !actionsListener.onDismiss(direction, card)) {
            returnCard(card);
            return;
        }
        // The view is removed and topCard cleared before onDismissed runs; populate afterwards
        // rebuilds the deck whether or not the adapter sent a change notice.
        removeView(card);
        topCard = null;
        if (actionsListener != null) {
            actionsListener.onDismissed(card);
        }
        populate();
    }

    /**
     * onReturn fires while the card is still displaced, and onReturned after it is reset to rest
     * with all proximities at 0.
     */
    private void returnCard(View card) {
        if (actionsListener != null) {
            actionsListener.onReturn(card);
        }
        resetCard(card);
        if (actionsListener != null) {
            actionsListener.onReturned(card);
        }
    }

    private void resetCard(View card) {
        card.setTranslationX(0);
        card.setTranslationY(0);
        card.setRotation(0);
        reportProximity(0, 0);
    }

    private void reportProximity(float dx, float dy) {
        if (proximityListener == null) {
            return;
        }
        FlingChief.Direction[] all = FlingChief.Direction.values();
        float[] proximities = new float[all.length];
        for (FlingChief.Direction direction : all) {
            // Each value is the offset along that direction over its threshold, clamped to 0..1:
            // dx = 150 on a 900-wide deck gives RIGHT 0.5 and LEFT 0, since -0.5 is clamped.
            float proximity = along(direction, dx, dy) / threshold(direction);
            proximities[direction.ordinal()] = Math.max(0, Math.min(1, proximity));
        }
        proximityListener.onProximityUpdate(proximities, topCard);
    }

    /**
     * The larger axis decides and a tie goes horizontal; an upward drag has no direction, so
     * release always returns the card.
     */
    private FlingChief.Direction directionOf(float dx, float dy) {
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? FlingChief.Direction.LEFT : FlingChief.Direction.RIGHT;
        }
        return dy > 0 ? FlingChief.Direction.BOTTOM : null;
    }

    private boolean isAllowed(FlingChief.Direction direction) {
        if (directions != null) {
            for (FlingChief.Direction allowed : directions) {
                if (allowed == direction) {
                    return true;
                }
            }
        }
        return false;
    }

    private float along(FlingChief.Direction direction, float x, float y) {
        switch (direction) {
            case LEFT:
                return -x;
            case RIGHT:
                return x;
            default:
                return y;
        }
    }

    private float threshold(FlingChief.Direction direction) {
        // A third of the relevant side, but never below the touch slop, so a deck not yet laid out
        // (size 0) still needs real movement to dismiss.
        int size = direction == FlingChief.Direction.BOTTOM ? getHeight() : getWidth();
        return Math.max(size / 3f, touchSlop);
    }
}
