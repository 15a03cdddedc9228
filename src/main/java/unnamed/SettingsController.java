/*
 * Builds and refreshes the activity's whole content view from two sources: the settings model's
 * main-screen state and the screen state's UI state. render picks a light or dark palette, keeps
 * the system-bar appearance and the back-callback registration in step with it, then shows either
 * the backup page (while backCallbackWanted is set) or the settings page. A page is built from
 * scratch only when it is missing or the palette changed; otherwise the existing page just
 * re-renders. Scroll offsets are saved before a rebuild and restored by posting to the new scroll
 * view, and a single info dialog is shown, replaced or closed at the end.
 */
package unnamed;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.window.OnBackInvokedDispatcher;

import dev.norlavik.nemi.R;
import dev.norlavik.nemi.ui.MainActivity;

import java.util.EnumMap;
import java.util.Objects;

public final class SettingsController {
	public MainActivity activity;

	public SettingsModel settingsModel;

	public ScreenState state;

	public BackCallback backCallback;

	public InsetsHandler insetsHandler;

	public SettingsPage settingsPage;

	public BackupPage backupPage;

	/**
	 * Palette the current pages and system bars were last built with; a different palette from
	 * render forces a full rebuild.
	 */
	public ThemePalette appliedTheme;

	/**
	 * The info dialog now on screen, or null; render dismisses it before showing another.
	 */
	public Dialog infoDialog;

	/**
	 * Message the open dialog was built for, compared by Objects.equals so an unchanged message
	 * does not reopen the dialog on every render.
	 */
	public InfoMessage shownInfo;

	/**
	 * Last scroll offsets of each page, saved before a rebuild and reapplied only when greater
	 * than zero.
	 */
	public int settingsScrollY;

	public int backupScrollY;

	/**
	 * Whether backCallback is currently registered with the dispatcher; render compares it to
	 * backCallbackWanted so it registers or unregisters only on a change, never twice.
	 */
	public boolean backCallbackRegistered;

	/**
	 * Also selects the page: true shows the backup page, false the settings page.
	 */
	public boolean backCallbackWanted;

	/**
	 * When set, the privacy-policy dialog takes precedence over any result banner.
	 */
	public boolean privacyPolicyPending;

	/**
	 * One-shot request to post a scroll action on the backup page; render clears it once the
	 * action is posted.
	 */
	public boolean scrollRestorePending;

	public Subscription settingsSubscription;

	public Subscription backupSubscription;

	/**
	 * True only when the intent has the permission-usage action and an explicit component whose
	 * class is this package name plus ".ViewHealthConnectPermissionUsageActivity"; for package
	 * "a.b" that is "a.b.ViewHealthConnectPermissionUsageActivity". An intent without a component
	 * yields false.
	 */
	public final boolean isPermissionUsageIntent(Intent intent) {
		ComponentName component = intent.getComponent();
		return Intent.ACTION_VIEW_PERMISSION_USAGE.equals(intent.getAction())
		&& component != null
		&& (activity.getPackageName() + ".ViewHealthConnectPermissionUsageActivity").equals(component.getClassName());
	}

	/**
	 * Records the current scroll offset of whichever pages exist, so a rebuild can restore it; a
	 * null page keeps its previous saved value.
	 */
	public final void saveScrollPositions() {
		if (settingsPage != null) {
			settingsScrollY = ((ScrollableView) settingsPage.screen.scroll).getScrollY();
		}

		if (backupPage != null) {
			backupScrollY = ((ScrollableView) backupPage.scroller.scroll).getScrollY();
		}
	}

