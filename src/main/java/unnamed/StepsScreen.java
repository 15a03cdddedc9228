/*
 * Builds a screen whose padded vertical column scrolls under a header bar with a blurred backdrop,
 * and also reaches step storage. The constructor wires the header, back button, scroll listener
 * and inset listener around a SidePanelLayout. insertSteps writes daily_steps rows, loadSteps
 * reads a day range through queryRaw, and runInTransaction wraps such work in one transaction.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import dev.norlavik.nemi.ui.MainActivity;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class StepsScreen {
    public Object scroll;
    public Object container;
    public Object dbHelper;

    /**
     * Builds a screen with a scrollable content column under a blurred header bar.
     */
    public StepsScreen(MainActivity activity, ThemePalette palette, int titleRes, int iconRes, int iconDescriptionRes, boolean slideLeft, Runnable backAction) {
        // Create the scrollable content container
        var content = UiFactory.createVerticalLayout(activity);
        this.dbHelper = content;
        UiFactory.setDefaultPadding(content, 16, 16);
        var scroll = new FocusScrollView(activity);
        this.scroll = scroll;
        scroll.setVerticalScrollBarEnabled(false);
        // Without clipping to padding, content stays drawn in the padded edge, so it remains
        // visible while scrolling through it.
        scroll.setClipToPadding(false);
        // Wrap-content height lets the column grow with its children so the scroll view has
        // something to scroll.
        scroll.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        var toolbar = new ContentSnapshotLayout(activity);
        {
            // The toolbar owns this RenderNode and gets the scroll view, content and palette; its
            // fill is the background color at half alpha, and the blur uses a 14 dp radius in both
            // directions with CLAMP repeating edge pixels past the bounds.
            var backdrop = toolbar.renderNode = new RenderNode("Header backdrop");
            toolbar.scrollView = scroll;
            toolbar.content = content;
            toolbar.palette = palette;
            toolbar.extraHeight = UiFactory.dpToPx(activity, 42);
            int contentColor = palette.background;
            toolbar.backgroundColor = UiFactory.withAlpha(contentColor, 0.5F);
            float radius = UiFactory.dpToPx(activity, 14);
            backdrop.setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP));
            // ViewGroups skip their own onDraw by default; clearing the flag lets the toolbar's
            // drawing run.
            toolbar.setWillNotDraw(false);
            // The fence keeps the field writes above ordered before the toolbar is handed to the
            // view system.
            VarHandle.storeStoreFence();
            toolbar.setMinimumHeight(UiFactory.dpToPx(activity, 56));

            var title = UiFactory.createStyledTextView(activity, activity.getString(titleRes), palette.primaryText, 24, 600, true);
            title.setAccessibilityHeading(true);
            var titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // 48 dp margins on each side keep the centered title clear of the 48 dp button,
            // whichever side it sits on.
            titleParams.setMarginStart(UiFactory.dpToPx(activity, 48));
            titleParams.setMarginEnd(UiFactory.dpToPx(activity, 48));
            toolbar.addView(title, titleParams);

            var back = new ImageButton(activity);
            back.setImageResource(iconRes);
            int accentColor = palette.accent;
            back.setImageTintList(ColorStateList.valueOf(accentColor));
            back.setContentDescription(activity.getString(iconDescriptionRes));
            back.setBackground(UiFactory.createRippleBackground(activity, accentColor, 24, null));
            UiFactory.setDefaultPadding(back, 12, 12);
            var backClick = new RunnableClickListener((byte) 0x01);
            backClick.action = backAction;
            VarHandle.storeStoreFence();
            back.setOnClickListener(backClick);
            // slideLeft true places the button at START | CENTER_VERTICAL, false at END |
            // CENTER_VERTICAL.
            int hgravity = slideLeft ? Gravity.START : Gravity.END;
            int vgravity = Gravity.CENTER_VERTICAL;
            int gravity = hgravity | vgravity;
            var backParams = new FrameLayout.LayoutParams(UiFactory.dpToPx(activity, 48), UiFactory.dpToPx(activity, 48), gravity);
            toolbar.addView(back, backParams);
        }
        var container = new SidePanelLayout(this, activity, toolbar);
        this.container = container;
        container.setBackgroundColor(palette.background);
        // The scroll view is added first, so the toolbar, added later, draws over the scrolling
        // content.
        container.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(toolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        var scrollChange = new ScrollInvalidator();
        scrollChange.topBar = toolbar;
        VarHandle.storeStoreFence();
        scroll.setOnScrollChangeListener(scrollChange);
        var insets = new WindowInsetsApplier();
        insets.model = this;
        insets.activity = activity;
        insets.toolbar = toolbar;
        VarHandle.storeStoreFence();
        container.setOnApplyWindowInsetsListener(insets);
    }

    /**
     * One compiled statement is rebound for each entry and closed by try-with-resources, with
     * first() bound as the day and second() as the steps. A repeat of the same day and source
     * replaces the old count, and an empty list writes nothing.
     */
    public static void insertSteps(
            SQLiteDatabase db,
            List<ChartPoint> entries,
            String source) {
        try (var insert = db.compileStatement(
                "INSERT OR REPLACE INTO daily_steps"
                + " (day, steps, source) VALUES (?, ?, ?)")) {
            for (var entry : entries) {
                insert.bindLong(1, entry.first());
                insert.bindLong(2, entry.second());
                insert.bindString(3, source);
                insert.executeInsert();
            }
        }
    }

    /**
     * Named placeholders become positional ones bound as start then end, so sql must hold
     * :firstDay before :lastDay, each only once. The caller must close the returned cursor.
     */
    public Cursor queryRaw(String sql, long start, long end) {
        var db = ((StepsDbHelper) dbHelper).getReadableDatabase();
        var dayInterval = LifetimeStepsQuery.LIFETIME_STEPS_QUERY;
        sql = sql.replace(":firstDay", "?").replace(":lastDay", "?");
        var rows = db.rawQuery(
                sql,
                new String[]{
                        Long.toString(start),
                        Long.toString(end)
                });
        return rows;
    }

    public List<StepRecord> loadSteps(long startDay, long endDay) {
        var records = new ArrayList<StepRecord>();
        // BETWEEN includes both end days. A day with a 'HEALTH_CONNECT' row returns only that row,
        // otherwise every row of that day: HEALTH_CONNECT 5000 plus BACKUP 4000 yields just 5000,
        // while BACKUP 4000 alone yields it with fromBackup set from the 1 or 0 comparison.
        try (var rows = queryRaw("SELECT entry.day, entry.steps, entry.source = 'BACKUP' AS fromBackup\nFROM daily_steps AS entry\nWHERE entry.day BETWEEN :firstDay AND :lastDay\nAND (entry.source = 'HEALTH_CONNECT' OR NOT EXISTS (\n    SELECT 1 FROM daily_steps AS preferred\n    WHERE preferred.day = entry.day AND preferred.source = 'HEALTH_CONNECT'\n))\n ORDER BY entry.day", startDay, endDay)) {
            while (rows.moveToNext()) {
                records.add(new StepRecord(rows.getLong(0), rows.getLong(1), rows.getInt(2) != 0));
            }
        }
        // Returns an unmodifiable list, empty when no rows match.
        return List.copyOf(records);
    }

    /**
     * Runs database work in a single writable transaction, then schedules a follow-up task on the executor.
     */
    public void runInTransaction(Consumer<SQLiteDatabase> operation) {
        var db = ((StepsDbHelper) dbHelper).getWritableDatabase();
        // Begins in IMMEDIATE mode rather than EXCLUSIVE.
        db.beginTransactionNonExclusive();
        try {
            operation.accept(db);
            // Success is marked only if operation returns normally; otherwise endTransaction rolls
            // back, the exception propagates and no follow-up is scheduled.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        var executor = (Executor) this.container;
        // The follow-up runs only after the transaction has ended, with this screen as its target.
        var runnable = new ActionRunnable((byte) 0x02);
        runnable.target = this;
        VarHandle.storeStoreFence();
        executor.execute(runnable);
    }

    public StepsScreen() {}
}
