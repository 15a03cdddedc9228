/*
 * Styles one theme-option radio button. It is checked when its option equals the selection's
 * source. Its indicator is a 20 dp ring at the end: an accent ring with a 7 dp stroke when
 * selected, otherwise a primary text color ring at 40% alpha with a 1 dp stroke.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.widget.RadioButton;

import dev.norlavik.nemi.ui.MainActivity;

import java.util.function.BiConsumer;

public final class RadioOptionBinder implements BiConsumer<ThemeMode, RadioButton> {
	public HomeScreenUi screen;
	public UiState selection;
	
	@Override
	public void accept(ThemeMode _tm, RadioButton radioButton) {
		MainActivity activity = this.screen.activity;
		boolean _b = this.selection.source == _tm;
		radioButton.setChecked(_b);
		ThemePalette palette = this.screen.theme;
		int strokeColor = _b ? palette.accent : UiFactory.withAlpha(palette.primaryText, 0.4F);
		GradientDrawable gd = new GradientDrawable();
		// Shape 1 is an oval, so the stroke draws a ring.
		gd.setShape(1);
		int _stroke = _b ? 7: 1;
		gd.setStroke(UiFactory.dpToPx(activity, _stroke), strokeColor);
		// Explicit bounds are needed because setCompoundDrawablesRelative uses each drawable's own
		// bounds rather than its intrinsic size.
		gd.setBounds(0, 0, UiFactory.dpToPx(activity, 20), UiFactory.dpToPx(activity, 20));
		radioButton.setCompoundDrawablesRelative(null, null, gd, null);
	}
	
	public RadioOptionBinder(){
	}
}