	/**
	 * Must run after settingsModel, state, activity and backCallback are set. Later steps depend
	 * on paletteChanged, so the palette check runs first.
	 */
	public final void render() {
		var model = settingsModel;
		var viewModelState = (MainScreenState) ((ObservableValue) model.settingsState).value;
		var screenState = state;
		var uiState = ((UiState) ((ObservableValue) screenState.stateHolder).value);
		var host = activity;
		var config = host.getResources().getConfiguration();
		var source = uiState.source;
		// Night mode is read from the current configuration, so SYSTEM follows the device setting
		// at each render.
		var darkMode = (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

		var paletteChanged = false;
		// DARK for a DARK choice, or for SYSTEM while the configuration is in night mode; every
		// other case, including SYSTEM by day, gets LIGHT.
		var palette = ((source == ThemeMode.DARK || (source == ThemeMode.SYSTEM && darkMode))) ? ThemePalette.DARK
				: ThemePalette.LIGHT;
		var primaryText = palette.primaryText();

		if (appliedTheme != palette) {
			Window window = host.getWindow();
			paletteChanged = true;
			WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
			if (controller != null) {

				// With the light palette the light-bar flags are set, which gives dark icons on
				// light bars; with the dark palette both flags are cleared. Passing the mask as
				// the second argument limits the change to those two flags.
				var darkBars = palette != ThemePalette.DARK;
				var mask = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
						| WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
				controller.setSystemBarsAppearance(darkBars ? mask : 0, mask);
			}
			appliedTheme = palette;
		}
		var wanted = backCallbackWanted;
		// Registering again while already registered would add the callback twice, so the
		// dispatcher is touched only when the wanted state differs from the recorded one.
		if (backCallbackRegistered != wanted) {
			var dispatcher = host.getOnBackInvokedDispatcher();
			var callback = backCallback;
			if (wanted) {
				dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
			} else {
				dispatcher.unregisterOnBackInvokedCallback(callback);
			}
			backCallbackRegistered = wanted;
		}
		if (this.backCallbackWanted) {
			// A page built with the old palette keeps the old colours, so a palette change
			// rebuilds even if the page exists.
			if (backupPage == null || paletteChanged) {
				saveScrollPositions();

				// Dropping the settings page here means switching back later always rebuilds it;
				// its scroll offset was saved just above.
				settingsPage = null;
				var dialog = host;
				var backAction = new ClickHandler((byte) 2);
				backAction.controller = this;
				var screen = new SettingsPageBuilder(dialog, palette, R.string.settings_title,
						R.drawable.ic_back, R.string.back, true, backAction);
				var root = (LinearLayout) screen.layout;

				var allowAction = new ClickHandler((byte)(3));
				allowAction.controller = this;

				var retryAction = new ClickHandler((byte)4);
				retryAction.controller = this;

				var okAction = new ConfirmHandler();
				okAction.state = screenState;

				var selectThemeAction = new ActionHandler((byte)0);
				selectThemeAction.state = screenState;

				var importAction = new ClickHandler((byte)0);
				importAction.controller = this;

				var exportAction = new ClickHandler((byte)1);
				exportAction.controller = this;

				var dismissAction = new Callback((byte)1);
				dismissAction.target = screenState;

				var page = new BackupPage();
				var rows = new EnumMap<ThemeMode, RadioButton>(ThemeMode.class);
				page.rows = rows;

				page.activity = dialog;
				page.theme = palette;
				page.allowAction = allowAction;
				page.retryAction = retryAction;
				page.scroller = screen;
				page.goalText = ViewFactory.createStyledText(dialog, "",
						palette.primaryText(), 24, 600, true);
				// Both step buttons share okAction and differ only in the step, -100 or +100.
				page.decreaseButton = page.createStepButton(-100, okAction);
				page.increaseButton = page.createStepButton(100, okAction);
				var statusContainer = ViewFactory.createVerticalLayout(dialog);
				page.statusContainer = statusContainer;
				page.decreaseRow = page.buildRow(R.string.import_title, R.string.import_summary, importAction);
				page.increaseRow = page.buildRow(R.string.export_title, R.string.export_summary, exportAction);
				page.hintText = ViewFactory.createText(dialog, dialog.getString(R.string.backup_working),
						primaryText, 16);
				// Polite live regions make accessibility services announce text changes in these
				// views without the user moving focus.
				page.hintText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
				page.noteText = ViewFactory.createText(dialog, "",
						primaryText, 16);
				page.noteText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
				page.noteButton = ViewFactory.createButton(dialog, dialog.getString(R.string.dismiss_result), palette,
						dismissAction);
				page.versionText = ViewFactory.createStyledText(dialog, "",
						palette.mutedTextColor(), 13, 400, true);

				// goal

				var context = dialog;
				var goal = ViewFactory.buildSection(context, R.string.daily_step_goal, palette);
				var stepper = ViewFactory.createHorizontalLayout(context);
				stepper.setBackground(
						ViewFactory.createRoundedBackground(context, palette.outline(), 16));
				ViewFactory.setDefaultPadding(stepper, 8, 8);
				stepper.addView(page.decreaseButton);
				var stepValueColumn = ViewFactory.createVerticalLayout(context);
				stepValueColumn.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
				ViewFactory.setDefaultPadding(stepValueColumn, 8, 0);
				ViewFactory.addWrappedView(stepValueColumn, page.goalText, 0);
				ViewFactory.addWrappedView(stepValueColumn,
						ViewFactory.createStyledText(
								context, context.getString(R.string.steps_per_day),
								palette.mutedTextColor(), 14, 400, true),
						0);
				ViewFactory.addWeightedView(stepper, stepValueColumn);
				stepper.addView(page.increaseButton);
				ViewFactory.addWrappedView(goal, stepper, 0);
				ViewFactory.addWrappedView(root, goal, 0);

				// theme

				context = dialog;
				var appearance = ViewFactory.buildSection(context, R.string.appearance, palette);
				var group = new RadioGroup(context);
				var modes = ThemeMode.values();
				for (var mode : modes) {
					// rows is empty only on the first pass, so a 1dp divider goes before every
					// mode row except the first.
					if (!rows.isEmpty()) {
						var divider = ViewFactory.createDivider(dialog, palette);
						var height = ViewFactory.dpToPx(dialog, 1);
						group.addView(
								divider,
								new RadioGroup.LayoutParams(
										RadioGroup.LayoutParams.MATCH_PARENT, height));
					}
					var buttonContext = page.activity;
					var modeButton = new RadioButton(buttonContext);
					// Each row needs its own generated id for the RadioGroup to track which button
					// is checked; the default radio circle is removed, so the row's background
					// shows the selection.
					modeButton.setId(View.generateViewId());
					modeButton.setButtonDrawable(null);
					var theme = page.theme;
					modeButton.setBackground(
							ViewFactory.createSelectableBackground(buttonContext, theme.accent(), 8, null));
					modeButton.setMinHeight(ViewFactory.dpToPx(buttonContext, 56));
					ViewFactory.setDefaultPadding(modeButton, 0, 8);
					modeButton.setText(mode.label);
					modeButton.setTextColor(theme.primaryText());
					modeButton.setTextSize(15.0F);
					modeButton.setIncludeFontPadding(false);
					var modeListener = new ThemeModeClickListener();
					modeListener.action = selectThemeAction;
					modeListener.mode = mode;
					modeButton.setOnClickListener(modeListener);
					// Each mode's button is kept in rows, keyed by mode, so the page can reach it
					// later, and a click reports that mode through selectThemeAction.
					rows.put(mode, modeButton);

					group.addView(
							rows.get(mode),
							new RadioGroup.LayoutParams(
									RadioGroup.LayoutParams.MATCH_PARENT,
									RadioGroup.LayoutParams.WRAP_CONTENT));
				}

				ViewFactory.addWrappedView(appearance, group, 0);
				ViewFactory.addWrappedView(root, appearance, 16);

				// health connect

				context = dialog;
				var healthConnect = ViewFactory.buildSection(
						context, R.string.health_connect, palette);
				page.contentContainer = healthConnect;
				ViewFactory.addWrappedView(healthConnect, ViewFactory.createText(context,
						context.getString(R.string.health_connect_description),
						palette.mutedTextColor(), 14), 0);
				ViewFactory.addWrappedView(healthConnect, statusContainer, 12);
				ViewFactory.addWrappedView(healthConnect,
						page.createLabelButton(
								R.string.learn_health_connect,
								"https://"
										+ "developer."
										+ "android.com/health-and-fitness"
										+ "/health-connect/get-started", "›"),
						0);
				ViewFactory.addWrappedView(root, healthConnect, 16);

				// backup

				context = dialog;
				var backup = ViewFactory.buildSection(context, R.string.backup, palette);
				ViewFactory.addWrappedView(backup, page.decreaseRow, 0);
				ViewFactory.addViewWithMargins(backup, ViewFactory.createDivider(context, palette),
						0, ViewFactory.dpToPx(context, 1));
				ViewFactory.addWrappedView(backup, page.increaseRow, 0);
				ViewFactory.addWrappedView(backup, page.hintText, 6);
				ViewFactory.addWrappedView(backup, page.noteText, 6);
				ViewFactory.addWrappedView(backup, page.noteButton, 0);
				ViewFactory.addWrappedView(root, backup, 16);

				// about

				context = dialog;
				var about = ViewFactory.buildSection(context, R.string.about, palette);
				ViewFactory.addWrappedView(about, page.versionText, 0);
				var credit = ViewFactory.createText(context,
						Html.fromHtml(context.getString(R.string.about_text), Html.FROM_HTML_MODE_COMPACT),
						primaryText, 14);
				credit.setMovementMethod(LinkMovementMethod.getInstance());
				credit.setLinkTextColor(palette.accent());
				ViewFactory.addWrappedView(about, credit, 16);
				ViewFactory.addViewWithMargins(about, ViewFactory.createDivider(context, palette),
						10, ViewFactory.dpToPx(context, 1));
				ViewFactory.addWrappedView(about, page.createLabelButton(
						R.string.source_code,
						"https://source.example/app/Nemi", "↗"), 0);
				ViewFactory.addWrappedView(root, about, 16);

				// The fence orders every write to the page's fields before the store that
				// publishes it into backupPage.
				java.lang.invoke.VarHandle.storeStoreFence();

				backupPage = page;
				// The page is filled with the current UI state before it becomes the content view,
				// so it never appears empty.
				page.renderState(uiState);
				host.setContentView((RootLayout) this.backupPage.scroller.container);
				BackupPage currentPage = this.backupPage;
				int savedBackupScroll = backupScrollY;
				SettingsPageBuilder scroller = currentPage.scroller;
				// Restoring is posted to the scroll view's queue so it runs after the new layout
				// is measured; a saved offset of zero needs no restore.
				if (savedBackupScroll > 0) {
					var scroll = (ScrollableView) scroller.scroll;
					var scentre_scrollporno = new ScrollRestorer((byte) 1);
					scentre_scrollporno.target = scroller;
					scentre_scrollporno.value = savedBackupScroll;
					scroll.post(scentre_scrollporno);
				}
			} else {
				backupPage.renderState(uiState);
			}
			// Runs after either branch, so a pending request is served whether the page was
			// rebuilt or only re-rendered.
			if (scrollRestorePending) {
				scrollRestorePending = false;
				BackupPage currentPage = this.backupPage;
				ScrollableView scroll = (ScrollableView) currentPage.scroller.scroll;
				var stdForScroll = new Subscription((byte) 1);
				stdForScroll.owner = currentPage;
				stdForScroll.target = scroll;
				scroll.post(stdForScroll);
			}
		} else {
			// Same build-or-rerender rule as the backup branch, driven by the model's main-screen
			// state instead of the UI state.
			if (settingsPage == null || paletteChanged) {
				saveScrollPositions();

				// The backup page is dropped so that returning to it always rebuilds it.
				backupPage = null;
				var dialog = host;
				var stdForScroll = new RefreshHandler((byte)(0));
				stdForScroll.controller = this;

				var stdForBGM = new ModelAction((byte) 1);
				stdForBGM.model = model;

				var stdForSFX = new ModelAction((byte) 2);
				stdForSFX.model = model;

				var page = new SettingsPage();
				page.activity = dialog;
				page.colors = palette;
				page.previousWeekNav = stdForBGM;
				page.nextWeekNav = stdForSFX;
				// The header button and the status button each get a listener that forwards to the
				// same refresh handler on this controller, with kinds 0 and 1 told apart.
				var settingsIntentOrHealthConnectOrWhateverItsFuckingCalledAction = new ForwardingListener((byte)(0));
				settingsIntentOrHealthConnectOrWhateverItsFuckingCalledAction.handler = stdForScroll;
				page.screen = new SettingsPageBuilder(dialog, palette, R.string.app_name,
						R.drawable.ic_settings, R.string.settings_title, false,
						settingsIntentOrHealthConnectOrWhateverItsFuckingCalledAction);
				page.container = ViewFactory.createVerticalLayout(dialog);
				page.weekContainer = ViewFactory.createVerticalLayout(dialog);
				page.journeyContainer = ViewFactory.createVerticalLayout(dialog);
				page.statusText = ViewFactory.createText(dialog, "",
						palette.mutedTextColor(), 14);
				page.statusText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
				String permissionFuckMessageString = dialog.getString(R.string.view_health_connect_status);
				var permissionFuckMessage = new ForwardingListener((byte) 1);
				permissionFuckMessage.handler = stdForScroll;
				page.statusButton = ViewFactory.createButton(dialog, permissionFuckMessageString, palette,
						permissionFuckMessage);
				ViewFactory.setDefaultPadding(page.statusButton, 0, 4);

				var section = ViewFactory.buildSection(dialog, R.string.health_connect, palette);
				page.statusContainer = section;
				ViewFactory.addWrappedView(page.statusContainer, page.statusText, 0);
				ViewFactory.addWrappedView(page.statusContainer, page.statusButton, 8);

				var layout = (LinearLayout) page.screen.layout;
				ViewFactory.addWrappedView(layout, page.statusContainer, 0);
				ViewFactory.addWrappedView(layout, page.container, 16);
				ViewFactory.addWrappedView(layout, page.weekContainer, 16);
				ViewFactory.addWrappedView(layout, page.journeyContainer, 16);
				// Same publication fence as for the backup page: the fields are stored before
				// settingsPage is assigned.
				java.lang.invoke.VarHandle.storeStoreFence();

				settingsPage = page;
				page.render(viewModelState);
				dialog.setContentView((RootLayout) this.settingsPage.screen.container);
				SettingsPage currentPage = this.settingsPage;
				int savedScrollY = this.settingsScrollY;
				SettingsPageBuilder scroller = currentPage.screen;
				if (savedScrollY > 0) {
					var scroll = (ScrollableView) scroller.scroll;
					var scentre_scrollporno = new ScrollRestorer((byte) 1);
					scentre_scrollporno.target = scroller;
					scentre_scrollporno.value = savedScrollY;
					scroll.post(scentre_scrollporno);
				}
			} else {
				settingsPage.render(viewModelState);
			}
		}

		InfoMessage info;
		// Dialog choice: the privacy policy first; otherwise nothing on the backup page; otherwise
		// the banner text, if any, with the backup-result title.
		if (privacyPolicyPending) {
			var body = host.getString(R.string.health_connect_privacy_policy);
			info = new InfoMessage(R.string.privacy_title, body);
		} else {
			if (backCallbackWanted) {
				info = null;
			} else {
				var bodyString = uiState.banner.text;
				if (bodyString != null) {
					info = new InfoMessage(R.string.backup_result, bodyString);
				} else {
					info = null;
				}
			}
		}
		// A palette change rebuilds the dialog even when the message is the same, so it picks up
		// the new colours.
		if (!Objects.equals(info, this.shownInfo) || paletteChanged) {
			if (infoDialog != null) {
				// The listener is cleared before dismiss so that closing a dialog in code does not
				// run its dismiss action; only a close by the user or its own button does.
				infoDialog.setOnDismissListener(null);
				infoDialog.dismiss();
				infoDialog = null;
			}
			this.shownInfo = info;
			if (info != null) {
				var infoDialogTitle = info.titleRes;
				var infoDialogBody = info.text;

				// Dismiss action holding this controller and the dialog's title resource, run when
				// the user closes the dialog.
				var stdForListScroll = new ScrollRestorer((byte) 0);
				stdForListScroll.target = this;
				stdForListScroll.value = infoDialogTitle;
				var dialog = new Dialog(host);
				var content = ViewFactory.createVerticalLayout(host);
				content.setBackground(
						ViewFactory.createRoundedBackground(host, palette.surface(), 20));
				ViewFactory.setDefaultPadding(content, 20, 20);
				var title = ViewFactory.createStyledText(host,
						host.getString(infoDialogTitle),
						palette.primaryText(), 24, 600, false);
				title.setAccessibilityHeading(true);
				ViewFactory.addWrappedView(content, title, 0);
				ViewFactory.addWrappedView(content,
						ViewFactory.createText(host, infoDialogBody,
								primaryText, 16),
						8);
				String closeString = host.getString(R.string.close);
				var stdInLoop = new Callback((byte) 0);
				stdInLoop.target = dialog;

				ViewFactory.addWrappedView(content,
						ViewFactory.createButton(host, closeString, palette,
								stdInLoop),
						8);
				// Content is wrapped in a ScrollView so a long body such as the privacy text can
				// scroll inside the dialog.
				var scrollableThing = new ScrollView(host);
				scrollableThing.addView(content);
				dialog.setContentView(scrollableThing);
				var scrollable = new DismissCallbackListener();
				scrollable.action = stdForListScroll;
				dialog.setOnDismissListener(scrollable);
				// A transparent window background lets the rounded surface drawn on the content
				// show as the dialog's shape.
				if (dialog.getWindow() != null) {
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				}
				dialog.show();

				infoDialog = dialog;
			}
		}
	}
}
