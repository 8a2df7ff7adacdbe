/*
 * Draws an on/off toggle from three bitmaps: a background chosen by the knob position, and a knob
 * that follows the finger while dragging or rests at one end. The view is its own touch listener.
 * A press inside the background records the start, moves update the knob position, and release
 * either toggles (short travel) or picks the side the finger lifted on. NowChoose holds the
 * logical state and NowX the drawn position. A registered listener is told of changes together
 * with the position index given at registration.
 */
package social.ibananas.cn.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import social.ibananas.cn.R;

public class SlipButton extends View implements View.OnTouchListener {
    public interface OnChangedListener {
        public void OnChanged(boolean isChecked,int position);
    }

    /**
     * NowChoose is the state, OnSlip is true from the first move until release or cancel, and NowX
     * is the x that the background and knob are drawn from.
     */
    private boolean NowChoose = false;
    private boolean OnSlip = false;
    private float DownX, NowX;

    /**
     * Knob rectangles at the left (off) and right (on) ends of the background; only their left
     * edges are used when drawing.
     */
    private Rect Btn_On, Btn_Off;

    private OnChangedListener ChgLsn;
    private Bitmap bg_on, bg_off, slip_btn;

    private boolean isChgLsnOn = false;

    /**
     * Each move event adds its distance from the press point rather than from the previous event,
     * so the sum grows with both travel and event count; 100 or less on release counts as a tap.
     */
    private float MoveDistanceX;

    public SlipButton(Context context) {
        super(context);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs, boolean isChoose) {
        super(context, attrs);
        NowChoose = isChoose;
        init();
    }

    private void init() {
        bg_on = BitmapFactory.decodeResource(getResources(), R.mipmap.slip_bg_on);
        bg_off = BitmapFactory.decodeResource(getResources(), R.mipmap.slip_bg_off);
        slip_btn = BitmapFactory.decodeResource(getResources(), R.mipmap.slip_btn);

        Btn_Off = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
        // The on rectangle starts at background width minus knob width, e.g. 120 and 50 give 70,
        // so the knob sits flush right.
        Btn_On = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0, bg_off.getWidth(), slip_btn.getHeight());

        setOnTouchListener(this);
    }

    /**
     * The one image serves both backgrounds, so the background no longer changes with state; the
     * end rectangles are rebuilt for the new sizes, and without invalidate the change shows on the
     * next redraw.
     */
    public void setSlipImage(int bgid, int btnbg) {
        bg_on = BitmapFactory.decodeResource(getResources(), bgid);
        bg_off = BitmapFactory.decodeResource(getResources(), bgid);
        slip_btn = BitmapFactory.decodeResource(getResources(), btnbg);

        Btn_Off = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
        Btn_On = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0, bg_off.getWidth(), slip_btn.getHeight());
    }

    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                OnSlip = true;
                MoveDistanceX += Math.abs(event.getX() - DownX);
                NowX = event.getX();
                break;
            case MotionEvent.ACTION_DOWN:
                // A press right of or below the background bitmap is refused, so this view does
                // not take the gesture and the state is untouched.
                if (event.getX() > bg_on.getWidth()
                        || event.getY() > bg_on.getHeight()) {
                    return false;
                }
                DownX = event.getX();
                NowX = DownX;
                MoveDistanceX = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                OnSlip = false;
                boolean LastCancel = NowChoose;
                // On cancel the side comes from the last move position: with a 120 px background,
                // NowX 70 is at least 60, so the state becomes on.
                if (NowX >= (bg_on.getWidth() / 2)) {
                    NowChoose = true;
                } else {
                    NowChoose = false;
                }
                if (isChgLsnOn && LastCancel != NowChoose) {
                    ChgLsn.OnChanged(NowChoose,position);
                }
                break;
            case MotionEvent.ACTION_UP:
                // a short movement counts as a tap and toggles the state
                if (MoveDistanceX <= 100) {
                    OnSlip = false;
                    changeStatus();
                    // Returning here skips the invalidate below, which changeStatus performs
                    // itself.
                    return true;
                }
                OnSlip = false;
                boolean LastChooseUp = NowChoose;
                // A drag is decided by where the finger lifted, compared with half the background
                // width in integer pixels; the listener fires only if the state changed.
                if (event.getX() >= (bg_on.getWidth() / 2)) {
                    NowChoose = true;
                } else {
                    NowChoose = false;
                }
                if (isChgLsnOn && LastChooseUp != NowChoose) {
                    ChgLsn.OnChanged(NowChoose, position);
                }
                break;
            default:
        }
        invalidate();
        return true;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        float x;

        // The background follows NowX rather than NowChoose, so while dragging it flips as the
        // finger crosses the middle.
        if (NowX < (bg_on.getWidth() / 2)) {
            canvas.drawBitmap(bg_off, matrix, paint);
        } else {
            canvas.drawBitmap(bg_on, matrix, paint);
        }

        // While dragging, the knob is centred under the finger, with the finger position capped at
        // the background's right edge.
        if (OnSlip) {
            if (NowX >= bg_on.getWidth()) {
                x = bg_on.getWidth() - slip_btn.getWidth() / 2;
            } else {
                x = NowX - slip_btn.getWidth() / 2;
            }
        } else {
            if (NowChoose) {
                x = Btn_On.left;
            } else {
                x = Btn_Off.left;
            }
        }

        // Clamps the knob inside the background: with a 120 px background and a 50 px knob, a
        // finger at 110 gives x = 85, clamped to 70.
        if (x < 0) {
            x = 0;
        } else if (x > bg_on.getWidth() - slip_btn.getWidth()) {
            x = bg_on.getWidth() - slip_btn.getWidth();
        }

        canvas.drawBitmap(slip_btn, x, 0, paint);
    }

    private int position;

    /**
     * Registers the listener and the index reported with each change; a later call replaces both,
     * and no listener is called before this runs.
     */
    public void SetOnChangedListener(OnChangedListener l, int position) {
        isChgLsnOn = true;
        ChgLsn = l;
        this.position = position;
    }

    /**
     * Sets the state and knob position without notifying the listener; on moves NowX to half the
     * width so the background draws as on.
     */
    public void setChooseStatus(boolean nowChoose) {
        NowChoose = nowChoose;
        if (NowChoose) {
            NowX = bg_on.getWidth() / 2;
        } else {
            NowX = 0;
        }
        invalidate();
    }

    public boolean getChooseStatus() {
        return NowChoose;
    }

    /**
     * Flips the state, moves NowX to match, and notifies a registered listener, unlike
     * setChooseStatus.
     */
    public void changeStatus() {
        NowChoose = NowChoose ? false : true;
        if (NowChoose) {
            NowX = bg_on.getWidth() / 2;
        } else {
            NowX = 0;
        }
        if (isChgLsnOn&&ChgLsn!=null) {
            ChgLsn.OnChanged(NowChoose, position);
        }

        invalidate();
    }
}
