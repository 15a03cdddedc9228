/*
 * ScrollView whose focus scrolling treats only the area inside its padding as visible, so a
 * focused child hidden under top padding is scrolled into view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ScrollView;

public final class FocusScrollView extends ScrollView {
	
	public FocusScrollView(Context cxt){
		super(cxt);
	}
	
	// Scroll amount that brings the rect into the padded visible area.
	@Override
	public int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		int _c = rect.top;
		int _v = rect.bottom;
		int _m = this.getScrollY();
		int _b = _m + this.getPaddingTop();
		int _b1 = this.getScrollY() + this.getHeight() - this.getPaddingBottom();
		boolean _bz = (_v - _c) > (_b1 - _b);
		// Example: with a visible area of 100 to 500 and a rect of 450 to 550 that is not taller
		// than that area, it returns 50 to align the rect's bottom.
		if (_v > _b1 && _c > _b) {
			if (!_bz) {
				return _v - _b1;
			}
			return _c - _b;
		} else if (_c < _b && _v < _b1) {
			if (_bz) {
				return _v - _b1;
			}
			return _c - _b;
		}
		return 0;
	}
}
