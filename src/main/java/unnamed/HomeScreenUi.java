/*
 * Builds and updates the views of the home screen for a MainActivity. buildRow, createStepButton
 * and createLabelButton create rows and buttons and wire them to small listener objects.
 * renderState compares each incoming UiState with the last one and updates only the sections whose
 * fields changed. The view fields must be assigned before the first renderState call, because that
 * call, with lastState still null, updates every section.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.norlavik.nemi.R;
import dev.norlavik.nemi.ui.MainActivity;

import java.util.EnumMap;

public final class HomeScreenUi {
    public MainActivity activity;
    public ThemePalette theme;
    public StepsScreen scroller;
    /**
     * Last rendered state. It stays null until the first renderState, and that null makes every
     * section refresh once.
     */
    public UiState lastState;
    public LinearLayout contentContainer;
    /**
     * Each entry is passed to a RadioOptionBinder whenever the state's source changes.
     */
    public EnumMap rows;
    public LinearLayout importRow;
    public LinearLayout exportRow;
    public TextView noteText;
    public Button noteButton;
    public TextView goalText;
    public Button decreaseButton;
    public Button increaseButton;
    /**
     * Attached only to the retry button built when the status is Error.
     */
    public PendingAction retryAction;
    /**
     * Attached only to the allow button built when the status is PermissionRequired.
     */
    public PendingAction allowAction;
    public TextView hintText;
    public LinearLayout statusContainer;
    public TextView versionText;

    /**
     * Builds a tappable row with a title, a subtitle and a trailing chevron. The row carries the
     * combined description and takes screen-reader focus itself, so the texts inside it are not
     * read one by one.
     */
    public final LinearLayout buildRow(int titleRes, int subtitleRes, Runnable action) {
        MainActivity activity = this.activity;
        LinearLayout row = UiFactory.createHorizontalLayout(activity);
        String title = activity.getString(titleRes);
        String subtitle = activity.getString(subtitleRes);
        row.setContentDescription(title + ", " + subtitle);
        row.setScreenReaderFocusable(true);
        row.setMinimumHeight(UiFactory.dpToPx(activity, 60));
        ThemePalette theme = this.theme;
        row.setBackground(UiFactory.createRippleBackground(activity, theme.accent, 8, null));
        UiFactory.setDefaultPadding(row, 0, 10);
        LinearLayout labels = UiFactory.createVerticalLayout(activity);
        // 4 is IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, which hides the label texts from
        // screen readers so only the row's combined description is read.
        labels.setImportantForAccessibility(4);
        UiFactory.addWrappedView(labels, UiFactory.createStyledTextView(activity, title, theme.accent, 15, 600, false), 0);
        UiFactory.addWrappedView(labels, UiFactory.createTextView(activity, subtitle, theme.mutedTextColor(), 13), 3);
        UiFactory.addWeightedView(row, labels);
        View arrow = UiFactory.createTextView(activity, "\u203a", theme.mutedTextColor(), 22);
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so the decorative arrow is skipped.
        arrow.setImportantForAccessibility(2);
        row.addView(arrow);
        RunnableClickListener clickListener = new RunnableClickListener((byte) 2);
        clickListener.action = action;
        row.setOnClickListener(clickListener);
        return row;
    }

    /**
     * Does nothing when state equals the last rendered one. Otherwise it stores the new state
     * first, then redraws goal, source rows, status, version and banner, each only if that field
     * differs from before.
     */
    public final void renderState(UiState state) {
        TextView noteText = this.noteText;
        MainActivity activity = this.activity;
        UiState previous = this.lastState;
        if (!state.equals(previous)) {
            this.lastState = state;
            String version = state.version;
            SyncState status = state.status;
            Banner banner = state.banner;
            int goal = state.goal;
            if (previous == null || previous.goal != goal) {
                this.goalText.setText(activity.getString(R.string.selected_goal, goal));
                // A button is enabled only if moving 100 steps still gives a new value after
                // clamping to 1..100000. For goal 50, 50-100 clamps to 1, which differs, so
                // decrease stays enabled. For goal 1 the result is 1 again, so decrease is
                // disabled; goal 100000 likewise disables increase.
                this.decreaseButton.setEnabled(Math.max(1, Math.min(100000, goal - 100)) != goal);
                this.increaseButton.setEnabled(Math.max(1, Math.min(100000, goal + 100)) != goal);
            }
            // Rebinding runs only on a source change; each entry in rows is handed to a binder
            // that holds this UI and the new state.
            if (previous == null || previous.source != state.source) {
                RadioOptionBinder binder = new RadioOptionBinder();
                binder.screen = this;
                binder.selection = state;
                this.rows.forEach(binder);
            }
            if (previous == null || previous.status != status) {
                ThemePalette theme = this.theme;
                LinearLayout container = this.statusContainer;
                // The status section is rebuilt from scratch, so clearing first keeps old rows
                // from piling up.
                container.removeAllViews();
                // Status message by the declaration order of SyncState
                int messageRes;
                // Ordinals 0 and 5 share the syncing text. Reordering SyncState constants would
                // remap these messages without any error, and an ordinal outside 0 to 7 throws
                // IncompatibleClassChangeError.
                switch (status.ordinal()) {
                    case 0:
                    case 5:
                        messageRes = R.string.health_connect_syncing;
                        break;
                    case 1:
                        messageRes = R.string.health_connect_disconnected;
                        break;
                    case 2:
                        messageRes = R.string.health_connect_unavailable;
                        break;
                    case 3:
                        messageRes = R.string.health_connect_update_required;
                        break;
                    case 4:
                        messageRes = R.string.health_connect_no_step_counter;
                        break;
                    case 6:
                        messageRes = R.string.health_connect_connected;
                        break;
                    case 7:
                        messageRes = R.string.health_connect_error;
                        break;
                    default:
                        throw new IncompatibleClassChangeError();
                }
                String text = activity.getString(messageRes);
                boolean ready = status == SyncState.Ready;
                // For Ready and PermissionRequired the message shows as a chip to the right of the
                // title; for every other status it sits under the title as muted text.
                boolean showHelp = ready || status == SyncState.PermissionRequired;
                LinearLayout row = UiFactory.createHorizontalLayout(activity);
                // 1 is ACCESSIBILITY_LIVE_REGION_POLITE, so a screen reader announces the rebuilt
                // status row.
                row.setAccessibilityLiveRegion(1);
                int background = theme.background;
                int primary = theme.primaryText;
                int accent = theme.accent;
                row.setBackground(UiFactory.createRoundedBackground(activity, background, 16));
                UiFactory.setDefaultPadding(row, 12, 12);
                View dot = new View(activity);
                // The dot uses the accent colour when ready, otherwise the primary text colour at
                // 55% alpha.
                dot.setBackground(UiFactory.createRoundedBackground(
                        activity,
                        ready ? accent : UiFactory.withAlpha(primary, 0.55F),
                        4));
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
                        UiFactory.dpToPx(activity, 8),
                        UiFactory.dpToPx(activity, 8));
                dotParams.setMarginEnd(UiFactory.dpToPx(activity, 8));
                row.addView(dot, dotParams);
                LinearLayout textColumn = UiFactory.createVerticalLayout(activity);
                TextView title = UiFactory.createStyledTextView(
                        activity, activity.getString(R.string.health_connect_status), theme.primaryText, 13, 600, false);
                UiFactory.addWrappedView(textColumn, title, 0);
                if (!showHelp) {
                    UiFactory.addWrappedView(
                            textColumn, UiFactory.createTextView(activity, text, theme.mutedTextColor(), 13), 6);
                }
                UiFactory.addWeightedView(row, textColumn);
                if (showHelp) {
                    TextView chip = UiFactory.createStyledTextView(
                            activity,
                            text,
                            ready ? accent : primary,
                            13,
                            600,
                            false);
                    chip.setBackground(UiFactory.createRoundedBackground(
                            activity,
                            ready ? theme.outline : UiFactory.withAlpha(primary, 0.1F),
                            24));
                    UiFactory.setDefaultPadding(chip, 10, 4);
                    row.addView(chip);
                }
                UiFactory.addWrappedView(container, row, 0);
                if (status == SyncState.PermissionRequired) {
                    Button allow = UiFactory.createButton(
                            activity,
                            activity.getString(R.string.allow_steps_access),
                            theme,
                            this.allowAction);
                    allow.setTextColor(background);
                    allow.setBackground(UiFactory.createRippleBackground(activity, background, 12, accent));
                    // 17 is Gravity.CENTER.
                    allow.setGravity(17);
                    UiFactory.setDefaultPadding(allow, 16, 4);
                    UiFactory.addWrappedView(container, allow, 12);
                } else if (status == SyncState.Error) {
                    Button retry = UiFactory.createButton(
                            activity, activity.getString(R.string.retry), theme, this.retryAction);
                    UiFactory.setDefaultPadding(retry, 0, 4);
                    UiFactory.addWrappedView(container, retry, 12);
                }
            }
            if (previous == null || !previous.version.equals(version)) {
                this.versionText.setText(activity.getString(R.string.about_app_version, version));
            }
            // The banner's visibility and text are applied together, so any change to either
            // refreshes the rows, the hint and the note.
            if (previous == null || !previous.banner.equals(banner)) {
                boolean visible = banner.visible;
                String text = banner.text;
                // While the banner is visible, both rows are disabled and the hint is shown.
                this.importRow.setEnabled(!visible);
                this.exportRow.setEnabled(!visible);
                this.hintText.setVisibility(visible ? View.VISIBLE : View.GONE);
                noteText.setText(text);
                noteText.setVisibility(text == null ? View.GONE : View.VISIBLE);
                // The note button copies the text view's visibility, so both hide together when
                // the banner text is null.
                this.noteButton.setVisibility(noteText.getVisibility());
            }
        }
    }

    /**
     * Builds a plus or minus button that applies increment once per click and repeats while held.
     * The touch listener and the long-press listener share one RepeatClickTask, which holds this
     * button, the action and the increment. Only increment > 0 gives a plus, so zero produces a
     * minus button.
     */
    public final Button createStepButton(int increment, StepGoalAdjuster action) {
        ThemePalette theme = this.theme;
        Context activity = this.activity;
        boolean positive = increment > 0;
        String symbol = positive ? "+" : "\u2212";
        DeferredAction clickAction = new DeferredAction((byte) 2);
        clickAction.target = action;
        clickAction.value = increment;
        Button button = UiFactory.createButton(activity, symbol, theme, clickAction);
        // The description uses the absolute amount; e.g. an increment of -100 picks decrease_goal
        // with 100.
        button.setContentDescription(activity.getString(
                positive ? R.string.increase_goal : R.string.decrease_goal,
                Math.abs(increment)));
        button.setTextSize(24.0F);
        button.setGravity(17);
        button.setBackground(UiFactory.createRippleBackground(activity, theme.accent, 24, theme.surface));
        RepeatClickTask repeatTask = new RepeatClickTask();
        repeatTask.button = button;
        repeatTask.action = action;
        repeatTask.amount = increment;
        RepeatTouchListener touchListener = new RepeatTouchListener();
        touchListener.button = button;
        touchListener.repeater = repeatTask;
        button.setOnTouchListener(touchListener);
        LongPressRepeater longPressListener = new LongPressRepeater();
        longPressListener.adjuster = action;
        longPressListener.delta = increment;
        longPressListener.repeater = repeatTask;
        button.setOnLongClickListener(longPressListener);
        return button;
    }

    /**
     * Builds a button labelled with the resource string, two spaces, then label. A click runs a
     * TaskRunnable in mode 0 that holds this UI and url.
     */
    public final Button createLabelButton(int textRes, String url, String label) {
        Context activity = this.activity;
        String buttonText = activity.getString(textRes) + "  " + label;
        ThemePalette theme = this.theme;
        TaskRunnable clickAction = new TaskRunnable((byte) 0);
        clickAction.ui = this;
        clickAction.activity = url;
        Button button = UiFactory.createButton(
                activity,
                buttonText,
                theme,
                clickAction);
        button.setTextSize(14.0F);
        UiFactory.setDefaultPadding(button, 0, 8);
        return button;
    }
}
