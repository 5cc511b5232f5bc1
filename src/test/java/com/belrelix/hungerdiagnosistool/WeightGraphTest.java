/*
 * Robolectric tests that open the weight and body-fat chart activities over rows seeded straight
 * into weight_tracker and fatbody_tracker. The chart is drawn onto a bitmap canvas in legacy
 * graphics mode. Its circles are read as data points, its red paths as goal lines, and its texts
 * as labels. The tap helper touches a drawn point and redraws. The change helper opens the edit
 * dialog, types a value and presses OK. The tests check the field text, the unit label, the toast
 * and the value stored through TooolsSQLiteHelper.
 */
package com.belrelix.hungerdiagnosistool;

import static com.belrelix.hungerdiagnosistool.TestSupport.idleFor;
import static com.belrelix.hungerdiagnosistool.TestSupport.prefs;
import static com.belrelix.hungerdiagnosistool.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowCanvas.CirclePaintHistoryEvent;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The chart is read off its drawing and tapped where a point is drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WeightGraphTest {

    private SharedPreferences prefs;
    private Activity graph;
    /**
     * Refilled by every call to draw, in drawing order, so an index names a point from left to
     * right as drawn.
     */
    private final List<CirclePaintHistoryEvent> points = new ArrayList<>();
    private final List<Float> goalLines = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        prefs = prefs();
    }

    /**
     * The date column is yearmonthday times 1000, so "20250301" gives 20250301000. The value is in
     * kilograms whatever the measure: 1 shows LBs, 2 shows KGs, 3 shows stones, and fat rows use
     * 0.
     */
    private static void seed(String table, String yearmonthday, int measure, float value) {
        ContentValues row = new ContentValues();
        row.put("date", Long.parseLong(yearmonthday) * 1000);
        row.put("measure", measure);
        row.put("value", value);
        row.put("yearmonthday", yearmonthday);
        TooolsSQLiteHelper.instance().insert(table, row);
    }

    private void open(Class<? extends Activity> type) {
        // Builds the activity through its whole start. Then 500 ms of the main looper clock let
        // its posted work run before the chart is drawn.
        graph = Robolectric.buildActivity(type).setup().get();
        idle();
        draw();
    }

    private static void idle() {
        idleFor(Duration.ofMillis(500));
    }

    private void draw() {
        View chart = graph.findViewById(R.id.chart);
        // Needs the chart to be laid out already, because a bitmap can't be created with a zero
        // width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        points.clear();
        goalLines.clear();
        texts.clear();
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            points.add(drawn.getDrawnCircle(i));
        }
        for (int i = 0; i < drawn.getPathPaintHistoryCount(); i++) {
            // Only red paths count as goal lines. The vertical centre of each path's bounds gives
            // the line's y.
            if (drawn.getDrawnPathPaint(i).getColor() == Color.RED) {
                RectF line = new RectF();
                drawn.getDrawnPath(i).computeBounds(line, true);
                goalLines.add(line.centerY());
            }
        }
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
    }

    private void tap(int point) {
        View chart = graph.findViewById(R.id.chart);
        // Touches the centre of the drawn circle. Down and up at the same spot make a tap, and the
        // redraw picks up the selected point's colour.
        float x = points.get(point).centerX, y = points.get(point).centerY;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        draw();
    }

    private void change(String value) {
        // The edit dialog must be showing before its field is filled. No idling follows, so toasts
        // are read straight after the OK.
        graph.findViewById(R.id.edit_dialog_container).performClick();
        assertEquals(View.VISIBLE, graph.findViewById(R.id.dialogChangeValue).getVisibility());
        ((TextView) graph.findViewById(R.id.newvalue_edittext)).setText(value);
        graph.findViewById(R.id.dialogPressToSaveOkButton).performClick();
    }

    @Test
    public void weightGraphShowsTheWeightsAndGoalAndStoresAnEdit() {
        // A goal of 65 lies below both weights, so its line has a larger y than the first point's.
        prefs.edit().putString("userweightgoal", "65").commit();
        seed("weight_tracker", "20250301", 2, 70f);
        seed("weight_tracker", "20250308", 2, 72f);
        open(WeightGraphActivity.class);
        View editBar = graph.findViewById(R.id.edit_dialog_container);
        // The edit bar starts hidden above its place, at y = -height. It slides to 0 once a point
        // is tapped.
        assertEquals(-editBar.getHeight(), editBar.getY(), 0.5f);
        assertEquals(2, points.size());
        assertEquals(1, goalLines.size());
        assertTrue(goalLines.get(0) > points.get(0).centerY);

        tap(1);
        assertEquals("72.00", text(graph, R.id.newvalue_edittext));
        assertTrue(texts.contains("72.00 KGs") && texts.contains("08 MARCH 2025"));
        assertEquals(Color.rgb(200, 90, 90), points.get(1).paint.getColor());
        assertEquals(0f, editBar.getY(), 0.5f);

        // A comma decimal is accepted: "74,5" is stored as 74.5 kg.
        change("74,5");
        assertEquals("Change the value of 08/03", text(graph, R.id.maindialogPress_content));
        assertEquals("KGs", text(graph, R.id.dialogUnit));
        assertEquals("Value updated!", ShadowToast.getTextOfLatestToast());
        assertEquals(74.5f, TooolsSQLiteHelper.instance().getWeights().get(1).value, 0.001f);

        change("abc");
        assertEquals("Invalid input!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weightIsShownAndEditedInTheUsersUnitAndTheGoalStaysInRange() {
        // A goal of 50 is well below the lowest weight of 70, yet its line must stay inside the
        // chart's height.
        prefs.edit().putString("userweightgoal", "50").commit();
        seed("weight_tracker", "20250301", 1, 70f);
        seed("weight_tracker", "20250308", 1, 74.2f);
        open(WeightGraphActivity.class);
        float goal = goalLines.get(0);
        assertTrue(goal > points.get(0).centerY && goal < graph.findViewById(R.id.chart).getHeight());

        tap(0);
        // The value shown is 70 kg / 0.45359236 = 154.32 lb, with two decimals.
        assertEquals("154.32", text(graph, R.id.newvalue_edittext));
        assertTrue(texts.contains("154.32 LBs"));
        change("165.35");
        assertEquals("LBs", text(graph, R.id.dialogUnit));
        // The edit in pounds is stored back in kilograms.
        assertEquals(165.35f * 0.45359236f, TooolsSQLiteHelper.instance().getWeights().get(0).value, 0.001f);

        // Switches every row to stones, then reopens the chart so the labels use the new unit.
        TooolsSQLiteHelper.instance().updateWeightsMeasure(3);
        open(WeightGraphActivity.class);
        tap(0); // 75.0 kg: 11 st 11 lb
        // Stones are written as stones, a dot, then pounds rounded to two digits.
        assertEquals("11.11", text(graph, R.id.newvalue_edittext));
        assertTrue(texts.contains("11.11 STONES & LBs"));
        tap(1); // 74.2 kg: 11 st 9.58 lb
        assertTrue(texts.contains("11.10 STONES & LBs"));
        tap(0);
        // "12.8" means 12 st 8 lb, stored as 76.2035 + 3.6287 = 79.83 kg.
        change("12.8");
        assertEquals("Stones & LBs", text(graph, R.id.dialogUnit));
        assertEquals(12 * 6.350293f + 8 * 0.45359236f, TooolsSQLiteHelper.instance().getWeights().get(0).value, 0.001f);
    }

    @Test
    public void bodyFatGraphShowsTheValuesAndStoresAnEdit() {
        prefs.edit().putString("userfatgoal", "20").commit();
        seed("fatbody_tracker", "20250301", 0, 24);
        seed("fatbody_tracker", "20250308", 0, 22);
        open(FatGraphActivity.class);
        assertEquals("Body Fat %", text(graph, R.id.dialog_content));
        assertEquals(2, points.size());
        assertTrue(goalLines.get(0) > points.get(1).centerY);

        tap(1);
        // Body fat shows one decimal.
        assertEquals("22.0", text(graph, R.id.newvalue_edittext));
        assertTrue(texts.contains("22.0 %"));
        change("21.7");
        assertEquals("Change the value of 08/03", text(graph, R.id.maindialogPress_content));
        assertEquals("%", text(graph, R.id.dialogUnit));
        assertEquals("Value updated!", ShadowToast.getTextOfLatestToast());
        // "21.7" is stored as 21: the decimal part is dropped.
        assertEquals(21f, TooolsSQLiteHelper.instance().getBodyFats().get(1).value, 0f);
        change("abc");
        assertEquals("Invalid input!", ShadowToast.getTextOfLatestToast());

        // the goal Settings stores for a disabled tracker
        prefs.edit().putString("userfatgoal", "DISABLED").commit();
        // With the goal set to DISABLED, the points are still drawn but no goal line is.
        open(FatGraphActivity.class);
        assertEquals(2, points.size());
        assertTrue(goalLines.isEmpty());
    }

    @Test
    public void wholeStonesHaveNoExtraPoundsAndPoundsRoundingTo14ShowTheNextStone() {
        // 13.7 lb rounds to 14, which makes a whole stone, so the label reads 12.00 rather than
        // 11.14.
        seed("weight_tracker", "20250301", 3, 11 * 6.350293f + 13.7f * 0.45359236f);
        seed("weight_tracker", "20250308", 3, 70f);
        open(WeightGraphActivity.class);
        tap(0); // 11 st 13.7 lb
        assertTrue(texts.toString(), texts.contains("12.00 STONES & LBs"));
        // A value with no dot is whole stones with 0 lb.
        change("12");
        assertEquals(12 * 6.350293f, TooolsSQLiteHelper.instance().getWeights().get(0).value, 0.001f);

        // today's weight stored, then updated, in whole stones
        TooolsSQLiteHelper.instance().storeWeightForToday("11", 3, graph);
        // Index 2 is the row stored for today, after the two seeded rows.
        assertEquals(11 * 6.350293f, TooolsSQLiteHelper.instance().getWeights().get(2).value, 0.001f);
        TooolsSQLiteHelper.instance().storeWeightForToday("12", 3, graph);
        assertEquals(12 * 6.350293f, TooolsSQLiteHelper.instance().getWeights().get(2).value, 0.001f);
    }
}
