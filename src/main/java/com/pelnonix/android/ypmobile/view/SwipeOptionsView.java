/*
 * A horizontal swipe container in which a full-width foreground view slides over a right-aligned
 * options view placed beneath it. Touches feed a GestureDetector. Its scroll and fling callbacks
 * first classify the gesture direction and then track the offset m_currX: negative values reveal
 * options, and positive values reveal a dark call strip. On release, checkSwipeAction snaps the
 * offset to one of three states (options open, call, or closed), starts a Scroller and posts
 * messages to its own Handler, which reports to an OnSwipeListener. dispatchDraw moves the
 * foreground view to the current offset on every frame. In swipe-up-only mode, an upward swipe
 * posts a dismiss message instead.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.androidtablet.ypmobile.R;

public class SwipeOptionsView extends FrameLayout implements GestureDetector.OnGestureListener, Handler.Callback {
    private static final int OPEN_OPTIONS = 2;
    private static final int SETTLE_DURATION = 300;
    private static final int SHOW_OPTIONS = 1;
    /**
     * Distance in pixels from the first touch after which the swipe direction stops being
     * re-evaluated.
     */
    private static final int THRESHOLD = 200;
    private static final int DISMISS = 3;
    private static final int CALL = 0;

    /**
     * The call triggers once the offset reaches width minus this fraction of width; for a width of
     * 1000, the slop is 400 and a call needs an offset of 600 or more.
     */
    private static final double BASE_RATIO = 0.4;

    /**
     * In swipe-up mode, an alpha above this value is restored to opaque on release.
     */
    private static final double SWIPE_UP_FADE_THRESHOLD = 0.1;
    /**
     * Delay before the CALL message, which is also the length of the slide-out animation.
     */
    private static final int SEND_MESSAGE_DELAY = 600;
    private final static int SWIPE_UP = 0;
    private final static int SWIPE_DOWN = 1;
    private final static int SWIPE_LEFT = 2;
    private final static int SWIPE_RIGHT = 3;

    private GestureDetector m_gestureDetector;

    private boolean m_allowSwipeUp;
    /**
     * Set once a dismiss message has been sent and never cleared in this class, so later upward
     * swipes on the same instance send no further dismiss.
     */
    private boolean enoughScrolling;
    /**
     * Direction-lock state: the gesture's start event, whether the direction is locked, and the
     * chosen direction; all three are reset on up or cancel.
     */
    private MotionEvent startMotion;
    private boolean decided;
    private int swipeDirection;

    private Paint m_paint;
    private Drawable m_shadow;
    private Drawable m_callIcon;
    private boolean m_optionsEnabled = true;
    private boolean m_callEnabled;
    private boolean m_optionsOpened;
    private boolean m_dragStarted;
    private boolean m_swipeShadow = true;
    private int m_optionsWidth;
    private OnSwipeListener m_onSwipeListener;
    private OnClickListener m_onClickListener;
    private Scroller m_scroller;
    private String m_label = "Swipe to Call";

    private Handler m_handler;
    /**
     * Ensures a gesture is only processed when its ACTION_DOWN was seen.
     */
    private boolean m_downReceived;
    private int m_initialLeftOffset;
    /**
     * Target or drag offset of the swipe view from its laid-out left edge, in pixels.
     */
    private int m_currX;
    /**
     * Width in pixels left of the right edge within which a rightward swipe triggers a call.
     */
    private int m_callSlop;
    /**
     * While true, handleTouchEvent ignores touches and onInterceptTouchEvent keeps them from
     * children.
     */
    private boolean m_swipeCallAnimating;
    private View m_swipeView;
    private View m_optionsView;
    private boolean m_onlySwipeUp;
    private boolean m_swipeToCallDemo;

    public SwipeOptionsView(Context context) {
        super(context);
        init(context);
    }

    public SwipeOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();
        m_shadow = res.getDrawable(R.drawable.shadow_swipe_right);
        m_callIcon = res.getDrawable(R.drawable.ic_swipe_call);

        m_gestureDetector = new GestureDetector(context, this);
        // With long press disabled, a finger held still before moving still produces scroll
        // events; after a long press the detector would drop move events.
        m_gestureDetector.setIsLongpressEnabled(false);
        m_scroller = new Scroller(context);
        // Messages are delivered to handleMessage below.
        m_handler = new Handler(this);
    }

    public void setSwipeView(View view) {
        if (m_swipeView != null) {
            removeView(m_swipeView);
        }

        LayoutParams params = new LayoutParams(0, 0);
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);

        m_swipeView = view;
        // Added last so it draws above the options view.
        addView(view);
    }

    public View getSwipeView() {
        return m_swipeView;
    }

    public void setOptionsView(View view) {
        if (view == null || m_optionsView != null) {
            removeView(m_optionsView);
        }

        LayoutParams params = new LayoutParams(0, 0);
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);

        m_optionsView = view;
        // Index 0 puts it beneath the swipe view, so it shows only when the swipe view slides
        // left.
        addView(view, 0);
    }

    public View getOptionsView() {
        return m_optionsView;
    }

    public void setOptionsEnabled(boolean enabled) {
        m_optionsEnabled = enabled;
    }

    public void setCallEnabled(boolean enabled) {
        m_callEnabled = enabled;
    }

    public void setShadowEnabled(boolean enabled) {
        m_swipeShadow = enabled;
    }

    public boolean isOptionsOpen() {
        return m_optionsOpened;
    }

    public boolean isCallOpenForDemo() {
        return m_swipeToCallDemo;
    }

    public void resetSwipedOpen() {
        m_optionsOpened = false;
        m_swipeToCallDemo = false;
    }

    public void setOptionsOpen(boolean opened, boolean animated) {
        int targetX = opened ? -m_optionsWidth : 0;
        // This first scroll only sets the scroller's final X, which checkSwipeAction reads because
        // the scroller is unfinished; e.g. with options width 300, opening gives -300 < -150, so
        // the options branch runs and SHOW_OPTIONS is sent.
        m_scroller.startScroll(m_currX, 0, targetX - m_currX, 0, SETTLE_DURATION);

        checkSwipeAction();

        if (!animated) {
            // checkSwipeAction has already moved m_currX to the target, so a zero-length scroll
            // there makes the jump immediate.
            m_scroller.startScroll(m_currX, 0, 0, 0, 0);
        }

        invalidate();
    }

    public void setCallDemoOpen(boolean opened) {
        m_swipeToCallDemo = opened;

        m_callSlop = (int) (getWidth() * 0.45);
        // With width 1000, the slop is 450 and the target is 552, which clears the 550 threshold
        // in checkSwipeAction; the extra 2 pixels guard against truncation landing just below it.
        int targetCall = (int) (getWidth() * 0.55) + 2;
        int targetX = opened ? targetCall : 0;
        m_scroller.startScroll(m_currX, 0, targetX - m_currX, 0, 1800);

        checkSwipeAction();

        invalidate();

        if (!opened) {
            m_swipeCallAnimating = false;
        }
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        m_onSwipeListener = listener;
    }

    public interface OnSwipeListener {
        public void onSwipeOptions(View swipeView, boolean optionsOpen);

        public void onSwipeCall(View swipeView);

        public void onSwipeDismiss(View swipeView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Records the swipe view's laid-out left edge as the baseline for offsets, plus the
        // options width; this is skipped in swipe-up-only mode.
        if (!m_onlySwipeUp) {
            m_initialLeftOffset = m_swipeView.getLeft();
            m_optionsWidth = m_optionsView.getWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event, including those bound for children, feeds the detector; once a horizontal
        // drag starts, the rest of the gesture is taken from the children.
        handleTouchEvent(ev);
        if (m_dragStarted) {
            return true;
        }
        return m_swipeCallAnimating;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouchEvent(event);
    }

    private boolean handleTouchEvent(MotionEvent event) {
        if(!m_optionsEnabled && !m_callEnabled){
            return false;
        }
        if(m_swipeCallAnimating){
            return false;
        }
        if (!m_downReceived && event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        m_downReceived = true;
        m_gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // On release: in swipe-up mode with options closed, attributes are restored; direction
        // state is reset; and only a real horizontal drag is snapped.
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            if (m_allowSwipeUp && !m_optionsOpened) {
                resetSwipeViewAttributes();
            }
            startMotion = null;
            decided = false;
            swipeDirection = -1;

            if (m_dragStarted) {
                checkSwipeAction();
            }
            m_dragStarted = false;
            m_downReceived = false;
        }
        invalidate();
        return true;
    }

    private void checkSwipeAction() {
        // While a fling or programmatic scroll is running, its end point decides the outcome;
        // otherwise the drag offset does.
        int currX = m_scroller.isFinished() ? m_currX : m_scroller.getFinalX();
        int targetX;
        int duration;
        // With options width 300, an offset of -160 opens to -300 and -100 closes to 0; integer
        // division halves odd widths downward.
        if (currX < -m_optionsWidth / 2) {
            targetX = -m_optionsWidth;
            duration = SETTLE_DURATION;
            m_optionsOpened = true;
            m_handler.sendEmptyMessage(SHOW_OPTIONS);
        } else if (!m_optionsOpened && currX >= getWidth() - m_callSlop) {
            m_swipeCallAnimating = true;
            if (m_swipeToCallDemo) {
                targetX = currX;
                duration = SETTLE_DURATION * 4;
            } else {
                targetX = getWidth();
                m_handler.sendEmptyMessageDelayed(CALL, SEND_MESSAGE_DELAY);
                duration = SEND_MESSAGE_DELAY;
            }
        } else {
            targetX = 0;
            duration = SETTLE_DURATION;
            if (m_optionsOpened) {
                // Closing from the open state reports onSwipeOptions with optionsOpen false.
                m_handler.sendEmptyMessage(OPEN_OPTIONS);
            }
            m_optionsOpened = false;
        }
        m_scroller.startScroll(m_currX, 0, targetX - m_currX, 0, duration);
        // m_currX holds the resting target, while dispatchDraw follows the scroller between drags.
        m_currX = targetX;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CALL:
                // The swipe view is put back at its baseline at once, before the listener is told
                // about the call.
                m_currX = 0;
                m_swipeCallAnimating = false;
                m_swipeView.offsetLeftAndRight(m_initialLeftOffset - m_swipeView.getLeft());
                invalidate();
                if (m_onSwipeListener != null) {
                    m_onSwipeListener.onSwipeCall(this);
                }
                break;
            case SHOW_OPTIONS:
                if (m_onSwipeListener != null) {
                    m_onSwipeListener.onSwipeOptions(this, true);
                }
                break;
            case OPEN_OPTIONS:
                if (m_onSwipeListener != null) {
                    m_onSwipeListener.onSwipeOptions(this, false);
                }
                break;
            case DISMISS:
                if (m_onSwipeListener != null) {
                    m_onSwipeListener.onSwipeDismiss(this);
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Halts any running snap or fling so a new touch takes over from the current position.
        m_scroller.forceFinished(true);
        return true;
    }

    public void enableOnlySwipeUp(boolean allow) {
        m_allowSwipeUp = allow;
        m_onlySwipeUp = allow;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        setMovingDirection(e1, e2);

        switch (swipeDirection) {
            case SWIPE_LEFT:
            case SWIPE_RIGHT: {
                if (!m_onlySwipeUp) {
                    if (!m_dragStarted) {
                        m_dragStarted = true;
                        m_callSlop = (int) (getWidth() * BASE_RATIO);
                        // Stops parent views from taking the rest of this gesture.
                        requestDisallowInterceptTouchEvent(true);
                    }
                    // The offset comes from the total movement since the down event, not the
                    // incremental distance; when options are open it starts from -m_optionsWidth,
                    // so a 100-pixel rightward move with width 300 gives -200.
                    int currX = Math.round(e2.getX() - e1.getX());
                    if (m_optionsOpened) {
                        currX -= m_optionsWidth;
                    }
                    // Clamped to [-optionsWidth, width], collapsing either side to 0 when options
                    // or call are disabled.
                    currX = Math.min(currX, m_callEnabled ? getWidth() : 0);
                    currX = Math.max(currX, m_optionsEnabled ? -m_optionsWidth : 0);
                    m_currX = currX;
                }
                break;
            }
            case SWIPE_UP: {
                if (!enoughScrolling) {
                    if (!m_allowSwipeUp) {
                        break;
                    }
                    handleSwipeUpDismiss(e2);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        setMovingDirection(e1, e2);

        switch (swipeDirection) {
            case SWIPE_LEFT:
            case SWIPE_RIGHT: {
                if (!m_onlySwipeUp) {
                    int min = m_optionsEnabled ? -m_optionsWidth : 0;
                    int max = m_callEnabled ? getWidth() : 0;
                    // The detector calls this while handling ACTION_UP, before the release branch
                    // in handleTouchEvent, so checkSwipeAction reads this fling's final X.
                    m_scroller.fling(m_currX, 0, (int) velocityX, 0, min, max, 0, 0);
                }
                break;
            }
            case SWIPE_UP: {
                if (!enoughScrolling) {
                    if (!m_allowSwipeUp) {
                        break;
                    }
                    handleSwipeUpDismiss(e2);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    private void handleSwipeUpDismiss(MotionEvent e2) {
        m_handler.sendEmptyMessage(DISMISS);
        enoughScrolling = true;
    }

    private void resetSwipeViewAttributes() {
        startMotion = null;
        decided = false;
        swipeDirection = -1;
        // An alpha at or below 0.1 is left as it is.
        if (m_swipeView != null && m_swipeView.getAlpha() > SWIPE_UP_FADE_THRESHOLD) {
            m_swipeView.setAlpha(1.0f);
        }
        if (!m_onlySwipeUp) {
            // Removes and re-adds the options view at index 0.
            setOptionsView(m_optionsView);
        }
    }

    private void setMovingDirection(MotionEvent e1, MotionEvent e2) {
        // The direction is recomputed on each event while the finger is under 200 pixels from the
        // start, then locked; if the first event is already that far, the earlier value is kept.
        if (startMotion == null || !decided) {
            if (startMotion == null) {
                startMotion = e1;
            }
            if (getMoveDistance(startMotion, e2) < THRESHOLD) {
                swipeDirection = decideDirection(startMotion, e2);
            }
            if (getMoveDistance(startMotion, e2) >= THRESHOLD) {
                decided = true;
            }
        }
    }

    private int getMoveDistance(MotionEvent e1, MotionEvent e2) {
        // Euclidean distance, truncated to an int.
        return (int) Math.sqrt(Math.pow((e1.getX() - e2.getX()), 2) + Math.pow((e1.getY() - e2.getY()), 2));
    }

    private int decideDirection(MotionEvent e1, MotionEvent e2) {
        // The y difference is flipped because screen y grows downward, so angles run
        // counterclockwise from the right; e.g. moving up 100 and right 10 gives about 84 degrees,
        // which is SWIPE_UP.
        double angle = Math.toDegrees(Math.atan2(e1.getY() - e2.getY(), e2.getX() - e1.getX()));
        if (angle < 0) {
            angle += 360;
        }
        return get(angle);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (m_onClickListener != null) {
            m_onClickListener.onClick(this);
            return true;
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (m_dragStarted || m_scroller.computeScrollOffset() || m_swipeToCallDemo) {
            // Dragging uses the finger offset; otherwise the scroller's animated position is used.
            int currX = m_dragStarted ? m_currX : m_scroller.getCurrX();
            // The offset is relative to the current left so the view lands at baseline plus currX;
            // e.g. baseline 0, left 50 and currX 120 shift it by 70.
            int offset = currX - m_swipeView.getLeft() + m_initialLeftOffset;
            m_swipeView.offsetLeftAndRight(offset);
            if (currX > 0) {
                drawSwipeCall(canvas, currX);
                // Clips so the swipe view and children paint only to the right of the call strip.
                canvas.clipRect(currX, 0, getWidth(), getHeight());
            }
            if (!m_dragStarted) {
                // Keeps frames coming while the scroller runs; in demo mode redrawing continues
                // even after it finishes.
                invalidate();
            }
        }
        super.dispatchDraw(canvas);
        // The shadow is drawn after the children, along the swipe view's right edge.
        if (m_swipeShadow && m_shadow != null && m_swipeView != null) {
            int left = m_swipeView.getRight();
            int right = left + m_shadow.getIntrinsicWidth();
            int height = getHeight();
            m_shadow.setBounds(left, 0, right, height);
            m_shadow.draw(canvas);
        }
    }

    private void drawSwipeCall(Canvas canvas, int currX) {
        if (m_paint == null) {
            m_paint = new Paint();
            m_paint.setColor(0xff222222);
            m_paint.setTextSize(ViewUtil.convertSp(18, getContext()));
        }

        canvas.drawRect(0, 0, currX, getHeight(), m_paint);

        if (m_callIcon != null) {
            int width = m_callIcon.getIntrinsicWidth();
            int height = m_callIcon.getIntrinsicHeight();
            int padding = ViewUtil.convertDp(6, getContext());
            // Opacity ramps to full at half the width; with width 1000 and currX 250, the ratio is
            // 0.5 and alpha is 127.
            float ratio = Math.min(Math.max(currX / (float) getWidth() * 2, 0), 1);
            int top = (getHeight() - height) / 2;
            // The icon is right-aligned against the strip's moving edge with 6dp padding.
            int left = currX - width - padding;
            int right = left + width;
            int bottom = top + height;
            if (m_swipeToCallDemo) {
                ratio = 1.0f;
            }
            int alpha = (int) (ratio * 255);
            m_callIcon.setAlpha(alpha);
            m_callIcon.setBounds(left, top, right, bottom);
            m_callIcon.draw(canvas);

            if (m_swipeToCallDemo) {
                m_paint.setTextAlign(Paint.Align.RIGHT);
                int color = m_paint.getColor();
                m_paint.setColor(0xffdad8d8);
                Rect bounds = new Rect();
                // Vertical centering uses the bounds of the label's first two characters.
                m_paint.getTextBounds(m_label, 0, 2, bounds);
                float textY = (getHeight() + bounds.height()) / 2f;
                canvas.drawText(m_label, left - padding, textY, m_paint);
                // Restores the strip color, since the paint is shared with drawRect.
                m_paint.setColor(color);
            }
        }
    }


    /**
     * Maps an angle in [0, 360) to a direction: [45,135) is up, [0,45) or [315,360) is right,
     * [225,315) is down, and the rest is left.
     */
    public int get(double angle) {
        if (inRange(angle, 45, 135)) {
            return SWIPE_UP;
        } else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
            return SWIPE_RIGHT;
        } else if (inRange(angle, 225, 315)) {
            return SWIPE_DOWN;
        } else {
            return SWIPE_LEFT;
        }
    }

    private boolean inRange(double angle, float init, float end) {
        // The range is half-open, so 45 counts as up, not right.
        return (angle >= init) && (angle < end);
    }
}
