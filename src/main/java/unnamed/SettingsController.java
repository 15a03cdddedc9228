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

	public SyncStateHolder settingsModel;

	public ScreenState state;

	public SheetBackCallback backCallback;

	public RefreshReceiver refreshReceiver;

	public DashboardRenderer settingsPage;

	public HomeScreenUi backupPage;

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
	public CountLabel shownInfo;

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

	public TaskRunnable settingsSubscription;

	public TaskRunnable backupSubscription;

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
			settingsScrollY = ((FocusScrollView) settingsPage.screen.scroll).getScrollY();
		}

		if (backupPage != null) {
			backupScrollY = ((FocusScrollView) backupPage.scroller.scroll).getScrollY();
		}
	}

	/**
	 * Must run after settingsModel, state, activity and backCallback are set. Later steps depend
	 * on paletteChanged, so the palette check runs first.
	 */
	public final void render() {
		var model = settingsModel;
		var viewModelState = (SettingsState) ((ObservableValue) model.uiState).value;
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
		var primaryText = palette.primaryText;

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
				var backAction = new PendingAction((byte) 2);
				backAction.owner = this;
				var screen = new StepsScreen(dialog, palette, R.string.settings_title,
						R.drawable.ic_back, R.string.back, true, backAction);
				var root = (LinearLayout) screen.dbHelper;

				var allowAction = new PendingAction((byte)(3));
				allowAction.owner = this;

				var retryAction = new PendingAction((byte)4);
				retryAction.owner = this;

				var okAction = new StepGoalAdjuster();
				okAction.host = screenState;

				var selectThemeAction = new SettingsConsumer((byte)0);
				selectThemeAction.host = screenState;

				var importAction = new PendingAction((byte)0);
				importAction.owner = this;

				var exportAction = new PendingAction((byte)1);
				exportAction.owner = this;

				var dismissAction = new ActionRunnable((byte)1);
				dismissAction.target = screenState;

				var page = new HomeScreenUi();
				var rows = new EnumMap<ThemeMode, RadioButton>(ThemeMode.class);
				page.rows = rows;

				page.activity = dialog;
				page.theme = palette;
				page.allowAction = allowAction;
				page.retryAction = retryAction;
				page.scroller = screen;
				page.goalText = UiFactory.createStyledTextView(dialog, "",
						palette.primaryText, 24, 600, true);
				// Both step buttons share okAction and differ only in the step, -100 or +100.
				page.decreaseButton = page.createStepButton(-100, okAction);
				page.increaseButton = page.createStepButton(100, okAction);
				var statusContainer = UiFactory.createVerticalLayout(dialog);
				page.statusContainer = statusContainer;
				page.importRow = page.buildRow(R.string.import_title, R.string.import_summary, importAction);
				page.exportRow = page.buildRow(R.string.export_title, R.string.export_summary, exportAction);
				page.hintText = UiFactory.createTextView(dialog, dialog.getString(R.string.backup_working),
						primaryText, 16);
				// Polite live regions make accessibility services announce text changes in these
				// views without the user moving focus.
				page.hintText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
				page.noteText = UiFactory.createTextView(dialog, "",
						primaryText, 16);
				page.noteText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
				page.noteButton = UiFactory.createButton(dialog, dialog.getString(R.string.dismiss_result), palette,
						dismissAction);
				page.versionText = UiFactory.createStyledTextView(dialog, "",
						palette.mutedTextColor(), 13, 400, true);

				// goal

				var context = dialog;
				var goal = UiFactory.createHeaderRow(context, R.string.daily_step_goal, palette);
				var stepper = UiFactory.createHorizontalLayout(context);
				stepper.setBackground(
						UiFactory.createRoundedBackground(context, palette.outline, 16));
				UiFactory.setDefaultPadding(stepper, 8, 8);
				stepper.addView(page.decreaseButton);
				var stepValueColumn = UiFactory.createVerticalLayout(context);
				stepValueColumn.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
				UiFactory.setDefaultPadding(stepValueColumn, 8, 0);
				UiFactory.addWrappedView(stepValueColumn, page.goalText, 0);
				UiFactory.addWrappedView(stepValueColumn,
						UiFactory.createStyledTextView(
								context, context.getString(R.string.steps_per_day),
								palette.mutedTextColor(), 14, 400, true),
						0);
				UiFactory.addWeightedView(stepper, stepValueColumn);
				stepper.addView(page.increaseButton);
				UiFactory.addWrappedView(goal, stepper, 0);
				UiFactory.addWrappedView(root, goal, 0);

				// theme

				context = dialog;
				var appearance = UiFactory.createHeaderRow(context, R.string.appearance, palette);
				var group = new RadioGroup(context);
				var modes = ThemeMode.values();
				for (var mode : modes) {
					// rows is empty only on the first pass, so a 1dp divider goes before every
					// mode row except the first.
					if (!rows.isEmpty()) {
						var divider = UiFactory.createDivider(dialog, palette);
						var height = UiFactory.dpToPx(dialog, 1);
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
							UiFactory.createRippleBackground(buttonContext, theme.accent, 8, null));
					modeButton.setMinHeight(UiFactory.dpToPx(buttonContext, 56));
					UiFactory.setDefaultPadding(modeButton, 0, 8);
					modeButton.setText(mode.labelRes);
					modeButton.setTextColor(theme.primaryText);
					modeButton.setTextSize(15.0F);
					modeButton.setIncludeFontPadding(false);
					var modeListener = new ThemeClickListener();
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

				UiFactory.addWrappedView(appearance, group, 0);
				UiFactory.addWrappedView(root, appearance, 16);

				// health connect

				context = dialog;
				var healthConnect = UiFactory.createHeaderRow(
						context, R.string.health_connect, palette);
				page.contentContainer = healthConnect;
				UiFactory.addWrappedView(healthConnect, UiFactory.createTextView(context,
						context.getString(R.string.health_connect_description),
						palette.mutedTextColor(), 14), 0);
				UiFactory.addWrappedView(healthConnect, statusContainer, 12);
				UiFactory.addWrappedView(healthConnect,
						page.createLabelButton(
								R.string.learn_health_connect,
								"https://"
										+ "developer."
										+ "android.com/health-and-fitness"
										+ "/health-connect/get-started", "›"),
						0);
				UiFactory.addWrappedView(root, healthConnect, 16);

				// backup

				context = dialog;
				var backup = UiFactory.createHeaderRow(context, R.string.backup, palette);
				UiFactory.addWrappedView(backup, page.importRow, 0);
				UiFactory.addViewWithMargins(backup, UiFactory.createDivider(context, palette),
						0, UiFactory.dpToPx(context, 1));
				UiFactory.addWrappedView(backup, page.exportRow, 0);
				UiFactory.addWrappedView(backup, page.hintText, 6);
				UiFactory.addWrappedView(backup, page.noteText, 6);
				UiFactory.addWrappedView(backup, page.noteButton, 0);
				UiFactory.addWrappedView(root, backup, 16);

				// about

				context = dialog;
				var about = UiFactory.createHeaderRow(context, R.string.about, palette);
				UiFactory.addWrappedView(about, page.versionText, 0);
				var credit = UiFactory.createTextView(context,
						Html.fromHtml(context.getString(R.string.about_text), Html.FROM_HTML_MODE_COMPACT),
						primaryText, 14);
				credit.setMovementMethod(LinkMovementMethod.getInstance());
				credit.setLinkTextColor(palette.accent);
				UiFactory.addWrappedView(about, credit, 16);
				UiFactory.addViewWithMargins(about, UiFactory.createDivider(context, palette),
						10, UiFactory.dpToPx(context, 1));
				UiFactory.addWrappedView(about, page.createLabelButton(
						R.string.source_code,
						"https://source.example/app/Nemi", "↗"), 0);
				UiFactory.addWrappedView(root, about, 16);

				// The fence orders every write to the page's fields before the store that
				// publishes it into backupPage.
				java.lang.invoke.VarHandle.storeStoreFence();

				backupPage = page;
				// The page is filled with the current UI state before it becomes the content view,
				// so it never appears empty.
				page.renderState(uiState);
				host.setContentView((SidePanelLayout) this.backupPage.scroller.container);
				HomeScreenUi currentPage = this.backupPage;
				int savedBackupScroll = backupScrollY;
				StepsScreen scroller = currentPage.scroller;
				// Restoring is posted to the scroll view's queue so it runs after the new layout
				// is measured; a saved offset of zero needs no restore.
				if (savedBackupScroll > 0) {
					var scroll = (FocusScrollView) scroller.scroll;
					var restoreScroll = new DeferredAction((byte) 1);
					restoreScroll.target = scroller;
					restoreScroll.value = savedBackupScroll;
					scroll.post(restoreScroll);
				}
			} else {
				backupPage.renderState(uiState);
			}
			// Runs after either branch, so a pending request is served whether the page was
			// rebuilt or only re-rendered.
			if (scrollRestorePending) {
				scrollRestorePending = false;
				HomeScreenUi currentPage = this.backupPage;
				FocusScrollView scroll = (FocusScrollView) currentPage.scroller.scroll;
				var revealHealthConnect = new TaskRunnable((byte) 1);
				revealHealthConnect.ui = currentPage;
				revealHealthConnect.activity = scroll;
				scroll.post(revealHealthConnect);
			}
		} else {
			// Same build-or-rerender rule as the backup branch, driven by the model's main-screen
			// state instead of the UI state.
			if (settingsPage == null || paletteChanged) {
				saveScrollPositions();

				// The backup page is dropped so that returning to it always rebuilds it.
				backupPage = null;
				var dialog = host;
				var openSettings = new ResultConsumer((byte)(0));
				openSettings.owner = this;

				var previousWeekAction = new WeekNavigationTask((byte) 1);
				previousWeekAction.stateHolder = model;

				var nextWeekAction = new WeekNavigationTask((byte) 2);
				nextWeekAction.stateHolder = model;

				var page = new DashboardRenderer();
				page.activity = dialog;
				page.colors = palette;
				page.previousWeekNav = previousWeekAction;
				page.nextWeekNav = nextWeekAction;
				// The header button and the status button each get a listener that forwards to the
				// same refresh handler on this controller, with kinds 0 and 1 told apart.
				var settingsAction = new BooleanCallbackRunner((byte)(0));
				settingsAction.callback = openSettings;
				page.screen = new StepsScreen(dialog, palette, R.string.app_name,
						R.drawable.ic_settings, R.string.settings_title, false,
						settingsAction);
				page.container = UiFactory.createVerticalLayout(dialog);
				page.weekContainer = UiFactory.createVerticalLayout(dialog);
				page.journeyContainer = UiFactory.createVerticalLayout(dialog);
				page.statusText = UiFactory.createTextView(dialog, "",
						palette.mutedTextColor(), 14);
				page.statusText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
				String statusButtonText = dialog.getString(R.string.view_health_connect_status);
				var statusAction = new BooleanCallbackRunner((byte) 1);
				statusAction.callback = openSettings;
				page.statusButton = UiFactory.createButton(dialog, statusButtonText, palette,
						statusAction);
				UiFactory.setDefaultPadding(page.statusButton, 0, 4);

				var section = UiFactory.createHeaderRow(dialog, R.string.health_connect, palette);
				page.statusContainer = section;
				UiFactory.addWrappedView(page.statusContainer, page.statusText, 0);
				UiFactory.addWrappedView(page.statusContainer, page.statusButton, 8);

				var layout = (LinearLayout) page.screen.dbHelper;
				UiFactory.addWrappedView(layout, page.statusContainer, 0);
				UiFactory.addWrappedView(layout, page.container, 16);
				UiFactory.addWrappedView(layout, page.weekContainer, 16);
				UiFactory.addWrappedView(layout, page.journeyContainer, 16);
				// Same publication fence as for the backup page: the fields are stored before
				// settingsPage is assigned.
				java.lang.invoke.VarHandle.storeStoreFence();

				settingsPage = page;
				page.render(viewModelState);
				dialog.setContentView((SidePanelLayout) this.settingsPage.screen.container);
				DashboardRenderer currentPage = this.settingsPage;
				int savedScrollY = this.settingsScrollY;
				StepsScreen scroller = currentPage.screen;
				if (savedScrollY > 0) {
					var scroll = (FocusScrollView) scroller.scroll;
					var restoreScroll = new DeferredAction((byte) 1);
					restoreScroll.target = scroller;
					restoreScroll.value = savedScrollY;
					scroll.post(restoreScroll);
				}
			} else {
				settingsPage.render(viewModelState);
			}
		}

		CountLabel info;
		// Dialog choice: the privacy policy first; otherwise nothing on the backup page; otherwise
		// the banner text, if any, with the backup-result title.
		if (privacyPolicyPending) {
			var body = host.getString(R.string.health_connect_privacy_policy);
			info = new CountLabel(R.string.privacy_title, body);
		} else {
			if (backCallbackWanted) {
				info = null;
			} else {
				var bodyString = uiState.banner.text;
				if (bodyString != null) {
					info = new CountLabel(R.string.backup_result, bodyString);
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
				var infoDialogTitle = info.count;
				var infoDialogBody = info.label;

				// Dismiss action holding this controller and the dialog's title resource, run when
				// the user closes the dialog.
				var dismissAction = new DeferredAction((byte) 0);
				dismissAction.target = this;
				dismissAction.value = infoDialogTitle;
				var dialog = new Dialog(host);
				var content = UiFactory.createVerticalLayout(host);
				content.setBackground(
						UiFactory.createRoundedBackground(host, palette.surface, 20));
				UiFactory.setDefaultPadding(content, 20, 20);
				var title = UiFactory.createStyledTextView(host,
						host.getString(infoDialogTitle),
						palette.primaryText, 24, 600, false);
				title.setAccessibilityHeading(true);
				UiFactory.addWrappedView(content, title, 0);
				UiFactory.addWrappedView(content,
						UiFactory.createTextView(host, infoDialogBody,
								primaryText, 16),
						8);
				String closeString = host.getString(R.string.close);
				var closeAction = new ActionRunnable((byte) 0);
				closeAction.target = dialog;

				UiFactory.addWrappedView(content,
						UiFactory.createButton(host, closeString, palette,
								closeAction),
						8);
				// Content is wrapped in a ScrollView so a long body such as the privacy text can
				// scroll inside the dialog.
				var scrollView = new ScrollView(host);
				scrollView.addView(content);
				dialog.setContentView(scrollView);
				var dismissListener = new DismissCallbackListener();
				dismissListener.action = dismissAction;
				dialog.setOnDismissListener(dismissListener);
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
