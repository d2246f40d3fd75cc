// Stand-in for BadgeView (not served by the registry): a red badge with a number, drawn over the view it is bound to (0 hides it, a negative number shows a dot, over 99 shows "99+").
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {
    private final Paint mBadgeBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBadgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBadgeNumber;
    private int mBadgeGravity = Gravity.END | Gravity.TOP;

    public QBadgeView(Context context) {
        super(context);
        mBadgeBackgroundPaint.setColor(0xFFE84E40);
        mBadgeTextPaint.setColor(Color.WHITE);
        mBadgeTextPaint.setTextAlign(Paint.Align.CENTER);
        setBadgeTextSize(11, true);
    }

    /** Puts the target and this badge into one FrameLayout that takes the target's place. */
    @Override
    public Badge bindTarget(View targetView) {
        // Binding again to the same target wraps its current container in a second one, because
        // that container is now the target's parent; the library instead adds the badge to a
        // BadgeContainer it finds as the parent.
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (targetView != null && targetView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) targetView.getParent();
            int index = parent.indexOfChild(targetView);
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            parent.removeView(targetView);
            FrameLayout container = new FrameLayout(getContext());
            container.addView(targetView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            parent.addView(container, index, params);
        }
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
        invalidate();
        return this;
    }

    @Override
    public int getBadgeNumber() { return mBadgeNumber; }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        mBadgeTextPaint.setTextSize(isSpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()) : size);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        mBadgeGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBadgeNumber == 0) return;
        String text = mBadgeNumber < 0 ? "" : mBadgeNumber > 99 ? "99+" : String.valueOf(mBadgeNumber);
        // Every badge is drawn as a circle, so "99+" can spill past it; the library stretches
        // wider text into a rounded rectangle.
        float radius = mBadgeNumber < 0 ? mBadgeTextPaint.getTextSize() / 3 : mBadgeTextPaint.getTextSize() * 0.8f;
        int horizontal = Gravity.getAbsoluteGravity(mBadgeGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = mBadgeGravity & Gravity.VERTICAL_GRAVITY_MASK;
        float x = horizontal == Gravity.LEFT ? radius : horizontal == Gravity.RIGHT ? getWidth() - radius : getWidth() / 2f;
        float y = vertical == Gravity.TOP ? radius : vertical == Gravity.BOTTOM ? getHeight() - radius : getHeight() / 2f;
        canvas.drawCircle(x, y, radius, mBadgeBackgroundPaint);
        canvas.drawText(text, x, y - (mBadgeTextPaint.ascent() + mBadgeTextPaint.descent()) / 2, mBadgeTextPaint);
    }
}
