/*
 * A RelativeLayout button that holds a single centered TextView for its label. The TextView is
 * created lazily by makeView, which every text, style and background setter calls first, so the
 * setters work in any order. Only the one-argument constructor creates it up front. Buttons
 * inflated through the attribute constructors get it on the first setter call, and show no label
 * until then. Padding is set through an inset-style helper that takes top, left, bottom, right
 * order.
 */
package jp.jalravan.moealarm;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * テキストを編集可能なボタングラフィックを提供するクラスです.
 */
public class CustomButton extends RelativeLayout {
    private TextView mTextView;


    public CustomButton(Context context) {
        super(context);
        makeView(context);
    }


    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        // Doesn't build the TextView; the first setter call does.
        super(context, attrs, defStyle);
    }


    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setTypeface(Typeface tf) {
        makeView(getContext());
        mTextView.setTypeface(tf);
    }


    public void setTextSize(float size) {
        makeView(getContext());
        mTextView.setTextSize(size);
    }


    public void setTextColor(int color) {
        makeView(getContext());
        mTextView.setTextColor(color);
    }


    public void setText(int textId) {
        makeView(getContext());
        mTextView.setText(textId);
    }


    public void setText(CharSequence text) {
        makeView(getContext());
        mTextView.setText(text);
    }


    /**
     * The background goes onto the inner TextView, not onto this layout.
     */
    @Override
    public void setBackgroundResource(int resId) {
        makeView(getContext());
        mTextView.setBackgroundResource(resId);
    }


    /**
     * RelativeLayout#setPadding に合わせてパディングを設定する.
     * 
     * @param top
     *            トップパディング
     * @param left
     *            左パディング
     * @param bottom
     *            ボトムパディング
     * @param right
     *            右パディング
     */
    public void UIEdgeInsetsMake(float top, float left, float bottom, float right) {
        setPadding((int) left, (int) top, (int) right, (int) bottom);
    }


    private void makeView(Context context) {
        // Guards against adding a second TextView, since every setter calls this.
        if (mTextView != null) {
            return;
        }
        mTextView = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        mTextView.setLayoutParams(params);
        // Lets the layout's pressed and focused state drive the TextView's state drawables.
        mTextView.setDuplicateParentStateEnabled(true);
        // Centers the text inside the TextView, which is wrap-sized; it does not position the
        // TextView within the layout.
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView);
    }
}
