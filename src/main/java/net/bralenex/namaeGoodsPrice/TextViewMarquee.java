package net.bralenex.namaeGoodsPrice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose marquee runs without holding the focus.
 */
public class TextViewMarquee extends TextView {

	/**
	 * Layout inflation calls this two-argument constructor.
	 */
	public TextViewMarquee(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		// The marquee scrolls only while the view reports focus.
		return true;
	}
}
