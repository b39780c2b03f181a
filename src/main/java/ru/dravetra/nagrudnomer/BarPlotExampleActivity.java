/*
 * Shows a sportsman's results as an androidplot bar chart in one of two views chosen by a spinner:
 * five category series built from all-time achievement data, or one series of test scores for a
 * chosen exercise. onCreate applies the theme, wires the spinners, seek bars and checkboxes, then
 * calls fillPlot to load number arrays from DBHandler and updatePlot to rebuild every series, the
 * range and domain bounds, the renderer settings and the legend. Each control listener stores its
 * state in SharedPreferences under a key prefixed with the sportsman name and under a shared key,
 * and most reads fall back from the first to the second to a default. Touching the grid stores the
 * nearest point in selection, which MyBarRenderer reads to draw that one bar with a highlight
 * formatter.
 */
package ru.dravetra.nagrudnomer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.androidplot.LineRegion;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.TextOrientationType;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.ui.widget.TextLabelWidget;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;

public class BarPlotExampleActivity extends Activity {

    /**
     * Number of bar series put on the plot by the last rebuild; it sets the legend's column count
     * and, in stacked mode, the minimum range top of 100 per series.
     */
    int countOfVisibleUpr;
    /**
     * Bar values per category plus their stacked totals; each starts as a one-element array
     * holding null until fillPlot sizes it from the chart data.
     */
    Number[] series000Numbers = {null}, series001Numbers = {null}, series002Numbers = {null}, series003Numbers = {null}, series004Numbers = {null}, series005Numbers = {null}, seriesAllNumbers = {null};

    /**
     * Category the database gives for the selected exercise; its position in categSport picks the
     * fill colour of formatter000.
     */
    String categ;
    /**
     * Upper domain boundary, set to the largest point count among the shown series; the domain
     * formatter prints nothing at this tick and at -1.
     */
    int maxRight;
    String uprForChart;
    /**
     * Exercise names this sportsman has results for, as returned by the database; the same array
     * backs the spUprs adapter, so spinner positions index it directly.
     */
    String[] listOfUpr;
    String[] categSport;
    /**
     * Test chart of the selected exercise: row 1 holds the scores, row 2 the domain labels and row
     * 0 fixes the point count.
     */
    String[][] sTestForChart000;
    /**
     * All-time achievement chart: rows 1, 4, 7, 10 and 13 hold the five category values, row 2 the
     * domain labels and row 0 fixes the point count.
     */
    String[][] sTestForChart555;
    /**
     * Colour strings index-matched with categSport and parsed with Color.parseColor when an
     * exercise is chosen.
     */
    String[] CATEG_COLORS;
    String sportsman;
    SharedPreferences settings;
    boolean showAchs;

    /**
     * llCategBA is shown in the achievement view and llUprBA in the test view; the spAchOrTest
     * listener switches them.
     */
    LinearLayout llCategBA, llUprBA;

    final String LOG_TAG = "nagrudnomer1MyLogs";
    final String S_GENDER = "gender";
    final String S_CATEG_VS = "categVS";
    final String S_CATEG_FORCE = "categForce";
    final String S_SPORTSMAN = "sportsman";
    final String S_NAMES = "names";
    final String S_ACHIVEMENT = "achivement";
    final String S_EDIZM = "edIzm";
    final String S_UPR = "upr";
    /**
     * Opened in onCreate and closed in onDestroy; fillPlot and the exercise spinner query it.
     */
    DBHandler db;

    private static final String NO_SELECTION_TXT = "";
    private XYPlot plot;

    private XYSeries series001;
    private CheckBox series001CheckBox;
    private XYSeries series002;
    private CheckBox series002CheckBox;
    private XYSeries series003;
    private CheckBox series003CheckBox;
    private XYSeries series004;
    private CheckBox series004CheckBox;
    private XYSeries series005;
    private CheckBox series005CheckBox;
    private XYSeries series1, series2;
    private CheckBox series1CheckBox;
    private CheckBox series2CheckBox;
    private XYSeries series000;
    /**
     * Assigned in updatePlot to the very same objects as series001 to series005; adding one again
     * with a label-only LineAndPointFormatter draws its values over the bars.
     */
    private XYSeries series001_value, series002_value, series003_value, series004_value, series005_value;


    private Spinner spRenderStyle, spWidthStyle, spSeriesSize, spUprs, spAchOrTest;
    /**
     * Point index and series of the last touched point, or null when none; MyBarRenderer reads it
     * on every draw to choose the highlight formatter.
     */
    private Pair<Integer, XYSeries> selection;
    private SeekBar sbFixedWidth;

