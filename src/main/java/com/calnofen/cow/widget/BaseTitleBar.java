/*
 * Inflates base_title_bar into itself, finds its parts and colours its background from the saved
 * title colour. Taps on the left image and on the two right controls all come to one onClick,
 * which passes them to a single HeaderClickListener. Owners fill in text, images and visibility
 * through the setters and register the listener with setButtonsClickCallback; until then taps are
 * ignored.
 */
package com.calnofen.cow.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnofen.cow.R;
import com.calnofen.cow.utils.ScheduleConstant;

/**
 * Title bar with a back image on the left, a centred title, a right text and a right image, and a
 * divider below. Only the title is shown until the setters show the rest.
 */
public class BaseTitleBar extends LinearLayout implements View.OnClickListener {

    /**
     * The left image calls onLeftButtonClicked; the right text and the right image both call
     * onRightButtonClicked.
     */
    public interface HeaderClickListener {
        public void onLeftButtonClicked();
        public void onRightButtonClicked();
    }

    private ImageView mLeftImage;
    private TextView mTitle;
    private TextView mRightText;
    private ImageView mRightImage;
    private View mDivider;
    private HeaderClickListener mListener;

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot is true, so the inflated views become children of this bar and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.base_title_bar, this, true);
        mLeftImage = (ImageView) findViewById(R.id.title_bar_left);
        mTitle = (TextView) findViewById(R.id.title_bar_title);
        mRightText = (TextView) findViewById(R.id.title_bar_right_text);
        mRightImage = (ImageView) findViewById(R.id.title_bar_right_image);
        mDivider = findViewById(R.id.title_bar_divider);
        mLeftImage.setOnClickListener(this);
        mRightText.setOnClickListener(this);
        mRightImage.setOnClickListener(this);
        // The bar's background is the title colour saved by Utils.setColor.
        String color = context.getSharedPreferences(ScheduleConstant.COLOR_PREFERENCE,
                Context.MODE_PRIVATE).getString(ScheduleConstant.TITLE_COLOR, "#ffffff");
        // Without a saved value the bar is white; Color.parseColor throws IllegalArgumentException
        // when the stored string is not a colour it can read.
        setBackgroundColor(Color.parseColor(color));
    }

    @Override
    public void onClick(View v) {
        // Taps before setButtonsClickCallback, or after it is given null, do nothing.
        if (mListener == null) {
            return;
        }
        if (v == mLeftImage) {
            mListener.onLeftButtonClicked();
        } else {
            mListener.onRightButtonClicked();
        }
    }

    public void setButtonsClickCallback(HeaderClickListener listener) {
        mListener = listener;
    }

    public void setTitleText(int resId) {
        mTitle.setText(resId);
    }

    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    public void setTitleVisibility(int visibility) {
        mTitle.setVisibility(visibility);
    }

    public void setLeftImageVisibility(int visibility) {
        mLeftImage.setVisibility(visibility);
    }

    public void setRightText(int resId) {
        mRightText.setText(resId);
    }

    public void setRightVisibility(int visibility) {
        mRightText.setVisibility(visibility);
    }

    public void setRightImageRes(int resId) {
        mRightImage.setImageResource(resId);
    }

    public void setRightImageVisibility(int visibility) {
        mRightImage.setVisibility(visibility);
    }

    /**
     * Takes a colour resource id, not a colour value; getResources().getColor resolves it.
     */
    public void setDividerColor(int colorResId) {
        mDivider.setBackgroundColor(getResources().getColor(colorResId));
    }
}
