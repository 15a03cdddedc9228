/*
 * FrameLayout whose behaviour is chosen by its constructor. Mode 0 pairs a header with a
 * StepsScreen's scroll view: it measures the header first, sets the scroll view's top padding to
 * the header's height, and redraws the header whenever the scroll view invalidates. Mode 1
 * measures itself as a square no wider than 214 dp and sets a LinearLayout's width to 72% of that
 * side.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import dev.norlavik.nemi.ui.MainActivity;

public final class SidePanelLayout extends FrameLayout {
	public final KeyEvent.Callback view;
	public final Object container;
	public final byte mode;
	
	public SidePanelLayout(StepsScreen s, MainActivity a, ContentSnapshotLayout v){
		super(a);
		this.mode = 0;
		this.view = v;
		this.container = s;
	}
	
	public SidePanelLayout(MainActivity a, MainActivity v, LinearLayout p){
		super(a);
		this.mode = 1;
		this.view = v;
		this.container = p;
	}
	
	@Override
	public void onDescendantInvalidated(View view, View target) {
		super.onDescendantInvalidated(view, target);
		// The header draws a snapshot of the scrolled content, so any change inside the scroll
		// view must redraw it too.
		if (this.mode == 0 && view == (FocusScrollView) ((StepsScreen) this.container).scroll) {
			((ContentSnapshotLayout) this.view).invalidate();
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		byte _m = this.mode;
		Object _c = this.container;
		KeyEvent.Callback _v = this.view;
		switch (_m){
			case 0:
				ContentSnapshotLayout h = (ContentSnapshotLayout) _v;
				// The header is measured before super.onMeasure so that its height is known when
				// the scroll view's padding is set.
				measureChildWithMargins(h, widthMeasureSpec, 0, heightMeasureSpec, 0);
				FocusScrollView _s = (FocusScrollView) ((StepsScreen) _c).scroll;
				// Push the scrolling content below the measured header.
				if (_s.getPaddingTop() != h.getMeasuredHeight()) {
					// Setting padding requests another layout, so it is done only when the header
					// height has changed.
					_s.setPadding(_s.getPaddingLeft(), h.getMeasuredHeight(), _s.getPaddingRight(), _s.getPaddingBottom());
				}
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				break;
			default:
				LinearLayout a = (LinearLayout) _c;
				// Example: a 400 px width spec at density 2 gives min(400, 428) = 400, so the
				// LinearLayout gets 288 px.
				int _dt = Math.min(MeasureSpec.getSize(widthMeasureSpec), UiFactory.dpToPx((MainActivity) _v, 214));
				a.getLayoutParams().width = (int) (_dt * 0.72F);
				int dtSp = MeasureSpec.makeMeasureSpec(_dt, MeasureSpec.EXACTLY);
				// Width and height use the same exact spec, so this layout is square.
				super.onMeasure(dtSp, dtSp);
		}
	}
}
