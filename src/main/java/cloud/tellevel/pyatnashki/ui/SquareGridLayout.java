/*
 * Makes a GridLayout square by measuring it with a height equal to the width it is offered; the
 * three constructors share init, which turns off default margins and aligns cells by their bounds.
 */
package cloud.tellevel.pyatnashki.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

/** GridLayout, высота которого равна доступной ширине, чтобы поле было квадратным. */
public class SquareGridLayout extends GridLayout {
    public SquareGridLayout(Context context) { super(context); init(); }
    public SquareGridLayout(Context context, AttributeSet attrs) { super(context, attrs); init(); }
    public SquareGridLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); init(); }

    private void init() {
        setUseDefaultMargins(false);
        setAlignmentMode(ALIGN_BOUNDS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified width has no size to copy, so normal measuring is used.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int wanted = Math.max(0, widthSize);
        // Height is forced EXACTLY to the width, e.g. 1080 px wide gives 1080 px tall, whatever
        // height the parent allowed.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(wanted, MeasureSpec.EXACTLY));
    }
}