    private SeekBar sbVariableWidth;
    /**
     * formatter000 is re-created whenever an exercise is chosen, taking the colour of that
     * exercise's category; the others keep their fixed colours.
     */
    private MyBarFormatter formatter000, formatter001, formatter002, formatter003, formatter004, formatter005;
    private MyBarFormatter formatter1;
    private MyBarFormatter formatter2;
    private MyBarFormatter selectionFormatter;
    /**
     * Label showing the title and value of the touched point; kept hidden while selection is null.
     */
    private TextLabelWidget selectionWidget;
    private AdView mAdView;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are loaded before super.onCreate because initTheme reads them, and a theme
        // has to be set before the content view is inflated.
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        initTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bar_plot_example);
        // инициализация банера ////////////////////////////////////////////////////////////////////
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        //код ниже это объект AdRequest - объект, содержащий настройки таргетирования и информацию об оперделенном запросе на рекламу.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        ////////////////////////////////////////////////////////////////////////////////////////////

        Resources res = getApplication().getResources();
        // This name prefixes every per-sportsman preference key and is passed to all database
        // queries below.
        sportsman = settings.getString(S_SPORTSMAN, res.getString(R.string.field_new_sportsman));

        // On a fresh activity db is still null, so close throws and the empty catch ignores it
        // before a new handler is opened.
        try {
            db.close();
        } catch (Exception e) {
        }
        db = new DBHandler(this);
        // Colours and category names come either from resources or from a custom configuration,
        // see fillArr; both lists are matched by index.
        CATEG_COLORS = fillArr(R.array.categColors);
        categSport = fillArr(R.array.categSport);

        // initialize our XYPlot reference:
        plot = findViewById(R.id.plot);


        // Fill alpha 200 of 255 leaves the bars slightly see-through, and each category series
        // gets its own colour with a light grey border.
        formatter000 = new MyBarFormatter(Color.argb(200, 100, 150, 100), Color.LTGRAY);
        formatter001 = new MyBarFormatter(Color.argb(200, 100, 100, 150), Color.LTGRAY);
        formatter002 = new MyBarFormatter(Color.argb(200, 150, 100, 100), Color.LTGRAY);
        formatter003 = new MyBarFormatter(Color.argb(200, 150, 150, 100), Color.LTGRAY);
        formatter004 = new MyBarFormatter(Color.argb(200, 100, 150, 150), Color.LTGRAY);
        formatter005 = new MyBarFormatter(Color.argb(200, 150, 100, 150), Color.LTGRAY);

        formatter1 = new MyBarFormatter(Color.argb(200, 100, 150, 100), Color.LTGRAY);
        formatter2 = new MyBarFormatter(Color.argb(200, 100, 100, 150), Color.LTGRAY);

        // Yellow fill with a white border, returned by MyBarRenderer only for the touched point.
        selectionFormatter = new MyBarFormatter(Color.YELLOW, Color.WHITE);

        // setup the selection label widget:
        selectionWidget = new TextLabelWidget(plot.getLayoutManager(), NO_SELECTION_TXT, new SizeMetrics(PixelUtils.dpToPix(100), SizeLayoutType.ABSOLUTE, PixelUtils.dpToPix(100), SizeLayoutType.ABSOLUTE), TextOrientationType.HORIZONTAL);
        selectionWidget.getLabelPaint().setTextSize(PixelUtils.dpToPix(16));
        Paint p = new Paint();
        p.setARGB(100, 0, 0, 0);
        selectionWidget.setBackgroundPaint(p);
        // Centred horizontally and hung 45 dp below the top by its top-middle anchor.
        selectionWidget.position(0, XLayoutStyle.RELATIVE_TO_CENTER, PixelUtils.dpToPix(45), YLayoutStyle.ABSOLUTE_FROM_TOP, AnchorPosition.TOP_MIDDLE);
        selectionWidget.pack();
        selectionWidget.setVisible(false);

        // setup range labels:
        plot.setTicksPerRangeLabel(3);
        plot.setRangeLabel(getApplication().getResources().getString(R.string.field_balls));

        // The range always starts at 0; the top is only given a minimum later with setRangeTopMin,
        // so larger values still stretch it.
        plot.setRangeLowerBoundary(0, BoundaryMode.FIXED);
        plot.getGraphWidget().setGridPadding(30, 10, 30, 0);
        plot.getGraphWidget().setMarginBottom(55);
        // setup our domain label:
        plot.setTicksPerDomainLabel(1);
        // Labels are tilted 45 degrees and the domain advances by 1 per step, so each point index
        // gets its own label from the domain format set below.
        plot.getGraphWidget().setDomainLabelOrientation(45);
        plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);
        // Range labels are whole numbers only.
        plot.setRangeValueFormat(new DecimalFormat("#"));
        // The domain origin line takes the grid line colour so it does not stand out from the rest
        // of the grid.
        plot.getGraphWidget().getDomainOriginLinePaint().setColor(plot.getGraphWidget().getDomainGridLinePaint().getColor());

        // setup checkbox listeners:
        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Defaults point at the first category, so an id matched by no case toggles
                // series001.
                MyBarFormatter formatter = formatter001;
                // No line, vertex or fill colour: this formatter draws only red value labels at
                // each point.
                LineAndPointFormatter formatter_value = new LineAndPointFormatter(null, null, null, new PointLabelFormatter(Color.RED));
                XYSeries series = series001;
                XYSeries series_value = series001_value;
                // Each state is written under both the per-sportsman key and the shared key, so a
                // sportsman with no saved state inherits the last choice made for anyone.
                final SharedPreferences.Editor editor = settings.edit();
                switch (compoundButton.getId()) {
                    case R.id.s001CheckBox:
                        formatter = formatter001;
                        series = series001;
                        series_value = series001_value;
                        editor.putBoolean(sportsman+"_" + "series001CheckBox", b);
                        editor.putBoolean("series001CheckBox", b);
                        break;
                    case R.id.s002CheckBox:
                        formatter = formatter002;
                        series = series002;
                        series_value = series002_value;
                        editor.putBoolean(sportsman+"_" + "series002CheckBox", b);
                        editor.putBoolean("series002CheckBox", b);
                        break;
                    case R.id.s003CheckBox:
                        formatter = formatter003;
                        series = series003;
                        series_value = series003_value;
                        editor.putBoolean(sportsman+"_" + "series003CheckBox", b);
                        editor.putBoolean("series003CheckBox", b);
                        break;
                    case R.id.s004CheckBox:
                        formatter = formatter004;
                        series = series004;
                        series_value = series004_value;
                        editor.putBoolean(sportsman+"_" + "series004CheckBox", b);
                        editor.putBoolean("series004CheckBox", b);
                        break;
                    case R.id.s005CheckBox:
                        formatter = formatter005;
                        series = series005;
                        series_value = series005_value;
                        editor.putBoolean(sportsman+"_" + "series005CheckBox", b);
                        editor.putBoolean("series005CheckBox", b);
                        break;
                    default:
                        break;
                }
                editor.commit();
                // Whatever is added or removed here, updatePlot below clears the plot, rebuilds it
                // from every checkbox's current state and resets countOfVisibleUpr.
                if (b) {

                    plot.addSeries(series, formatter);
                    plot.addSeries(series_value, formatter_value);
                    countOfVisibleUpr++;

                } else {
                    plot.removeSeries(series);
                    plot.removeSeries(series_value);
                    countOfVisibleUpr--;
                }

                // Stacked bars add up, so the minimum top grows with the number of visible series,
                // e.g. three visible categories give at least 300; other styles use 100.
                if (BarRenderer.BarRenderStyle.STACKED == spRenderStyle.getSelectedItem()) {
                    plot.setRangeTopMin((countOfVisibleUpr) * 100);
                } else {
                    plot.setRangeTopMin((100));
                }
                updatePlot();
                plot.redraw();

            }
        };
        plot.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first touch of a gesture picks a point; returning true consumes every
                // event so the plot view does no other touch handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onPlotClicked(new PointF(event.getX(), event.getY()));
                }
                return true;
            }
        });
        //spAchOrTest
        String[] kindsOfChart = fillArr(R.array.axises);
        spAchOrTest = (Spinner) findViewById(R.id.spAchOrTest);
        ArrayAdapter<String> adapterSpAchOrTest = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, kindsOfChart);
        adapterSpAchOrTest.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAchOrTest.setAdapter(adapterSpAchOrTest);
        // Restores the view: per-sportsman key, then shared key, then 1, which is a non-zero
        // position and so the single-exercise view.
        spAchOrTest.setSelection(settings.getInt(sportsman + "_" + "spAchOrTest", settings.getInt("spAchOrTest", 1)));
        spAchOrTest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                // Position 0 is the achievement view with category checkboxes; any other position
                // hides them and shows the exercise spinner. updatePlot skips series whose
                // checkbox is not VISIBLE, so this visibility also decides which category series
                // get drawn.
                if (pos == 0) {
                    series001CheckBox.setVisibility(View.VISIBLE);
                    series002CheckBox.setVisibility(View.VISIBLE);
                    series003CheckBox.setVisibility(View.VISIBLE);
                    series004CheckBox.setVisibility(View.VISIBLE);
                    series005CheckBox.setVisibility(View.VISIBLE);
                    spUprs.setVisibility(View.GONE);
                    llUprBA.setVisibility(View.GONE);
                    llCategBA.setVisibility(View.VISIBLE);
                } else {
                    series001CheckBox.setVisibility(View.INVISIBLE);
                    series002CheckBox.setVisibility(View.INVISIBLE);
                    series003CheckBox.setVisibility(View.INVISIBLE);
                    series004CheckBox.setVisibility(View.INVISIBLE);
                    series005CheckBox.setVisibility(View.INVISIBLE);
                    spUprs.setVisibility(View.VISIBLE);
                    // With no exercises in the list the spinner stays hidden even in the test
                    // view.
                    if (spUprs.getCount() <= 0) {
                        spUprs.setVisibility(View.GONE);
                    } else {
                        spUprs.setVisibility(View.VISIBLE);
                    }
                    llUprBA.setVisibility(View.VISIBLE);
                    llCategBA.setVisibility(View.GONE);
                }
                // Saved before updatePlot because updatePlot and the domain format read the view
                // back from preferences, not from the spinner.
                final SharedPreferences.Editor editor = settings.edit();
                editor.putInt(sportsman+"_"+"spAchOrTest", pos);
                editor.putInt( "spAchOrTest", pos);
                editor.commit();
                updatePlot();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        listOfUpr = db.getTestsNamesByPersonName(sportsman);

        // Saved exercise name, per sportsman then shared; when nothing is stored the placeholder
        // matches no list entry and the first exercise is used.
        uprForChart = settings.getString(sportsman+"_"+"uprForChart", settings.getString("uprForChart", "- - -"));
        // spUprs
        spUprs = (Spinner) findViewById(R.id.spUprs);
        ArrayAdapter<String> adapterSpUprs = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listOfUpr);
        adapterSpUprs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUprs.setAdapter(adapterSpUprs);

        //индекс выбранного упражнения в списке
        int selectedUprItemPosition = -1;
        // Linear search by exact name; the first match stops the loop.
        for (int i = 0; i < listOfUpr.length; i++) {
            if (listOfUpr[i].equals(uprForChart)) {
                selectedUprItemPosition = i;
                break;
            }
        }
        // Found: load its category. Not found but the list has entries: switch to the first one.
        // Empty list: only a toast is shown and categ stays unset.
        if (selectedUprItemPosition != -1) {
            categ = db.getCategByUpr(listOfUpr[selectedUprItemPosition]);

        } else {
            if (listOfUpr.length > 0) {
                uprForChart = listOfUpr[0];
                categ = db.getCategByUpr(uprForChart);

            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "У спортсмена (" + sportsman + ") нет выполненных упражнений", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        spUprs.setSelection(selectedUprItemPosition);


        spUprs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {

                // Stays 0, the first colour, when categ matches no name in categSport; with
                // duplicate names the last matching index wins.
                int indexOfCategColor = 0;
                try {
                    // The adapter is built on listOfUpr, so pos indexes both the same way.
                    uprForChart = (String) arg0.getItemAtPosition(pos);
                    categ = db.getCategByUpr(listOfUpr[pos]);
                    for (int i = 0; i < categSport.length; i++) {
                        if (categ.equals(categSport[i])) {
                            indexOfCategColor = i;
                        }
                    }

                    // The test-view bar takes the colour of its exercise's category.
                    formatter000 = new MyBarFormatter(Color.parseColor(CATEG_COLORS[indexOfCategColor]), Color.LTGRAY);
                    final SharedPreferences.Editor editor = settings.edit();
                    editor.putString(sportsman+"_"+"uprForChart", uprForChart);
                    editor.putString("uprForChart", uprForChart);
                    editor.commit();
                    // The test table depends on uprForChart, so it is reloaded before the plot is
                    // rebuilt.
                    fillPlot();
                    updatePlot();
                } catch (Exception e) {
                    if (settings.getBoolean("bShowConfigTroubleToast", true)) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Ошибка в конфигурации", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spRenderStyle = (Spinner) findViewById(R.id.spRenderStyle);
        ArrayAdapter<BarRenderer.BarRenderStyle> spinnerRenderStyleAdapter = new ArrayAdapter<BarRenderer.BarRenderStyle>(
                this,
                android.R.layout.simple_spinner_item, BarRenderer.BarRenderStyle.values());
        spinnerRenderStyleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRenderStyle.setAdapter(spinnerRenderStyleAdapter);
        // The adapter lists BarRenderStyle.values() in order, so a spinner position equals an
        // ordinal; STACKED is the default.
        spRenderStyle.setSelection(settings.getInt(sportsman+"_"+"spRenderStyle", settings.getInt( "spRenderStyle", BarRenderer.BarRenderStyle.STACKED.ordinal())));
        spRenderStyle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                // Only saves the position; updatePlot reads the style straight from the spinner.
                final SharedPreferences.Editor editor = settings.edit();
                editor.putInt(sportsman+"_"+"spRenderStyle", pos);
                editor.putInt("spRenderStyle", pos);
                editor.commit();
                updatePlot();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spWidthStyle = (Spinner) findViewById(R.id.spWidthStyle);
        ArrayAdapter<BarRenderer.BarWidthStyle> spinnerWidthStyleAdapter = new ArrayAdapter<BarRenderer.BarWidthStyle>(
                this,
                android.R.layout.simple_spinner_item, BarRenderer.BarWidthStyle.values());
        spinnerWidthStyleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spWidthStyle.setAdapter(spinnerWidthStyleAdapter);
        spWidthStyle.setSelection(settings.getInt(sportsman+"_"+"spWidthStyle", settings.getInt("spWidthStyle", BarRenderer.BarWidthStyle.FIXED_WIDTH.ordinal())));
        spWidthStyle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                final SharedPreferences.Editor editor = settings.edit();
                // Fixed width shows the bar width slider; any other width style shows the gap
                // slider instead. The chosen visibility is saved so it can be restored on the next
                // start.
                if (BarRenderer.BarWidthStyle.FIXED_WIDTH == spWidthStyle.getSelectedItem()) {
                    sbFixedWidth.setVisibility(View.VISIBLE);
                    sbVariableWidth.setVisibility(View.INVISIBLE);
                    editor.putInt(sportsman+"_"+"sbFixedWidth_Visible", View.VISIBLE);
                    editor.putInt(sportsman+"_"+"sbVariableWidth_Visible", View.INVISIBLE);
                    editor.putInt( "sbFixedWidth_Visible", View.VISIBLE);
                    editor.putInt( "sbVariableWidth_Visible", View.INVISIBLE);
                } else {
                    sbFixedWidth.setVisibility(View.INVISIBLE);
                    sbVariableWidth.setVisibility(View.VISIBLE);
                    editor.putInt(sportsman+"_"+"sbFixedWidth_Visible", View.INVISIBLE);
                    editor.putInt(sportsman+"_"+"sbVariableWidth_Visible", View.VISIBLE);
                    editor.putInt( "sbFixedWidth_Visible", View.INVISIBLE);
                    editor.putInt( "sbVariableWidth_Visible", View.VISIBLE);
                }
                editor.putInt(sportsman+"_"+"spWidthStyle", pos);
                editor.putInt("spWidthStyle", pos);
                editor.commit();
                updatePlot();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        sbFixedWidth = (SeekBar) findViewById(R.id.sbFixed);
        // Progress is used as the bar width in updatePlot; 50 when nothing is stored.
        sbFixedWidth.setProgress(settings.getInt(sportsman+"_"+"sbFixedWidth", settings.getInt("sbFixedWidth", 50)));
        // Visibility was stored as a View constant and is read only from the per-sportsman key,
        // defaulting to VISIBLE.
        sbFixedWidth.setVisibility(settings.getInt(sportsman+"_"+"sbFixedWidth_Visible", View.VISIBLE));
        sbFixedWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress step commits preferences and rebuilds the whole plot, so dragging
                // does this once per step.
                final SharedPreferences.Editor editor = settings.edit();
                editor.putInt(sportsman+"_"+"sbFixedWidth", progress);
                editor.putInt( "sbFixedWidth", progress);
                editor.commit();
                updatePlot();
            }
        });

        sbVariableWidth = (SeekBar) findViewById(R.id.sbVariable);
        // Progress is used as the bar gap in updatePlot; 1 when nothing is stored.
        sbVariableWidth.setProgress(settings.getInt(sportsman+"_"+"sbVariableWidth", settings.getInt("sbVariableWidth", 1)));
        // Read only from the per-sportsman key, defaulting to INVISIBLE so that one of the two
        // sliders is shown on a first start.
        sbVariableWidth.setVisibility(settings.getInt(sportsman+"_"+"sbVariableWidth_Visible", View.INVISIBLE));
        sbVariableWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                final SharedPreferences.Editor editor = settings.edit();
                editor.putInt(sportsman+"_"+"sbVariableWidth", progress);
                editor.putInt("sbVariableWidth", progress);
                editor.commit();
                updatePlot();
            }
        });
        plot.setDomainValueFormat(new Format() {

            @Override
            public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
                // Domain values are point indexes, so the integer part selects a column of row 2
                // of the active table.
                int num = ((Number) object).intValue();

                // the domain index is shown as the label from the chart data; the edge ticks stay empty
                if (num == -1 || num == maxRight) {
                    buffer.append("");
                } else if (settings.getInt(sportsman+"_"+"spAchOrTest", 0) == 0) {
                    buffer.append(sTestForChart555[2][num]);
                } else {
                    buffer.append(sTestForChart000[2][num]);
                }


                return buffer;
            }

            @Override
            public Object parseObject(String string, ParsePosition position) {
                return null;  // not used
            }
        });
        series001CheckBox = (CheckBox) findViewById(R.id.s001CheckBox);
        series002CheckBox = (CheckBox) findViewById(R.id.s002CheckBox);
        series003CheckBox = (CheckBox) findViewById(R.id.s003CheckBox);
        series004CheckBox = (CheckBox) findViewById(R.id.s004CheckBox);
        series005CheckBox = (CheckBox) findViewById(R.id.s005CheckBox);
        // Every category is shown unless a stored choice says otherwise.
        series001CheckBox.setChecked(settings.getBoolean(sportsman+"_"+"series001CheckBox", settings.getBoolean( "series001CheckBox", true)));
        series002CheckBox.setChecked(settings.getBoolean(sportsman+"_"+"series002CheckBox", settings.getBoolean( "series002CheckBox", true)));
        series003CheckBox.setChecked(settings.getBoolean(sportsman+"_"+"series003CheckBox", settings.getBoolean( "series003CheckBox", true)));
        series004CheckBox.setChecked(settings.getBoolean(sportsman+"_"+"series004CheckBox", settings.getBoolean( "series004CheckBox", true)));
        series005CheckBox.setChecked(settings.getBoolean(sportsman+"_"+"series005CheckBox", settings.getBoolean( "series005CheckBox", true)));
        // Listeners are attached only after the stored states are set, so restoring them does not
        // write preferences or rebuild the plot.
        series001CheckBox.setOnCheckedChangeListener(checkListener);
        series002CheckBox.setOnCheckedChangeListener(checkListener);
        series003CheckBox.setOnCheckedChangeListener(checkListener);
        series004CheckBox.setOnCheckedChangeListener(checkListener);
        series005CheckBox.setOnCheckedChangeListener(checkListener);

        llUprBA = (LinearLayout) findViewById(R.id.llUprBA);
        llCategBA = (LinearLayout) findViewById(R.id.llCategBA);
        //Инициализация данных в таблицах и текстовых компонентах
        fillPlot();
        updatePlot();
    }

    /**
     * Returns the string items of an array resource: straight from resources when configName is
     * default or unset, otherwise from values saved in preferences.
     */
    public String[] fillArr(int id) {
        boolean useDefault = settings.getString("configName", "default").equals("default");
        String[] result;
        if (useDefault) {
            TypedArray a = getResources().obtainTypedArray(id);
            result = new String[a.length()];
            for (int i = 0; i < a.length(); i++) {
                result[i] = a.getString(i);
            }
        } else {
            // custom configuration: items are stored in the preferences as <name>_index_<n>
            String id_str = getResources().getResourceEntryName(id);
            String temp = "";
            int kol = 0;
            // Scans indexes 0 to 99 in order, so gaps are skipped and later items move up: keys at
            // indexes 0 and 2 give a two-item array.
            for (int i = 0; i < 100; i++) {
                try {
                    if (settings.contains(id_str + "_index_" + i)) {
                        kol++;
                        // Values are joined with =:= and split back below; e.g. A and B give
                        // A=:=B=:=, which splits with limit -1 into A, B and an empty trailing
                        // piece, and only the first kol pieces are kept.
                        temp += settings.getString(id_str + "_index_" + i, "") + "=:=";
                    }
                } catch (Exception e) {
                }
            }
            result = new String[kol];
            for (int i = 0; i < kol; i++) {
                result[i] = temp.split("=:=", -1)[i];
            }
        }
        return result;
    }

    /**
     * Loads both chart tables for the current sportsman and exercise and turns their string rows
     * into the Number arrays that updatePlot reads.
     */
    void fillPlot() {
        sTestForChart555 = db.getAchForChartAllTime(sportsman);
        // Array sizes follow row 0, while the loop below runs over row 1.
        series001Numbers = new Number[sTestForChart555[0].length];
        series002Numbers = new Number[sTestForChart555[0].length];
        series003Numbers = new Number[sTestForChart555[0].length];
        series004Numbers = new Number[sTestForChart555[0].length];
        series005Numbers = new Number[sTestForChart555[0].length];
        seriesAllNumbers = new Number[sTestForChart555[0].length];
        myLog(LOG_TAG, "sTestForChart555.length = " + sTestForChart555.length);


        for (int i = 0; i < sTestForChart555[1].length; i++) {
            // The leading 0 makes an empty cell parse as 0, and 45 becomes 045, still 45; a value
            // that is not plain digits, such as -5, makes Integer.valueOf throw.
            series001Numbers[i] = Integer.valueOf("0" + sTestForChart555[1][i]);
            series002Numbers[i] = Integer.valueOf("0" + sTestForChart555[4][i]);
            series003Numbers[i] = Integer.valueOf("0" + sTestForChart555[7][i]);
            series004Numbers[i] = Integer.valueOf("0" + sTestForChart555[10][i]);
            series005Numbers[i] = Integer.valueOf("0" + sTestForChart555[13][i]);
            // myLog has an empty body, but its message arguments, including these parses, are
            // still computed.
            myLog(LOG_TAG, "Integer.valueOf(0+sTestForChart555[01][" + i + "]) = " + Integer.valueOf("0" + sTestForChart555[1][i]));
            myLog(LOG_TAG, "Integer.valueOf(0+sTestForChart555[31][" + i + "]) = " + Integer.valueOf("0" + sTestForChart555[4][i]));
            myLog(LOG_TAG, "Integer.valueOf(0+sTestForChart555[61][" + i + "]) = " + Integer.valueOf("0" + sTestForChart555[7][i]));
            myLog(LOG_TAG, "Integer.valueOf(0+sTestForChart555[91][" + i + "]) = " + Integer.valueOf("0" + sTestForChart555[10][i]));
            myLog(LOG_TAG, "Integer.valueOf(0+sTestForChart555[121][" + i + "]) = " + Integer.valueOf("0" + sTestForChart555[13][i]));
        }

        // Test scores of the exercise in uprForChart for this sportsman.
        sTestForChart000 = db.getTestForChartAllTime(uprForChart, sportsman);
        series000Numbers = new Number[sTestForChart000[0].length];
        myLog(LOG_TAG, "sTestForChart000.length = " + sTestForChart000.length);


        for (int i = 0; i < sTestForChart000[1].length; i++) {
            series000Numbers[i] = Integer.valueOf("0" + sTestForChart000[1][i]);
            myLog(LOG_TAG, "Integer.valueOf(0+sTestForChart000[1][i]) = " + Integer.valueOf("0" + sTestForChart000[1][i]));
        }

        int spAchOrTestPos = settings.getInt(sportsman+"_"+"spAchOrTest", 0);

    }

    /**
     * Rebuilds the plot from scratch: recreates the series from the number arrays, adds those the
     * current view and checkboxes allow, applies renderer options from the spinners and seek bars,
     * adds value-label series, then sets the domain bounds and the legend.
     */
    private void updatePlot() {
        // Remove all current series from each plot
        for (XYSeries series : plot.getSeriesSet()) {
            plot.removeSeries(series);
        }

        // Setup our Series with the selected number of elements
        series001 = new SimpleXYSeries(Arrays.asList(series001Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "1.");
        series002 = new SimpleXYSeries(Arrays.asList(series002Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "2.");
        series003 = new SimpleXYSeries(Arrays.asList(series003Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "3.");
        series004 = new SimpleXYSeries(Arrays.asList(series004Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "4.");
        series005 = new SimpleXYSeries(Arrays.asList(series005Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "5.");
        try {
            // The title uses the third space-separated word of the exercise name, e.g. a b 12
            // gives Упр№12. With fewer words this throws, series000 keeps its previous value and
            // the categories keep the plain titles; a categSport of fewer than five entries stops
            // the renames partway the same way.
            series000 = new SimpleXYSeries(Arrays.asList(series000Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Упр№" + uprForChart.split(" ")[2]);
            series001 = new SimpleXYSeries(Arrays.asList(series001Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "1." + categSport[0]);
            series002 = new SimpleXYSeries(Arrays.asList(series002Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "2." + categSport[1]);
            series003 = new SimpleXYSeries(Arrays.asList(series003Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "3." + categSport[2]);
            series004 = new SimpleXYSeries(Arrays.asList(series004Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "4." + categSport[3]);
            series005 = new SimpleXYSeries(Arrays.asList(series005Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "5." + categSport[4]);
        } catch (Exception e) {
        }

        // Same objects, not copies, so they always carry the current values.
        series001_value = series001;
        series002_value = series002;
        series003_value = series003;
        series004_value = series004;
        series005_value = series005;

        // Recounted from zero on every rebuild, together with the domain width.
        countOfVisibleUpr = 0;
        maxRight = 0;
        // A non-zero stored view means the single-exercise test chart.
        if (settings.getInt(sportsman+"_"+"spAchOrTest", 0) != 0) {
            plot.addSeries(series000, formatter000);
            countOfVisibleUpr = 1;
            // The test series sets the starting domain width before any visible category can widen
            // it.
            maxRight = series000Numbers.length;
            // Hiding the style spinner also skips the stacked and overlaid label branches below,
            // since both check its visibility.
            spRenderStyle.setVisibility(View.INVISIBLE);
            // The same series added a second time with a label-only formatter prints its values in
            // white over the bars.
            plot.addSeries(series000, new LineAndPointFormatter(null, null, null, new PointLabelFormatter(Color.WHITE)));
        } else {
            spRenderStyle.setVisibility(View.VISIBLE);
        }

        // A category is drawn only when its box is both checked and visible, which is true only in
        // the achievement view.
        if (series001CheckBox.isChecked() && series001CheckBox.getVisibility() == View.VISIBLE) {
            plot.addSeries(series001, formatter001);
            countOfVisibleUpr++;
            // length + 1 > maxRight holds whenever length >= maxRight, so maxRight ends as the
            // largest length: a test series of 4 points and a category of 6 give 6.
            if (series001Numbers.length + 1 > maxRight) {
                maxRight = series001Numbers.length;
            }
        }

        if (series002CheckBox.isChecked() && series002CheckBox.getVisibility() == View.VISIBLE) {
            plot.addSeries(series002, formatter002);
            countOfVisibleUpr++;
            if (series002Numbers.length + 1 > maxRight) {
                maxRight = series002Numbers.length;
            }
        }
        if (series003CheckBox.isChecked() && series003CheckBox.getVisibility() == View.VISIBLE) {
            plot.addSeries(series003, formatter003);
            countOfVisibleUpr++;
            if (series003Numbers.length + 1 > maxRight) {
                maxRight = series003Numbers.length;
            }
        }
        if (series004CheckBox.isChecked() && series004CheckBox.getVisibility() == View.VISIBLE) {
            plot.addSeries(series004, formatter004);
            countOfVisibleUpr++;
            if (series004Numbers.length + 1 > maxRight) {
                maxRight = series004Numbers.length;
            }
        }
        if (series005CheckBox.isChecked() && series005CheckBox.getVisibility() == View.VISIBLE) {
            plot.addSeries(series005, formatter005);
            countOfVisibleUpr++;
            if (series005Numbers.length + 1 > maxRight) {
                maxRight = series005Numbers.length;
            }
        }

        // The renderer is only touched when at least one bar series is on the plot.
        if (countOfVisibleUpr != 0) {
            //-----------------Заполнение диаграммы --------------------------
            MyBarRenderer renderer = (MyBarRenderer) plot.getRenderer(MyBarRenderer.class);

            renderer.setBarRenderStyle((BarRenderer.BarRenderStyle) spRenderStyle.getSelectedItem());
            renderer.setBarWidthStyle((BarRenderer.BarWidthStyle) spWidthStyle.getSelectedItem());
            // The fixed slider sets the bar width and the variable slider sets the gap between
            // bars.
            renderer.setBarWidth(sbFixedWidth.getProgress());
            renderer.setBarGap(sbVariableWidth.getProgress());

        }
        // Only the achievement view can show the style spinner, so stacked totals are built from
        // the achievement table alone.
        if (spRenderStyle.getVisibility() == View.VISIBLE && BarRenderer.BarRenderStyle.STACKED == spRenderStyle.getSelectedItem()) {
            plot.setRangeTopMin((countOfVisibleUpr) * 100);
            // sum of the visible series, shown as a label on top of each stack
            for (int i = 0; i < sTestForChart555[1].length; i++) {
                int total = 0;

                if (series001CheckBox.isChecked() && series001CheckBox.getVisibility() == View.VISIBLE) {
                    // total starts at 0, so assigning here gives the same result as adding.
                    total = series001Numbers[i].intValue() + 0;
                }
                if (series002CheckBox.isChecked() && series002CheckBox.getVisibility() == View.VISIBLE) {
                    total += series002Numbers[i].intValue();
                }
                if (series003CheckBox.isChecked() && series003CheckBox.getVisibility() == View.VISIBLE) {
                    total += series003Numbers[i].intValue();
                }
                if (series004CheckBox.isChecked() && series004CheckBox.getVisibility() == View.VISIBLE) {
                    total += series004Numbers[i].intValue();
                }
                if (series005CheckBox.isChecked() && series005CheckBox.getVisibility() == View.VISIBLE) {
                    total += series005Numbers[i].intValue();
                }
                // e.g. visible values 10, 20 and 5 at one index give a label of 35 on top of that
                // stack.
                seriesAllNumbers[i] = total;
            }
            // Drawn with a label-only formatter, so only the totals appear, in white.
            SimpleXYSeries allSeries = new SimpleXYSeries(Arrays.asList(seriesAllNumbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, null);
            plot.addSeries(allSeries, new LineAndPointFormatter(null, null, null, new PointLabelFormatter(Color.WHITE)));

        } else {
            // Non-stacked bars stand side by side or on top of each other, so a top of 100 is
            // enough.
            plot.setRangeTopMin((100));
            // Overlaid bars get each visible category's own value as a label instead of a total.
            if (spRenderStyle.getVisibility() == View.VISIBLE && BarRenderer.BarRenderStyle.OVERLAID == spRenderStyle.getSelectedItem()) {
                //для режима наложения ПК возьму все как есть - просто добавлю значения на стобики
                if (series001CheckBox.isChecked() && series001CheckBox.getVisibility() == View.VISIBLE) {
                    plot.addSeries(series001_value, new LineAndPointFormatter(null, null, null, new PointLabelFormatter(Color.WHITE)));
                }
                if (series002CheckBox.isChecked() && series002CheckBox.getVisibility() == View.VISIBLE) {
                    plot.addSeries(series002_value, new LineAndPointFormatter(null, null, null, new PointLabelFormatter(Color.WHITE)));
                }
                if (series003CheckBox.isChecked() && series003CheckBox.getVisibility() == View.VISIBLE) {
                    plot.addSeries(series003_value, new LineAndPointFormatter(null, null, null, new PointLabelFormatter(Color.WHITE)));
                }
                if (series004CheckBox.isChecked() && series004CheckBox.getVisibility() == View.VISIBLE) {
                    plot.addSeries(series004_value, new LineAndPointFormatter(null, null, null, new PointLabelFormatter(Color.WHITE)));
                }
                if (series005CheckBox.isChecked() && series005CheckBox.getVisibility() == View.VISIBLE) {
                    plot.addSeries(series005_value, new LineAndPointFormatter(null, null, null, new PointLabelFormatter(Color.WHITE)));
                }
            }
        }

        // -1 and maxRight leave an empty slot on each side: six points at 0 to 5 give a domain
        // from -1 to 6, and the domain format prints nothing at both edge ticks.
        plot.setDomainLowerBoundary(-1, BoundaryMode.FIXED);
        plot.setDomainUpperBoundary(maxRight, BoundaryMode.FIXED);
        update_legend();
        plot.redraw();
        // Cleared first, then named from categSport; if it has fewer than five entries the
        // exception stops at the first missing one and the remaining boxes stay blank.
        series001CheckBox.setText("");
        series002CheckBox.setText("");
        series003CheckBox.setText("");
        series004CheckBox.setText("");
        series005CheckBox.setText("");
        try {
            series001CheckBox.setText(categSport[0]);
            series002CheckBox.setText(categSport[1]);
            series003CheckBox.setText(categSport[2]);
            series004CheckBox.setText(categSport[3]);
            series005CheckBox.setText(categSport[4]);
        } catch (Exception e) {
        }
    }

    /**
     * Lays the legend out as one row with a column per visible bar series, 20 px high and as wide
     * as the display, pinned to the bottom-left corner of the plot.
     */
    void update_legend() {
        plot.getLegendWidget().setTableModel(new DynamicTableModel(countOfVisibleUpr, 1));
        plot.getLegendWidget().setSize(new SizeMetrics(20, SizeLayoutType.ABSOLUTE, getWindowManager().getDefaultDisplay().getWidth(), SizeLayoutType.ABSOLUTE));
        plot.getLegendWidget().position(0, XLayoutStyle.ABSOLUTE_FROM_LEFT, 0, YLayoutStyle.ABSOLUTE_FROM_BOTTOM, AnchorPosition.LEFT_BOTTOM);
        plot.getLegendWidget().getTextPaint().setTextSize(12f);
    }

    /**
     * The nearest point is picked by x distance first. On equal x distance a smaller y distance
     * wins, but only for points at or above the touch.
     */
    private void onPlotClicked(PointF point) {
        // make sure the point lies within the graph area.  we use gridRect
        // because it accounts for margins and padding as well.
        if (plot.getGraphWidget().getGridRect().contains(point.x, point.y)) {
            // Screen position converted into domain and range values, so distances below are
            // measured in plot units.
            Number x = plot.getXVal(point);
            Number y = plot.getYVal(point);

            // Reset before the search, so a plot with no points ends with nothing selected.
            selection = null;
            double xDistance = 0;
            double yDistance = 0;
            // find the closest value to the selection:
            for (XYSeries series : plot.getSeriesSet()) {
                for (int i = 0; i < series.size(); i++) {
                    Number thisX = series.getX(i);
                    Number thisY = series.getY(i);
                    // Points without an x or y value are never candidates.
                    if (thisX != null && thisY != null) {
                        double thisXDistance = LineRegion.measure(x, thisX).doubleValue();
                        double thisYDistance = LineRegion.measure(y, thisY).doubleValue();
                        if (selection == null) {
                            selection = new Pair<Integer, XYSeries>(i, series);
                            xDistance = thisXDistance;
                            yDistance = thisYDistance;
                        } else if (thisXDistance < xDistance) {
                            selection = new Pair<Integer, XYSeries>(i, series);
                            xDistance = thisXDistance;
                            yDistance = thisYDistance;
                        } else if (xDistance == thisXDistance && thisYDistance < yDistance && thisY.doubleValue() >= y.doubleValue()) {
                            selection = new Pair<Integer, XYSeries>(i, series);
                            xDistance = thisXDistance;
                            yDistance = thisYDistance;
                        }
                    }
                }
            }
        } else {
            // if the press was outside the graph area, deselect:
            selection = null;
        }
        if (selection == null) {
            selectionWidget.setText("");
            selectionWidget.setVisible(false);
        } else {
            // Shows the series title and the value at the chosen index.
            selectionWidget.setText(selection.second.getTitle() + " балл: " + selection.second.getY(selection.first));
            selectionWidget.setVisible(true);
        }
        // Redrawing makes MyBarRenderer repaint the chosen bar with the highlight formatter.
        plot.redraw();
    }

    @Override
    public void onDestroy() {
        myLog(LOG_TAG, "onDestroy()");
        super.onDestroy();
        // The database handler is closed after the superclass finishes destroying the activity.
        db.close();
    }

    /**
     * Maps MyTheme values 1, 2 and 3 to app styles; 0, the default, and any other value set no
     * theme. Called before super.onCreate so the style applies to the inflated views.
     */
    public void initTheme() {
        if (settings.getString("MyTheme", "0").equals("0")) {
        }
        if (settings.getString("MyTheme", "0").equals("1")) {
            setTheme(R.style.AppCompat);
        }
        if (settings.getString("MyTheme", "0").equals("2")) {
            setTheme(R.style.BlackTheme);
        }
        if (settings.getString("MyTheme", "0").equals("3")) {
            setTheme(R.style.LightTheme);
        }
    }

    /**
     * The body is empty, so logging calls in this class print nothing.
     */
    public void myLog(String tag, String msg) {
    }

    /**
     * Bar formatter that ties its series to MyBarRenderer, so every bar in this activity is drawn
     * by the selection-aware renderer.
     */
    class MyBarFormatter extends BarFormatter {
        public MyBarFormatter(int fillColor, int borderColor) {
            super(fillColor, borderColor);
        }

        @Override
        public Class<? extends SeriesRenderer> getRendererClass() {
            return MyBarRenderer.class;
        }

        @Override
        public SeriesRenderer getRendererInstance(XYPlot plot) {
            // A new renderer is created for each plot that asks for one.
            return new MyBarRenderer(plot);
        }
    }

    /**
     * Bar renderer that draws the selected bar with the selection formatter.
     */
    class MyBarRenderer extends BarRenderer<MyBarFormatter> {
        public MyBarRenderer(XYPlot plot) {
            super(plot);
        }

        @Override
        public MyBarFormatter getFormatter(int index, XYSeries series) {
            if (selection != null
                    && selection.second == series
                    && selection.first == index) {
                return selectionFormatter;
            } else {
                return getFormatter(series);
            }
        }
    }
}
