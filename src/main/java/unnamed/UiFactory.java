/*
 * Static helpers that build views in code: buttons, text views, layouts, and rounded and ripple
 * backgrounds. Sizes are given in dp and converted through dpToPx, and colors come from a
 * ThemePalette. Layout helpers add each child at full width with a dp top margin. There are also
 * text helpers that parse and trim imported step lines.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.norlavik.nemi.ui.MainActivity;

import java.util.List;
import java.util.TreeMap;

public abstract class UiFactory {
	/**
	 * Builds a borderless text button at least 48 dp on each side, with an accent ripple; its text
	 * turns muted when disabled, and each click runs r.
	 */
	public static Button createButton(Context cxt, String string, ThemePalette th, Runnable r) {
		Button _b = new Button(cxt);
		_b.setText(string);
		_b.setAllCaps(false);
		_b.setTextSize(16.0F);
		_b.setTypeface(Typeface.create(Typeface.DEFAULT, 600, false));
		_b.setIncludeFontPadding(false);
		_b.setGravity(8388627);
		int h = dpToPx(cxt, 48);
		// Both pairs are set because TextView and View keep separate minimum sizes.
		_b.setMinWidth(h);
		_b.setMinHeight(h);
		_b.setMinimumWidth(h);
		_b.setMinimumHeight(h);
		setDefaultPadding(_b, 8, 4);
		// Removing the state list animator drops the default elevation change on press.
		_b.setStateListAnimator(null);
		RippleDrawable rp = createRippleBackground(cxt, th.accent, 8, null);
		_b.setBackground(rp);
		// The disabled state comes first because ColorStateList uses the first matching entry, and
		// the empty set matches every other state.
		ColorStateList c3 = new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, new int[0]}, new int[]{th.mutedTextColor(), th.accent});
		_b.setTextColor(c3);
		RunnableClickListener onClickL = new RunnableClickListener((byte) 0);
		onClickL.action = r;
		_b.setOnClickListener(onClickL);
		return _b;
	}
	
	/**
	 * Builds a rounded surface card whose first child is an accessibility heading, followed by an
	 * empty view 12 dp tall.
	 */
	public static LinearLayout createHeaderRow(Context cxt, int resid, ThemePalette th) {
		LinearLayout wrapper = createVerticalLayout(cxt);
		GradientDrawable o2 = createRoundedBackground(cxt, th.surface, 24);
		wrapper.setBackground(o2);
		setDefaultPadding(wrapper, 20, 20);
		View t = createStyledTextView(cxt, cxt.getString(resid), th.primaryText, 18, 600, true);
		t.setAccessibilityHeading(true);
		addWrappedView(wrapper, t, 0);
		View divider = new View(cxt);
		int height = dpToPx(cxt, 12);
		// The last argument is a height already converted to pixels, while the margin argument is
		// in dp.
		addViewWithMargins(wrapper, divider, 0, height);
		return wrapper;
	}
	
	public static LinearLayout createVerticalLayout(Context cxt) {
		LinearLayout layout = new LinearLayout(cxt);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}
	
	public static View createDivider(Context cxt, ThemePalette th) {
		View view = new View(cxt);
		// A line in the primary text color at 10% alpha.
		int borderColor = withAlpha(th.primaryText, 0.1F);
		view.setBackgroundColor(borderColor);
		return view;
	}
	
	/**
	 * Example: 48 dp at density 2.625 gives round(126.0) = 126 px.
	 */
	public static int dpToPx(Context cxt, int v) {
		float density = cxt.getResources().getDisplayMetrics().density;
		return Math.round(v * density);
	}
	
	public static void addWrappedView(LinearLayout layout, View view , int h) {
		// -2 makes the child wrap its content in height; h is a top margin in dp.
		addViewWithMargins(layout, view, h, -2);
	}
	
	/**
	 * The width is -1 (match parent), h is converted from dp, and v1 is used unconverted as the
	 * height.
	 */
	public static void addViewWithMargins(LinearLayout v, View sView , int h, int v1) {
		LinearLayout.LayoutParams am = new LinearLayout.LayoutParams(-1, v1);
		int pt = dpToPx(v.getContext(), h);
		am.topMargin = pt;
		v.addView(sView , am);
	}
	
	// Parses "epochDay,steps" lines; blank lines are skipped, malformed ones are counted.
	public static ParsedEntries parseEntries(String text) {
		// Keying by epoch day keeps the records sorted, and a later line for the same day replaces
		// an earlier one.
		TreeMap<Long, StepRecord> records = new TreeMap<>();
		int invalidLines = 0;
		String[] lines = text.split("\\r\\n|\\r|\\n", -1);
		for (String line : lines) {
			if (trim(line).isEmpty()) {
				continue;
			}
			// With limit 3, a line holding two or more commas gives three parts and is counted as
			// invalid, for example "5,10,x" or "5,10,".
			String[] parts = line.split(",", 3);
			try {
				if (parts.length != 2) {
					invalidLines++;
					continue;
				}
				long epochDay = Long.parseLong(trim(parts[0]));
				long steps = Long.parseLong(trim(parts[1]));
				// Example: "0,100" fails the day bound and "3,-1" fails the steps bound, and each
				// adds one invalid line.
				boolean valid = epochDay >= 1 && epochDay <= StepRecord.MAX_EPOCH_DAY && steps >= 0;
				if (valid) {
					records.put(epochDay, new StepRecord(epochDay, steps, true));
				} else {
					invalidLines++;
				}
			} catch (NumberFormatException _ignored) {
				invalidLines++;
			}
		}
		// The returned list is unmodifiable and in ascending day order.
		return new ParsedEntries(List.copyOf(records.values()), invalidLines);
	}
	
	public static int withAlpha(int i, float v) {
		// Example: alpha 0.12 gives round(30.6) = 31, which replaces the top byte while the low 24
		// color bits stay.
		int alpha = Math.round(255.0F * v);
		return i & 16777215 | alpha << 24;
	}
	
	public static TextView createTextView(Context cxt, CharSequence cr, int i, int v) {
		return createStyledTextView(cxt, cr, i, v, 400, false);
	}
	
	/**
	 * h is the font weight passed to Typeface.create, v is the text size, and the flag sets
	 * gravity 17.
	 */
	public static TextView createStyledTextView(Context cxt, CharSequence cr, int i, int v, int h, boolean _boolean) {
		TextView tv = new TextView(cxt);
		tv.setText(cr);
		tv.setTextColor(i);
		tv.setTextSize(v);
		int _k = h;
		Typeface _ty = Typeface.create(Typeface.DEFAULT, _k, false);
		tv.setTypeface(_ty);
		tv.setIncludeFontPadding(false);
		if (_boolean) {
			tv.setGravity(17);
		}
		return tv;
	}
	
	// Side by side with a divider on wide screens, stacked otherwise.
	public static LinearLayout createAdaptiveRow(MainActivity a, ThemePalette th, LinearLayout l2, LinearLayout l3) {
		Configuration conf = a.getResources().getConfiguration();
		// Example: a 400 dp wide screen at font scale 1.3 gets the side-by-side row; a font scale
		// of 1.5 or a width under 352 dp gets the stacked column.
		if (conf.screenWidthDp >= 352 && !(conf.fontScale >= 1.5F)) {
			LinearLayout _r = createHorizontalLayout(a);
			_r.setGravity(16);
			addWeightedView(_r, l2);
			// The divider is 1 dp wide and 56 dp tall, with a 12 dp margin on each side.
			LinearLayout.LayoutParams _lp = new LinearLayout.LayoutParams(dpToPx(a, 1), dpToPx(a, 56));
			_lp.setMarginStart(dpToPx(a, 12));
			_lp.setMarginEnd(dpToPx(a, 12));
			View div = createDivider(a, th);
			_r.addView(div, _lp);
			addWeightedView(_r, l3);
			return _r;
		}
		LinearLayout vx = createVerticalLayout(a);
		// In the stacked form, the second section sits 12 dp below the first.
		addWrappedView(vx, l2, 0);
		addWrappedView(vx, l3, 12);
		return vx;
	}
	
	/**
	 * h is the horizontal padding and v the vertical padding, both in dp.
	 */
	public static void setDefaultPadding(View sView , int h, int v) {
		int p = dpToPx(sView .getContext(), h);
		int q = dpToPx(sView .getContext(), v);
		sView .setPadding(p, q, p, q);
	}
	
	/**
	 * The ripple is color i at 12% alpha, the opaque rounded mask keeps it within the corners, and
	 * ac, when not null, becomes the rounded content underneath.
	 */
	public static RippleDrawable createRippleBackground(Context cxt, int i, int v, Integer ac) {
		int pt = withAlpha(i, 0.12F);
		ColorStateList cs = ColorStateList.valueOf(pt);
		Drawable dict = ac == null ? null : createRoundedBackground(cxt, ac, v);
		Drawable rd = createRoundedBackground(cxt, -1, v);
		return new RippleDrawable(cs, dict, rd);
	}
	
	public static GradientDrawable createRoundedBackground(Context cxt, int i, int v) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(i);
		// The corner radius is converted from dp to pixels first.
		float radiusPx = dpToPx(cxt, v);
		drawable.setCornerRadius(radiusPx);
		return drawable;
	}
	
	public static LinearLayout createHorizontalLayout(MainActivity a) {
		LinearLayout _l = new LinearLayout(a);
		_l.setGravity(16);
		return _l;
	}
	
	/**
	 * Strips leading and trailing chars that are Java whitespace or Unicode space characters, so a
	 * no-break space, which String.trim keeps, is removed as well.
	 */
	public static String trim(String text) {
		int start = 0;
		int end = text.length();
		while (start < end) {
			char ch = text.charAt(start);
			if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
				break;
			}
			start++;
		}
		while (end > start) {
			char ch = text.charAt(end - 1);
			if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
				break;
			}
			end--;
		}
		return text.substring(start, end);
	}
	
	public static void addWeightedView(LinearLayout _v, View _s2) {
		// Zero width with weight 1 makes the weighted children share the row's free width equally.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1.0F);
		_v.addView(_s2, lp);
	}
	
	/**
	 * Builds a screen-reader-focusable column of three texts, so it is read as one unit: a muted
	 * label from the resource, the title at size 22, and a muted subtitle.
	 */
	public static LinearLayout createTitledSection(MainActivity a, int id, String tit, String su, ThemePalette th) {
		LinearLayout _l = createVerticalLayout(a);
		_l.setScreenReaderFocusable(true);
		TextView _tv = createStyledTextView(a, a.getString(id), th.mutedTextColor(), 14, 400, true);
		addWrappedView(_l, _tv, 0);
		View s = createStyledTextView(a, tit, th.primaryText, 22, 600, true);
		addWrappedView(_l, s, 4);
		View s1 = createStyledTextView(a, su, th.mutedTextColor(), 13, 400, true);
		addWrappedView(_l, s1, 4);
		return _l;
	}
}
