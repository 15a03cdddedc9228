/*
 * Builds the steps dashboard from a SettingsState in three sections that are redrawn separately:
 * today's progress panel in container, the weekly chart in weekContainer and the lifetime summary
 * in journeyContainer. render compares the new state with lastState and returns early when they
 * are equal. Otherwise each section is cleared and rebuilt only when the fields it shows differ,
 * while the status panel and the container margin are adjusted in place. colors, activity, the
 * containers and the navigation tasks must be set before the first render.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Path;
import android.icu.number.Notation;
import android.icu.number.NumberFormatter;
import android.icu.number.Precision;
import android.icu.text.ConstrainedFieldPosition;
import android.icu.text.DateFormat;
import android.icu.text.DateIntervalFormat;
import android.icu.util.DateInterval;
import android.icu.util.TimeZone;
import android.os.LocaleList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.norlavik.nemi.R;
import dev.norlavik.nemi.ui.MainActivity;

import java.text.NumberFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.format.TextStyle;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.StringJoiner;

@SuppressWarnings("WeakerAccess")
public final class DashboardRenderer {

    public StepsScreen screen;

    public LinearLayout container;

    public Button statusButton;

    public TextView statusText;

    public LinearLayout statusContainer;

    public LinearLayout weekContainer;

    public LinearLayout journeyContainer;

    /**
     * Click handler for the next-week button, read each time the week section is rebuilt.
     */
    public WeekNavigationTask nextWeekNav;

    public WeekNavigationTask previousWeekNav;

    public ThemePalette colors;

    public MainActivity activity;

    /**
     * State from the previous render, null before the first call; every dirty check compares
     * against it.
     */
    public SettingsState lastState;

    public DashboardRenderer() {
    }

    public void render(SettingsState state) {
        WeekNavigationTask previousWeek;
        WeekNavigationTask nextWeek;
        Resources resources;
        SettingsState snapshot = lastState;

        // Relies on SettingsState equality: an equal state skips all work, including the status and
        // margin updates.
        if (state.equals(snapshot)) {
            return;
        }
        lastState = state;

        Long lifetimeSteps = state.lifetimeSteps;
        StepRecord bestDay = state.best;
        StepRecord today = state.today;
        int goalSteps = state.goal;
        SyncState syncState = state.status;
        WeekModel week = state.week;

        // goalDirty is evaluated only when todayDirty is false, which guarantees that snapshot is
        // non-null; without that guard the first render would dereference null. Together the three
        // flags rebuild today's panel when the day record, the goal or the status text changed.
        boolean todayDirty = snapshot == null || !Objects.equals(today, snapshot.today);
        boolean goalDirty = !todayDirty && goalSteps != snapshot.goal;
        boolean statusTextDirty = !todayDirty && !goalDirty && !Objects.equals(state.statusTextRes(), snapshot.statusTextRes());

        if (todayDirty || goalDirty || statusTextDirty) {
            // The panel is rebuilt from scratch, so the previous state's views are removed first.
            container.removeAllViews();

            resources = activity.getResources();
            LocaleList locales = resources.getConfiguration().getLocales();
            // Counts use the first configured locale, so 12345 becomes 12,345 in English.
            NumberFormat fmt = NumberFormat.getIntegerInstance(locales.get(0));

            LinearLayout textColumn = UiFactory.createVerticalLayout(activity);
            // Without a record for today the count shows a dash, and the status text, if any,
            // takes the place of the unit line.
            String stepText = today != null ? fmt.format(today.steps) : "—";
            TextView stepView = UiFactory.createStyledTextView(activity, stepText, colors.primaryText, 38, 700, true);
            stepView.setMaxLines(1);
            // Shrinks the large number between sizes 10 and 38, in steps of 1, so long counts stay
            // on one line.
            stepView.setAutoSizeTextTypeUniformWithConfiguration(10, 38, 1, 2);
            UiFactory.addWrappedView(textColumn, stepView, 0);

            if (today == null) {
                Integer statusTextResId = state.statusTextRes();
                if (statusTextResId != null) {
                    String statusStr = activity.getString(statusTextResId);
                    TextView statusView = UiFactory.createStyledTextView(activity, statusStr, colors.mutedTextColor(), 13, 400, true);
                    UiFactory.addWrappedView(textColumn, statusView, 0);
                }
            } else {
                String unitStr = activity.getString(R.string.steps_unit);
                UiFactory.addWrappedView(textColumn, UiFactory.createStyledTextView(activity, unitStr, colors.mutedTextColor(), 14, 400, true), 0);

                if (today.fromBackup) {
                    String backupStr = activity.getString(R.string.from_backup);
                    UiFactory.addWrappedView(textColumn, UiFactory.createStyledTextView(activity, backupStr, colors.mutedTextColor(), 12, 400, true), 0);
                }
                // The goal comes from state.goal; 10000 steps against a goal of 10000 already
                // shows the goal-reached line.
                if (today.steps >= goalSteps) {
                    String reachedStr = activity.getString(R.string.goal_reached);
                    UiFactory.addWrappedView(textColumn, UiFactory.createStyledTextView(activity, reachedStr, colors.accent, 12, 400, true), 0);
                }
            }

            SidePanelLayout panel = new SidePanelLayout(activity, activity, textColumn);
            // Ratio of today's steps to the goal, clamped to 0..1: 7500 of 10000 gives 0.75, a
            // 270-degree arc, and 15000 clamps to 1. A missing record counts as 0.
            float progressRatio = (float) Math.max(0.0, Math.min(1.0, (double) (today != null ? today.steps : 0L) / (double) goalSteps));
            ProgressRingView ring = new ProgressRingView(activity);
            Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.paint = ringPaint;
            ring.colors = colors;
            ring.progress = progressRatio;
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(UiFactory.dpToPx(activity, 20));
            ringPaint.setStrokeCap(Paint.Cap.ROUND);
            ring.setContentDescription(activity.getString(R.string.daily_goal_progress));

            FrameLayout.LayoutParams ringParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // The ring is added before the text column so that the text draws over it.
            panel.addView(ring, ringParams);

            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, 17);
            panel.addView(textColumn, textParams);

            LinearLayout todayHeader = UiFactory.createHeaderRow(activity, R.string.today, colors);
            LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            panelParams.gravity = Gravity.CENTER_HORIZONTAL;
            panelParams.topMargin = UiFactory.dpToPx(activity, 12);
            panelParams.bottomMargin = UiFactory.dpToPx(activity, 20);
            todayHeader.addView(panel, panelParams);
            UiFactory.addWrappedView(container, todayHeader, 0);
        }

        // Outside Ready the container moves down 16dp. Layout params are reassigned only when the
        // margin changes, which avoids a needless relayout.
        int topMargin = (syncState == SyncState.Ready) ? 0 : UiFactory.dpToPx(activity, 16);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        if (marginParams.topMargin != topMargin) {
            marginParams.topMargin = topMargin;
            container.setLayoutParams(marginParams);
        }

        // Status views are updated in place, and only when the sync state changed.
        boolean statusDirty = snapshot == null || snapshot.status != syncState;
        if (statusDirty) {
            // Loading and Syncing show the syncing message without a button; any other state
            // except Ready shows the check-status message with the button.
            boolean isSyncing = syncState == SyncState.Loading || syncState == SyncState.Syncing;
            statusContainer.setVisibility(syncState == SyncState.Ready ? View.GONE : View.VISIBLE);
            statusText.setText(isSyncing ? R.string.health_connect_syncing : R.string.check_health_connect_status);
            statusButton.setVisibility(isSyncing ? Button.GONE : Button.VISIBLE);
        }

        // The week section also depends on the goal, for bar colours and scale, and on state.date,
        // for the today highlight and future-day labels. A change in either rebuilds it even when
        // the summary is equal.
        boolean weekDirty = snapshot == null
            || !state.week.equals(snapshot.week)
            || goalSteps != snapshot.goal
            || !state.date.equals(snapshot.date);

        if (weekDirty) {
            weekContainer.removeAllViews();

            // Cache navigation tasks
            previousWeek = previousWeekNav;
            nextWeek = nextWeekNav;

            resources = activity.getResources();
            LocaleList locales = resources.getConfiguration().getLocales();
            Locale locale = locales.get(0);
            long target = goalSteps;
            List<DayCell> entries = week.days();

            // Bars are scaled to the larger of the goal and the week's highest count. With a goal
            // of 10000 and a best day of 12000 the scale is 12000, so a 6000-step day fills half
            // the bar height. Days without a record count as 0.
            long newMax = Math.max(target, entries.stream().mapToLong(c -> c.entry == null ? 0L : c.entry.steps).max().orElse(0L));

            NumberFormat fmt = NumberFormat.getIntegerInstance(locale);
            String unitStr = activity.getString(R.string.steps_unit);

            LinearLayout weekHeader = UiFactory.createHeaderRow(activity, R.string.weekly_rhythm, colors);

            final int navColor = colors.primaryText;
            LinearLayout rangeHeader = UiFactory.createHorizontalLayout(activity);

            // Previous week button
            Button prevBtn = UiFactory.createButton(activity, "", colors, previousWeek);
            prevBtn.setContentDescription(activity.getString(R.string.previous_week));
            prevBtn.setEnabled(true);
            // The previous-week button is always enabled and its chevron is not flipped.
            prevBtn.setForeground(new ChevronDrawable(true, colors, activity, false, prevBtn));
            prevBtn.setForegroundGravity(Gravity.FILL);
            rangeHeader.addView(prevBtn);

            // Date range label
            LocalDate firstDay = entries.get(0).date;
            LocalDate lastDay = entries.get(entries.size() - 1).date;
            int currentYear = state.date.getYear();
            // Years are shown when either end of the range falls outside the year of state.date,
            // for example a week starting in the previous December.
            boolean spansYears = firstDay.getYear() != currentYear || lastDay.getYear() != currentYear;
            DateFormat.Field yearField = DateFormat.Field.YEAR;
            String skeleton = spansYears ? "yyMMMd" : "MMMd";
            DateIntervalFormat fmtInterval = DateIntervalFormat.getInstance(skeleton, locale);
            // Dates become epoch days times 86400000 ms, which is midnight UTC, so the formatter
            // must also use UTC or a date could shift by one in other zones.
            fmtInterval.setTimeZone(TimeZone.getTimeZone("UTC"));
            long startMillis = firstDay.toEpochDay() * 86400000L;
            long endMillis = lastDay.toEpochDay() * 86400000L;
            DateIntervalFormat.FormattedDateInterval formatted = fmtInterval.formatToValue(new DateInterval(startMillis, endMillis));
            String weekLabel;

            if (spansYears && "en".equals(locale.getLanguage())) {
                // Write each year in English labels as an apostrophe and its last two digits
                String full = formatted.toString();
                StringBuilder result = new StringBuilder(full);
                ConstrainedFieldPosition pos = new ConstrainedFieldPosition();
                pos.constrainField(yearField);
                // delta tracks how far the copy has drifted from the formatter's positions.
                // Replacing a two-character "24" with "’24" adds one character, so later fields
                // shift right by one; a four-digit field would shrink by one.
                int delta = 0;

                while (formatted.nextPosition(pos)) {
                    int srcStart = pos.getStart();
                    int srcEnd = pos.getLimit();
                    // Takes at most the last two characters, so a shorter field is kept whole.
                    String yearStr = formatted.subSequence(Math.max(srcStart, srcEnd - 2), srcEnd).toString();
                    result.replace(srcStart + delta, srcEnd + delta, '’' + yearStr);
                    delta += (yearStr.length() + 1) - (srcEnd - srcStart);
                }

                weekLabel = result.toString();
            } else {
                weekLabel = formatted.toString();
            }

            TextView navText = UiFactory.createStyledTextView(activity, weekLabel, colors.mutedTextColor(), 14, 400, true);
            // A polite live region lets screen readers announce the new range after a navigation
            // tap.
            navText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
            UiFactory.addWeightedView(rangeHeader, navText);

            // Next week button
            boolean hasNext = week.range().before();
            Button nextBtn = UiFactory.createButton(activity, "", colors, nextWeek);
            nextBtn.setContentDescription(activity.getString(R.string.next_week));
            // When week.range().before() is false the next button is disabled and its chevron dimmed.
            // The chevron is flipped so it points the opposite way.
            nextBtn.setEnabled(hasNext);
            nextBtn.setForeground(new ChevronDrawable(hasNext, colors, activity, true, nextBtn));
            nextBtn.setForegroundGravity(Gravity.FILL);
            rangeHeader.addView(nextBtn);

            UiFactory.addWrappedView(weekHeader, rangeHeader, 0);

            // No steps this week message
            boolean hasSteps = entries.stream().anyMatch(item -> item.entry != null);
            if (!hasSteps) {
                String message = activity.getString(R.string.no_steps_for_week);
                TextView msgView = UiFactory.createTextView(activity, message, navColor, 16);
                UiFactory.setDefaultPadding(msgView, 16, 0);
                UiFactory.addWrappedView(weekHeader, msgView, 12);
            }

            // Scrollable row of day cells
            HorizontalScrollView scrollView = new HorizontalScrollView(activity);
            scrollView.setFillViewport(true);
            scrollView.setHorizontalScrollBarEnabled(false);
            LinearLayout bars = UiFactory.createHorizontalLayout(activity);
            // Cells share at least 294dp of width; narrower screens scroll sideways, and wider
            // ones stretch the row to fill the viewport.
            bars.setMinimumWidth(UiFactory.dpToPx(activity, 294));

            Iterator iterator = entries.iterator();

            while (iterator.hasNext()) {
                DayCell cell = (DayCell) iterator.next();
                StepRecord record = cell.entry;
                LocalDate date = cell.date;
                Long count = record == null ? null : record.steps;
                // A day reaches the goal only when it has a record and its count is at least the
                // goal; a missing record never does.
                boolean goalReached = count != null && count >= target;
                String dateLabel = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(locale).format(date);
                String stepsLabel;
                if (count != null) {
                    stepsLabel = activity.getString(R.string.step_count, NumberFormat.getIntegerInstance(locale).format(count));
                } else {
                    // A day without a record is labelled as future when it lies after state.date
                    // and as having no steps otherwise.
                    stepsLabel = activity.getString(date.isAfter(state.date) ? R.string.future_day : R.string.no_steps_for_day);
                }

                // The cell's description joins the date, the step text and any goal or backup
                // flags, and the child labels are hidden from accessibility so that the cell is
                // read once.
                StringJoiner joiner = new StringJoiner(", ");
                joiner.add(dateLabel);
                joiner.add(stepsLabel);
                if (goalReached) {
                    joiner.add(activity.getString(R.string.goal_reached));
                }
                if (cell.entry != null && cell.entry.fromBackup) {
                    joiner.add(activity.getString(R.string.from_backup));
                }
                String accessText = joiner.toString();
                LinearLayout cellLayout = UiFactory.createVerticalLayout(activity);
                cellLayout.setScreenReaderFocusable(true);
                cellLayout.setContentDescription(accessText);
                UiFactory.setDefaultPadding(cellLayout, 2, 4);
                StepBarView bar = new StepBarView(activity);
                bar.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bar.path = new Path();
                bar.colors = colors;
                bar.stepCount = count;
                // Receives the week's scale, not the raw goal, so the tallest bar fits its cell.
                bar.goal = newMax;
                bar.goalReached = goalReached;
                UiFactory.addViewWithMargins(cellLayout, bar, 0, UiFactory.dpToPx(activity, 104));
                // Compact short notation with at most one decimal, so 12345 shows as 12.3K in
                // English.
                String barStepText = count == null ? "—" : NumberFormatter.withLocale(locale)
                        .notation(Notation.compactShort())
                        .precision(Precision.maxFraction(1))
                        .format(count)
                        .toString();
                DayOfWeek dayOfWeek = date.getDayOfWeek();
                String dayName = dayOfWeek.getDisplayName(TextStyle.SHORT_STANDALONE, locale);
                // Today's weekday label uses the accent colour and a heavier weight.
                boolean isToday = date.equals(state.date);
                int dayColor = isToday ? colors.accent : navColor;
                int dayWeight = isToday ? 600 : 400;
                TextView stepCountLabel = UiFactory.createStyledTextView(
                    activity, barStepText, navColor, 13, 400, true);
                stepCountLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                stepCountLabel.setMaxLines(1);
                stepCountLabel.setAutoSizeTextTypeUniformWithConfiguration(9, 13, 1, 2);
                UiFactory.addWrappedView(cellLayout, stepCountLabel, 4);
                TextView dayLabel = UiFactory.createStyledTextView(activity, dayName, dayColor, 13, dayWeight, true);
                dayLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                dayLabel.setMaxLines(1);
                dayLabel.setAutoSizeTextTypeUniformWithConfiguration(9, 13, 1, 2);
                UiFactory.addWrappedView(cellLayout, dayLabel, 4);
                UiFactory.addWeightedView(bars, cellLayout);
            }

            scrollView.addView(bars, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            UiFactory.addWrappedView(weekHeader, scrollView, 12);
            UiFactory.addViewWithMargins(weekHeader, UiFactory.createDivider(activity, colors), 12, UiFactory.dpToPx(activity, 1));

            // Sums only the days that have a record.
            long weekTotal = entries.stream().mapToLong(item -> item.entry == null ? 0L : item.entry.steps).sum();
            LinearLayout totalSection = UiFactory.createTitledSection(
                    activity, R.string.week_total, fmt.format(weekTotal), unitStr, colors);

            long daysWithSteps = entries.stream().filter(item -> item.entry != null).count();
            // Divides by the days that have a record, with a minimum of 1, so 21000 steps over 3
            // such days gives 7000 and an empty week gives 0. Integer division drops the
            // remainder.
            long avg = weekTotal / Math.max(daysWithSteps, 1L);
            LinearLayout avgSection = UiFactory.createTitledSection(activity, R.string.week_average, fmt.format(avg), unitStr, colors);

            LinearLayout summaryRow = UiFactory.createAdaptiveRow(activity, colors, totalSection, avgSection);
            UiFactory.addWrappedView(weekHeader, summaryRow, 12);
            UiFactory.addWrappedView(weekContainer, weekHeader, 0);
        }

        // Rebuilt only when the best-day record or the lifetime total changed.
        boolean historyDirty = snapshot == null
            || !(Objects.equals(bestDay, snapshot.best)
                && Objects.equals(lifetimeSteps, snapshot.lifetimeSteps));

        if (!historyDirty) {
            return;
        }

        journeyContainer.removeAllViews();

        resources = activity.getResources();
        LocaleList locales = resources.getConfiguration().getLocales();
        Locale bestDayLocale = locales.get(0);
        NumberFormat fmt2 = NumberFormat.getIntegerInstance(bestDayLocale);

        String bestDayDate;
        if (bestDay == null) {
            bestDayDate = activity.getString(R.string.no_recorded_steps);
        } else {
            FormatStyle style = FormatStyle.MEDIUM;
            // bestDay.day holds an epoch-day count and is converted back to a date for
            // medium-style formatting.
            LocalDate date = LocalDate.ofEpochDay(bestDay.day);
            bestDayDate = DateTimeFormatter.ofLocalizedDate(style)
                    .withLocale(bestDayLocale)
                    .format(date);
        }

        LinearLayout journeyHeader = UiFactory.createHeaderRow(activity, R.string.your_journey, colors);

        String bestDayStr = bestDay == null ? "—" : fmt2.format(bestDay.steps);
        LinearLayout bestDaySection = UiFactory.createTitledSection(
            activity, R.string.best_day, bestDayStr, bestDayDate, colors);

        // The lifetime total is shown under the lifetime-steps title, or a dash when
        // it is null.
        String lifeStr = lifetimeSteps != null ? fmt2.format(lifetimeSteps) : "—";
        String stepsUnitStr = activity.getString(R.string.steps_unit);
        LinearLayout lifeSection = UiFactory.createTitledSection(
            activity, R.string.lifetime_steps, lifeStr, stepsUnitStr, colors);

        LinearLayout journeyRow = UiFactory.createAdaptiveRow(activity, colors, bestDaySection, lifeSection);
        UiFactory.addWrappedView(journeyHeader, journeyRow, 0);
        UiFactory.addViewWithMargins(journeyHeader, UiFactory.createDivider(activity, colors), 16, UiFactory.dpToPx(activity, 1));

        String sloganStr = activity.getString(R.string.journey_slogan);
        TextView sloganView = UiFactory.createStyledTextView(activity, sloganStr, colors.mutedTextColor(), 13, 400, true);
        UiFactory.addWrappedView(journeyHeader, sloganView, 12);
        UiFactory.addWrappedView(journeyContainer, journeyHeader, 0);
    }
}
