/*
 * A horizontal bar view that keeps a level between 0 and 1 and draws a track, a filled part up to
 * the level and a round thumb. Each touch sets the level from the x position inside the padding
 * and reports it to the observer as a percentage, with ended true on finger up. Calling setLevel
 * from code redraws without notifying the observer.
 */
package todo.hbtyapp.plan.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparency slider. Its level is a fraction, 0 to 1; the observer hears a drag's level in
 * percent, 0 to 100, the unit the widget settings store.
 */
public class AlphaRenderLevelBar extends View {
    public interface LevelObserver {
        void onLevelChanged(float level, boolean fromUser, boolean ended);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LevelObserver observer;
    private float level;

    public AlphaRenderLevelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevelObserver(LevelObserver observer) {
        this.observer = observer;
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        // Clamps into 0..1, so a touch left of the padding gives 0 and one past the track's right
        // end gives 1.
        this.level = Math.max(0f, Math.min(1f, level));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A cancelled gesture returns false and leaves the level unchanged.
        if (action == MotionEvent.ACTION_CANCEL) return false;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // For example, a width of 200 after padding, a left padding of 20 and a touch at x 70 give
        // level 0.25, reported as 25. A zero or negative width gives 0.
        setLevel(width <= 0 ? 0f : (event.getX() - getPaddingLeft()) / width);
        if (observer != null) observer.onLevelChanged(level * 100f, true, action == MotionEvent.ACTION_UP);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight(), y = getHeight() / 2f;
        float radius = getHeight() / 3f;
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawRoundRect(left, y - radius / 3, right, y + radius / 3, radius, radius, paint);
        paint.setColor(Color.parseColor("#4C6FFF"));
        float x = left + (right - left) * level;
        canvas.drawRoundRect(left, y - radius / 3, x, y + radius / 3, radius, radius, paint);
        // The thumb's centre is kept one radius inside each end, so the circle is not cut off at
        // level 0 or 1.
        canvas.drawCircle(Math.max(left + radius, Math.min(right - radius, x)), y, radius, paint);
    }
}
