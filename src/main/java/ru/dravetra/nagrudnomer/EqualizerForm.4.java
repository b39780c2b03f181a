package ru.dravetra.nagrudnomer;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.StepFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Calendar;

public class EqualizerForm extends AppCompatActivity {

    DatePickerDialog dpd;
    String sDateAchEQ;

    //  Category colors and ball values:
    String[] CATEG_COLORS;
    String[] balls1;
    String[] balls2;
    String[] balls3;
    String[] balls4;
    String[] balls5;

    String sUprCountEQ;

    LinearLayout llRowEQ1ForHeightOld;
    LinearLayout llRowEQ2ForHeightOld;
    LinearLayout llRowEQ3ForHeightOld;
    LinearLayout llRowEQ4ForHeightOld;
    LinearLayout llRowEQ5ForHeightOld;

    ConstraintLayout clEQ1;
    ConstraintLayout clEQ2;
    ConstraintLayout clEQ3;
    ConstraintLayout clEQ4;
    ConstraintLayout clEQ5;


    //  Defined widgets:
    TextView tvNEQ1;
    TextView tvBallNameEQ1;
    Button btEq1Minus;
    Button btEq1Plus;
    SeekBar sb1;

    TextView tvNEQ2;
    TextView tvBallNameEQ2;
    Button btEq2Minus;
    Button btEq2Plus;
    SeekBar sb2;

    TextView tvNEQ3;
    TextView tvBallNameEQ3;
    Button btEq3Minus;
    Button btEq3Plus;
    SeekBar sb3;

    TextView tvNEQ4;
    TextView tvBallNameEQ4;
    Button btEq4Minus;
    Button btEq4Plus;
    SeekBar sb4;

    TextView tvNEQ5;
    TextView tvBallNameEQ5;
    Button btEq5Minus;
    Button btEq5Plus;
    SeekBar sb5;

    //  Defined PrefList variables:
    SharedPreferences settings;

    //  Plot variables:
    private XYPlot plot;
    private XYSeries series001;
    private XYSeries series002;
    private XYSeries series003;
    private XYSeries series004;
    private XYSeries series005;

    int porog;
    int levelHigh;
    int level1;
    int level2;
    int make3;
    int make4;
    int make5;
    int d3;
    int maxY;


    Number[] seriesLHNumbers;
    Number[] series001Numbers;
    Number[] series002Numbers;
    Number[] series003Numbers;
    Number[] series004Numbers;
    Number[] series005Numbers;
    Number[] seriesAllNumbers;


    private MyBarFormatter formatter000;
    private MyBarFormatter formatter001;
    private MyBarFormatter formatter002;
    private MyBarFormatter formatter003;
    private MyBarFormatter formatter004;
    private MyBarFormatter formatter005;


    /**
     * Ignores the point index, so every bar of a series uses that series' formatter.
     */
    class MyBarRenderer extends BarRenderer<MyBarFormatter> {
        public MyBarRenderer(XYPlot plot) {
            super(plot);
        }
        @Override
        public MyBarFormatter getFormatter(int index, XYSeries series){
            return getFormatter(series);
        }
    }


