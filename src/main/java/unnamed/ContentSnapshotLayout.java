/*
 * Header overlay that shows the scrolled content beneath it. onDraw records the content
 * LinearLayout, offset by the scroll position, into renderNode, draws it clipped to this view,
 * then paints backgroundColor over it. It consumes all touches. scrollView, content, palette and
 * renderNode must be set before it draws.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RenderNode;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class ContentSnapshotLayout extends FrameLayout {
	public FocusScrollView scrollView;
	public LinearLayout content;
	public ThemePalette palette;
	public int extraHeight;
	public int backgroundColor;
	public RenderNode renderNode;
	
	public ContentSnapshotLayout(Context cxt){
		super(cxt);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	@Override
	public void onDraw(Canvas cv) {
		LinearLayout p = this.content;
		RenderNode n = this.renderNode;
		// Records the scrolled content into a render node and draws it behind this view.
		if (cv.isHardwareAccelerated() && this.getWidth() > 0 && this.getHeight() > 0) {
			// The node is extraHeight taller than the view, and the clip below keeps the drawing
			// inside the view's bounds.
			n.setPosition(0,0,this.getWidth(), this.getHeight()+this.extraHeight);
			Canvas n1 = n.beginRecording();
			try {
				n1.drawColor(this.palette.background);
				int _t = p.getTop();
				int _sy = this.scrollView.getScrollY();
				// Example: a content top of 0 and a scrollY of 300 translate by -300, so the part
				// scrolled under the header is recorded.
				n1.translate((float) p.getLeft(), (float)(_t - _sy));
				p.draw(n1);
			} finally {
				n.endRecording();
			}
			int _cc = cv.save();
			cv.clipRect(0,0, this.getWidth(), this.getHeight());
			cv.drawRenderNode(n);
			cv.restoreToCount(_cc);
		}
		// This color is painted over the snapshot, so only a color that is not fully opaque lets
		// the snapshot show through.
		cv.drawColor(this.backgroundColor);
	}
	
	@Override
	public void onDetachedFromWindow() {
		// Frees the recorded display list when the view leaves the window.
		this.renderNode.discardDisplayList();
		super.onDetachedFromWindow();
	}
}
