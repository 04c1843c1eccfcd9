/*
 * Keeps the layout's height at 260/680 of its measured width and ignores whatever height the
 * parent asks for.
 */
package jallenor.app.esong31.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose height is kept at 260:680 of its width.
 */
public class SquareRelativeLayout680_260 extends RelativeLayout
{
    private static final double WIDTH_RATIO = 680;
    private static final double HEIGHT_RATIO = 260;

    public SquareRelativeLayout680_260(Context context) {
        super(context);
    }

    public SquareRelativeLayout680_260(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout680_260(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The height is forced EXACTLY: a width of 680 gives 260, and a width of 1080 gives 1080 ×
        // 0.3824 = 412.9, truncated to 412.
        int fixedHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(width * (HEIGHT_RATIO / WIDTH_RATIO)), MeasureSpec.EXACTLY);

        // The width spec passes through unchanged, so the children are measured against the
        // derived height.
        super.onMeasure(widthMeasureSpec, fixedHeightMeasureSpec);
    }
}