    /**
     * idcateg 0..4 maps to rows 1..5; any other value changes nothing. Only the exact string "on"
     * shows the row; anything else hides it and clears its labels. CATEG_COLORS must have an entry
     * at idcateg holding a colour Color.parseColor accepts, or it throws. The buttons are
     * recoloured even when hidden.
     */
    void setCategEnabled(int idcateg, String inEnabled){
        String enabled="";
        String ballName;
        int view;

        if(inEnabled.equals("on")){
            view=View. VISIBLE;
            enabled= "\u2116";
            ballName="Балл";
        }else{
            ballName="";
            view=View.INVISIBLE;
        }

         if(idcateg==0){
             tvNEQ1.setText(enabled);
             tvBallNameEQ1.setText(ballName);
             btEq1Minus.setVisibility(view);
             btEq1Plus.setVisibility(view);
             sb1.setVisibility(view);
             llRowEQ1ForHeightOld.setVisibility(view);
            clEQ1.setVisibility(view);

            btEq1Minus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
             btEq1Plus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
         };

        if(idcateg==1){
            tvNEQ2.setText(enabled);
            tvBallNameEQ2.setText(ballName);
            btEq2Minus.setVisibility(view);
            btEq2Plus.setVisibility(view);
            sb2.setVisibility(view);
            llRowEQ2ForHeightOld.setVisibility(view);
            clEQ2.setVisibility(view);
            btEq2Minus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
            btEq2Plus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
        };

        if(idcateg==2){
            tvNEQ3.setText(enabled);
            tvBallNameEQ3.setText(ballName);
            btEq3Minus.setVisibility(view);
            btEq3Plus.setVisibility(view);
            sb3.setVisibility(view);
            llRowEQ3ForHeightOld.setVisibility(view);
            clEQ3.setVisibility(view);
            btEq3Minus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
            btEq3Plus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
        }

        if(idcateg==3){
            tvNEQ4.setText(enabled);
            tvBallNameEQ4.setText(ballName);
            btEq4Minus.setVisibility(view);
            btEq4Plus.setVisibility(view);
            sb4.setVisibility(view);
            llRowEQ4ForHeightOld.setVisibility(view);
            clEQ4.setVisibility(view);
            btEq4Minus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
            btEq4Plus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
        }

        if(idcateg==4){
            tvNEQ5.setText(enabled);
            tvBallNameEQ5.setText(ballName);
            btEq5Minus.setVisibility(view);
            btEq5Plus.setVisibility(view);
            sb5.setVisibility(view);
            llRowEQ5ForHeightOld.setVisibility(view);
            clEQ5.setVisibility(view);
            btEq5Minus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
            btEq5Plus.setBackgroundColor(Color.parseColor(CATEG_COLORS[idcateg]));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        myLog("nagrudnomer1MyLogs", "onResume()");

        Animation myFadeInAnimation1 = AnimationUtils.loadAnimation( this,R.anim.person_view_textes );
        Animation myFadeInAnimation2 = AnimationUtils.loadAnimation( this,R.anim.person_view_textes_2);
        Animation myFadeInAnimation3 = AnimationUtils.loadAnimation( this,R.anim.person_view_textes_3);

        // Animations run only when the preference is on, defaulting to on. Each Animation instance
        // is shared by the whole group of views it starts on.
        if( settings.getBoolean("bAnimationEnabled", true)){
            btEq1Minus.startAnimation(myFadeInAnimation1);
            btEq2Minus.startAnimation(myFadeInAnimation1);
            btEq3Minus.startAnimation(myFadeInAnimation1);
            btEq4Minus.startAnimation(myFadeInAnimation1);
            btEq5Minus.startAnimation(myFadeInAnimation1);

            btEq1Plus.startAnimation(myFadeInAnimation1);
            btEq2Plus.startAnimation(myFadeInAnimation1);
            btEq3Plus.startAnimation(myFadeInAnimation1);
            btEq4Plus.startAnimation(myFadeInAnimation1);
            btEq5Plus.startAnimation(myFadeInAnimation1);

            llRowEQ1ForHeightOld.startAnimation(myFadeInAnimation2);
            llRowEQ2ForHeightOld.startAnimation(myFadeInAnimation2);
            llRowEQ3ForHeightOld.startAnimation(myFadeInAnimation2);
            llRowEQ4ForHeightOld.startAnimation(myFadeInAnimation2);
            llRowEQ5ForHeightOld.startAnimation(myFadeInAnimation2);

            sb1.startAnimation(myFadeInAnimation3);
            sb2.startAnimation(myFadeInAnimation3);
            sb3.startAnimation(myFadeInAnimation3);
            sb4.startAnimation(myFadeInAnimation3);
            sb5.startAnimation(myFadeInAnimation3);
        }
    }

    /**
     * Rebuilds the whole plot from the current slider positions and level fields. Each call clears
     * every series first, so repeated calls do not stack old data.
     */
    private void updatePlot() {

        checkLevel();

        for (XYSeries series : plot.getSeriesSet()) {
            plot.removeSeries(series);
        }

        // Levels of 88888 and above are treated as absent
        if(make3<88888){maxY=60+35+make3;};
        if(make4<88888){maxY=60+35+make4;};
        if(make5<88888){maxY=60+35+make5;};

        if(level2<88888){maxY=60+35+level2;};
        if(level1<88888){maxY=60+35+level1;};
        if(levelHigh<88888){maxY=60+35+levelHigh;};

        int iSize1;
        // d3 is the x index of the single bar: 3 with all six levels, 1 with three, 0 with only
        // make3. seriesLHNumbers always ends in 0 so the step line drops back to the axis after
        // the last level.
        if(levelHigh<88888){
            d3=3;
            seriesLHNumbers = new Number[] {make3, make4, make5, level2, level1, levelHigh,  0};
            iSize1=6;
        }else{
            if(make5<88888){
                d3=1;
                seriesLHNumbers = new Number[] {make3, make4, make5, 0};
                iSize1=3;
            }else{
                d3=0;
                seriesLHNumbers = new Number[] {make3, 0,     0,      0};
                iSize1=1;
            }
        }

        // Only the last slot, at d3, holds the total used as the white point label; earlier slots
        // are left unset.
        seriesAllNumbers = new Number[d3+1];


        series001Numbers = new Number[iSize1];
        series002Numbers = new Number[iSize1];
        series003Numbers = new Number[iSize1];
        series004Numbers = new Number[iSize1];
        series005Numbers = new Number[iSize1];

        // Every slot but d3 stays 0, so only one stacked bar is visible. d3 is always below iSize1
        // (3<6, 1<3, 0<1).
        for (int i = 0; i < iSize1; i++) {
            series001Numbers[i] =  0;
            series002Numbers[i] = 0;
            series003Numbers[i] = 0;
            series004Numbers[i] = 0;
            series005Numbers[i] = 0;
        }
        for (int i = 0; i < d3+1; i++) {
        }
        seriesAllNumbers[d3] = 0;

        try {
            // The "0" prefix makes an empty ball string parse as 0, e.g. "" -> 0 and "12" -> "012"
            // -> 12. A value that fails to parse, or a progress past the array end, leaves this
            // category at 0 and out of the total.
            series001Numbers[d3] = Integer.parseInt("0" + balls1[sb1.getProgress()]);
            seriesAllNumbers[d3] = series001Numbers[d3].intValue();
        }catch (Exception e){}
        try {
            series002Numbers[d3] = Integer.parseInt("0" + balls2[sb2.getProgress()]);
            seriesAllNumbers[d3] = seriesAllNumbers[d3].intValue() + series002Numbers[d3].intValue();
        }catch (Exception e){};
        try {
            series003Numbers[d3] = Integer.parseInt("0" + balls3[sb3.getProgress()]);
            seriesAllNumbers[d3] = seriesAllNumbers[d3].intValue() + series003Numbers[d3].intValue();
        }catch (Exception e){};
        try {
            series004Numbers[d3] = Integer.parseInt("0" + balls4[sb4.getProgress()]);
            seriesAllNumbers[d3] = seriesAllNumbers[d3].intValue() + series004Numbers[d3].intValue();
        }catch (Exception e){};
        try {
            series005Numbers[d3] = Integer.parseInt("0" + balls5[sb5.getProgress()]);
            seriesAllNumbers[d3] = seriesAllNumbers[d3].intValue() + series005Numbers[d3].intValue();
        }catch (Exception e){};


        // The range always starts at 0 and ticks every 10, reaching at least maxY.
        plot.setRangeTopMin(maxY);
        plot.setRangeLowerBoundary(0, BoundaryMode.FIXED);
        plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 10 );
        plot.getGraphWidget().getRangeLabelPaint().setTextSize(20);

        plot.getLegendWidget().setVisible(false);

        series001 = new SimpleXYSeries(Arrays.asList(series001Numbers),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,"1.");
        series002 = new SimpleXYSeries(Arrays.asList(series002Numbers),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,"1.");
        series003 = new SimpleXYSeries(Arrays.asList(series003Numbers),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,"1.");
        series004 = new SimpleXYSeries(Arrays.asList(series004Numbers),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,"1.");
        series005 = new SimpleXYSeries(Arrays.asList(series005Numbers),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,"1.");

        SimpleXYSeries seriesAll = new SimpleXYSeries(Arrays.asList(seriesAllNumbers),SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");
        plot.addSeries(seriesAll, new LineAndPointFormatter(null, null, null, new PointLabelFormatter(Color.WHITE)));


        plot.setDomainLowerBoundary(0, BoundaryMode.FIXED);
        plot.setDomainUpperBoundary(iSize1, BoundaryMode.FIXED);

        SimpleXYSeries series1 = new SimpleXYSeries(Arrays.asList(seriesLHNumbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,"Thread #1");
        Display display = getWindowManager().getDefaultDisplay();
        int viewHeight = display.getHeight();

        Paint lineFill = new Paint();
        lineFill.setAlpha(40);

        lineFill.setShader(new LinearGradient(0, 0, 0, viewHeight, Color.WHITE, Color.WHITE, Shader.TileMode.MIRROR));
        StepFormatter formatter1 = new StepFormatter( Color.WHITE, Color.WHITE);
        formatter1.setVertexPaint(null);
        formatter1.getLinePaint().setStrokeWidth(PixelUtils.dpToPix(1));
        formatter1.getLinePaint().setAntiAlias(false);
        formatter1.setFillPaint(lineFill);

        plot.addSeries(series1, formatter1);


        // Series are added from 5 down to 1, which sets their stacking order. A value below porog
        // is drawn with formatter000 instead of the category's own formatter.
        try{
            if(series005Numbers[d3].intValue()<porog){
                plot.addSeries(series005, formatter000);
            }else{
                plot.addSeries(series005, formatter005);
            }
        }catch (Exception e){}

        try{
            if(series004Numbers[d3].intValue()<porog){
                plot.addSeries(series004, formatter000);
            }else{
                plot.addSeries(series004, formatter004);
            }
        }catch (Exception e){}

        try{
            if(series003Numbers[d3].intValue()<porog){
                plot.addSeries(series003, formatter000);
            }else{
                plot.addSeries(series003, formatter003);
            }
        }catch (Exception e){}

        try{
            if(series002Numbers[d3].intValue()<porog){
                plot.addSeries(series002, formatter000);
            }else{
                plot.addSeries(series002, formatter002);
            }
        }catch (Exception e){}

        try{
            if(series001Numbers[d3].intValue()<porog){
                plot.addSeries(series001, formatter000);
            }else{
                plot.addSeries(series001, formatter001);
            }
        }catch (Exception e){}


        // A range tick gets a name only when it equals a level exactly. With a step of 10, a level
        // that is not a multiple of 10 gets no label. Equal levels append all their names to the
        // same tick.
        plot.setRangeValueFormat(new Format() {
            @Override
            public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
                Number num = (Number) object;
                if(num.intValue()==make3){
                    buffer.append(getResources().getString(R.string.make3));
                }
                if(num.intValue()==make4){
                    buffer.append(getResources().getString(R.string.make4));
                }
                if(num.intValue()==make5){
                    buffer.append(getResources().getString(R.string.make5));
                }

                if(num.intValue()==level2){
                    buffer.append(getResources().getString(R.string.level2));
                }
                if(num.intValue()==level1){
                    buffer.append(getResources().getString(R.string.level1));
                }
                if(num.intValue()==levelHigh){
                    buffer.append(getResources().getString(R.string.level0));
                }
                return buffer;
            }
            @Override
            public Object parseObject(String string, ParsePosition position) {
                return null;
            }
        });

        plot.getGraphWidget().setMarginLeft( 50 );
        plot.getRangeLabelWidget().setMarginLeft( 0 );
        plot.getGraphWidget().getDomainLabelPaint().setColor(Color.TRANSPARENT);
        plot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.TRANSPARENT);

        BarRenderer.BarRenderStyle barRenderStyle = BarRenderer.BarRenderStyle.STACKED;
        BarRenderer.BarWidthStyle barWidthStyle = BarRenderer.BarWidthStyle.FIXED_WIDTH;
        // Bar styling applies only if the plot already has a MyBarRenderer; otherwise the defaults
        // stay.
        MyBarRenderer renderer = plot.getRenderer(MyBarRenderer.class);
        if (renderer != null) {
            renderer.setBarRenderStyle(barRenderStyle);
            renderer.setBarWidthStyle(barWidthStyle);
            renderer.setBarWidth(1000);
            renderer.setBarGap(10);
        }

        plot.setTitle("Нормативы для " + sUprCountEQ + " упражнений");
        plot.redraw();
    }

