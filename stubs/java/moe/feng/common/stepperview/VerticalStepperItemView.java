/*
 * Stand-in for moe.feng.common.stepperview.VerticalStepperItemView (the vertical stepper view
 * library, which no registry reached here serves). One step of a vertical stepper: a title line
 * with its number, state and error text; the children given in the layout are the step's content,
 * shown only while the step is selected. Only the members this app calls; the title and the first
 * state come from the layout attributes step_title and step_state (res/values/attrs.xml).
 */
package moe.feng.common.stepperview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almevel.mcbuildpackage.R;

/** A step of a vertical stepper. */
public class VerticalStepperItemView extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_DONE = 2;

    private static final int COLOR_NORMAL = Color.rgb(117, 117, 117);
    private static final int COLOR_SELECTED = Color.rgb(25, 118, 210);
    private static final int COLOR_DONE = Color.rgb(56, 142, 60);
    private static final int COLOR_ERROR = Color.rgb(211, 47, 47);

    private final LinearLayout mHeader;
    private final ImageView mDoneIcon;
    private final TextView mTitleView;
    private final TextView mErrorView;
    private CharSequence mTitle;
    private CharSequence mErrorText;
    private int mIndex;
    private int mState;
    private int mActivatedColor = COLOR_DONE;
    private VerticalStepperItemView mNextStep;

    public VerticalStepperItemView(Context context) {
        this(context, null);
    }

    public VerticalStepperItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalStepperItemView);
        mTitle = a.getText(R.styleable.VerticalStepperItemView_step_title);
        mState = a.getInt(R.styleable.VerticalStepperItemView_step_state, STATE_NORMAL);
        a.recycle();

        mHeader = new LinearLayout(context);
        mDoneIcon = new ImageView(context);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(18);
        mErrorView = new TextView(context);
        mErrorView.setTextColor(COLOR_ERROR);
        mHeader.addView(mDoneIcon, new LayoutParams(48, 48));
        mHeader.addView(mTitleView);
        mDoneIcon.setImageResource(android.R.drawable.checkbox_on_background);
        // The header takes the click so that a tap on the step reaches setOnClickListener's listener.
        mHeader.setOnClickListener(v -> performClick());
        // A step is activated until the app marks it skipped with setActivated(false).
        setActivated(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mHeader, 0);
        addView(mErrorView, 1);
        update();
    }

    /** Links the steps in order, so that nextStep on one selects the following one. */
    public static void bindSteppers(VerticalStepperItemView... steppers) {
        for (int i = 0; i < steppers.length - 1; i++) {
            if (steppers[i] != null) {
                steppers[i].mNextStep = steppers[i + 1];
            }
        }
    }

    /** Marks this step done and selects the next bound step, if any. */
    public boolean nextStep() {
        setState(STATE_DONE);
        if (mNextStep != null) {
            mNextStep.setState(STATE_SELECTED);
            return true;
        }
        return false;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        update();
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
        update();
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public CharSequence getErrorText() {
        return mErrorText;
    }

    public void setErrorText(CharSequence errorText) {
        mErrorText = errorText;
        update();
    }

    /** The icon shown once the step is done. */
    public void setDoneIconResource(int drawableRes) {
        mDoneIcon.setImageResource(drawableRes);
    }

    /** The colour of the title once the step is done. */
    public void setActivatedColor(int color) {
        mActivatedColor = color;
        update();
    }

    private void update() {
        mTitleView.setText((mIndex + 1) + ". " + (mTitle == null ? "" : mTitle));
        mTitleView.setTextColor(mState == STATE_SELECTED ? COLOR_SELECTED
                : mState == STATE_DONE ? mActivatedColor : COLOR_NORMAL);
        mDoneIcon.setVisibility(mState == STATE_DONE ? VISIBLE : INVISIBLE);
        mErrorView.setText(mErrorText);
        mErrorView.setVisibility(mErrorText == null || mErrorText.length() == 0 ? GONE : VISIBLE);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child != mHeader && child != mErrorView) {
                child.setVisibility(mState == STATE_SELECTED ? VISIBLE : GONE);
            }
        }
    }
}