    private void setupActionBar() {
        // The action bar's up button is only enabled above API level 10.
        if (Build.VERSION.SDK_INT > 10) {
            ActionBar actionBar = (ActionBar) this.getSupportActionBar();
            if(actionBar != null){
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // sDateAchEQ is kept as year-month-day with a 1-based, zero-padded month. An empty
            // value falls back to getCurrentDate(), which must give the same form.
            case R.id.action_set_ach_date:
                String u=sDateAchEQ;
                if(u.equals("")){
                    u=getCurrentDate();
                }

                Calendar calendar = Calendar.getInstance();
                // These starting values are replaced below by updateDate, so the year offset has
                // no visible effect.
                int year = calendar.get(Calendar.YEAR)-20;
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                        // Adding 100 and dropping the first digit zero-pads to two digits:
                        // monthOfYear 2 -> 103 -> "03", day 7 -> 107 -> "07". monthOfYear is
                        // 0-based, hence the extra 1.
                        String m=Integer.toString(monthOfYear + 100 + 1).substring(1);
                        String d=Integer.toString(dayOfMonth+100).substring(1);
                        sDateAchEQ=year + "-" + m + "-" + d;
                    }
                }, year, month, day);

                // Set up Dialog Head
                dpd.setTitle("Дата проверки");

                // The dialog is its own button listener, so the positive button reports the picked
                // date through onDateSet.
                dpd.setButton(DialogInterface.BUTTON_POSITIVE, "Применить", dpd);//Set up Buttons
                dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Отмена", dpd);

                // The stored date must split into exactly three numeric parts, or parsing throws
                // here. The month is converted back to the picker's 0-based form.
                String[] partsASText=u.split("-");
                int year1  = Integer.parseInt(partsASText[0]);
                int month1 = Integer.parseInt(partsASText[1])-1;
                int day1   = Integer.parseInt(partsASText[2]);

                dpd.updateDate(year1,month1,day1);

                dpd.show();

                return true;
            case R.id.action_set_ach_name:
                // Removing first makes onCreateDialog build a fresh dialog each time instead of
                // reusing the cached one.
                removeDialog(5);
                showDialog(5);
                return true;
            case R.id.action_save_rezult:
                removeDialog(4);
                showDialog(4);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
