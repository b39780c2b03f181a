package ru.dravetra.nagrudnomer;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Calendar;

public class EqualizerForm extends AppCompatActivity {

    String sBallItogEQ, sUprCountEQ, sLevelEQ, sMakeEQ, sDateAchEQ, sNameAchEQ;
    String upr, specificSportCateg, gender;
    String upr1, upr2, upr3, upr4, upr5;
    String[] categSport, categEnabled, normativ, ach, UprNumbers, edIzms, popravki;
    String[] balles;
    String[] balls1, balls2, balls3, balls4, balls5;
    String[] results1, results2, results3, results4, results5;
    MenuItem miAchDate, miAchName;
    SeekBar sb1, sb2, sb3, sb4, sb5;
    SharedPreferences settings;
    DBHandler db;
    boolean say_than_ne_sdaem;


    void fillBallItog(){
        int sum=0, countPl=0;
        Integer balles[]={0,0,0,0,0};
        this.balles=new String[]{"", "", "", "", ""};

        // Prefixing "0" makes an empty ball parse as 0, so "" becomes 0 and "15" becomes "015",
        // which is 15. Any failure switches the slot off through setCategOff. this.balles keeps
        // the raw string and stays "" when the slot is skipped.
        try{balles[0] = Integer.parseInt("0"+balls1[sb1.getProgress()]); this.balles[0]=balls1[sb1.getProgress()];}
        catch (Exception e){setCategOff(0, "off"); }
        try {balles[1] = Integer.parseInt("0"+balls2[sb2.getProgress()]); this.balles[1]=balls2[sb2.getProgress()];}
        catch (Exception e){setCategOff(1, "off");}
        // Slots 2–4 are read only when enabled, while slots 0 and 1 are always read.
        try {if(categEnabled[2].equals("true")) {balles[2] = Integer.parseInt("0"+balls3[sb3.getProgress()]); this.balles[2]=balls3[sb3.getProgress()];}
            else balles[2]=0;}
        catch (Exception e) {setCategOff(2, "off");}
        try {if(categEnabled[3].equals("true")) {balles[3] = Integer.parseInt("0"+balls4[sb4.getProgress()]); this.balles[3]=balls4[sb4.getProgress()];}
            else balles[3]=0;}
        catch (Exception e) {setCategOff(3, "off");}
        try {if(categEnabled[4].equals("true")) {balles[4] = Integer.parseInt("0"+balls5[sb5.getProgress()]); this.balles[4]=balls5[sb5.getProgress()];}
            else balles[4]=0;}
        catch (Exception e) {setCategOff(4, "off");}

        // balles has five entries, so categEnabled must not be longer.
        for(int i=0; i<categEnabled.length; i++){
            if(categEnabled[i].equals("true")){
                int bufInt=0;
                try {bufInt=balles[i];} catch (NumberFormatException e){}
                sum=sum+bufInt;
                countPl++;
            }
        }
        sBallItogEQ=Integer.toString(sum);
        sUprCountEQ=Integer.toString(countPl);
        sLevelEQ=getLevel(sBallItogEQ, normativ, sUprCountEQ);
    }

    Menu m;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.equalizer, menu);
        m=menu;
        miAchDate=m.findItem(R.id.action_set_ach_date);
        miAchName=m.findItem(R.id.action_set_ach_name);
        miAchDate.setTitle("Дата проверки: "+sDateAchEQ);
        miAchName.setTitle("Название: "+sNameAchEQ);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This needs onCreateOptionsMenu to have set miAchDate and miAchName. It refreshes the
        // titles each time the menu is shown.
        miAchDate.setTitle("Дата проверки: "+sDateAchEQ);
        miAchName.setTitle("Название: "+sNameAchEQ);
        return true;
    }

    @Override
    public void onDestroy() {
        myLog("nagrudnomer1MyLogs", "onDestroy()");
        fillAch();

        SharedPreferences.Editor ed = settings.edit();
        // Entries are saved as ach_0, ach_1 and so on, after fillAch fills them. commit writes
        // synchronously before the activity is torn down.
        for(int i=0; i<ach.length; i++) ed.putString("ach_"+Integer.toString(i), ach[i]);

        ed.commit();
        super.onDestroy();

        db.close();
    }

    public void initTheme(){
        // "0" or an unknown value keeps the default theme. setTheme takes effect only if called
        // before views are inflated.
        if(settings.getString("MyTheme", "0").equals("0") ){}

        if(settings.getString("MyTheme", "0").equals("1") )
            this.setTheme(R.style.AppCompat);

        if(settings.getString("MyTheme", "0").equals("2") )
            this.setTheme(R.style.BlackTheme);

        if(settings.getString("MyTheme", "0").equals("3") )
            this.setTheme(R.style.LightTheme);
    }

    public String[] fillArr(int idReshurseArray){
        String[] mArr; int i=0; String curCategName;
        if(settings.getString("configName", "default").equals("default")) {
            TypedArray a = getResources().obtainTypedArray(idReshurseArray);
            mArr = new String[a.length()];
            for (int j = 0; j < a.length(); j++) mArr[j] = a.getString(j);
        }
        else{
            curCategName=getResources().getResourceEntryName(idReshurseArray);
            String bufStr="";
            // Only indices 0–99 are read from the stored configuration.
            for(int j=0; j<100; j++){
                try {if(settings.contains(curCategName+"_index_"+j))
                { i++; bufStr=bufStr+settings.getString(curCategName+"_index_"+j, "")+"=:="; }
                }catch (Exception e){}
            }
            mArr=new String[i];
            // Missing indices are skipped, so the array is compact. A split limit of -1 keeps
            // empty values.
            for(int j=0; j<i; j++) mArr[j]=bufStr.split("=:=", -1)[j];
        }
        return mArr;
    }

    String getLevel(String ballFromCode, String[] normativ, String uprCount){
        String[] mNorm = new String[normativ.length];

        for (int i = 0; i < normativ.length; i++) {
            mNorm[i] = normativ[i];
            // A "-" becomes 9999 so that threshold can never be reached.
            if(mNorm[i].equals("-")) mNorm[i]="9999";
        }

        int upCount=Integer.parseInt(uprCount);
        String result;
        int miLevelNorm0=9999, miLevelNorm1=9999, miLevelNorm2=9999, miLevelNorm3=9999;
        int miMakeNorm3=9999, miMakeNorm4=9999, miMakeNorm5=9999;

        sMakeEQ=getResources().getString(R.string.field_neud);
        result=getResources().getString(R.string.field_net);
        // With this setting the enabled categories are counted instead of uprCount, and fewer than
        // 3 gives field_net.
        if(settings.getBoolean("skipCheckingCategSportForPrikaz", false))
        {
            upCount=0;
            String s="";
            for (int i=0; i<categEnabled.length; i++) {
                if(categEnabled[i].equals("true")) {
                    upCount++;
                    s=s+categSport[i]+" ";
                }
            }
            if(upCount<3) {
                return result;
            }
        }
        else{
            // The layout of normativ is fixed by index. Index 28 is the minimum item count. 16–27
            // hold the level thresholds and 7–15 the marks, grouped by item counts 3, 4 and 5.
            // Index 3 is the per-item minimum.
            if (upCount < Integer.parseInt(mNorm[28])) {
                return result;
            }
        }

        // On a parse error the thresholds read so far are kept, the rest stay 9999
        try{if(upCount==3) {
            miLevelNorm0=Integer.parseInt(mNorm[16]);
            miLevelNorm1=Integer.parseInt(mNorm[19]);
            miLevelNorm2=Integer.parseInt(mNorm[22]);
            miLevelNorm3=Integer.parseInt(mNorm[25]);
            miMakeNorm5=Integer.parseInt(mNorm[7]);
            miMakeNorm4=Integer.parseInt(mNorm[8]);
            miMakeNorm3=Integer.parseInt(mNorm[9]);
        }}catch (Exception e) {}

        try{if(upCount==4) {
            miLevelNorm0=Integer.parseInt(mNorm[17]);
            miLevelNorm1=Integer.parseInt(mNorm[20]);
            miLevelNorm2=Integer.parseInt(mNorm[23]);
            miLevelNorm3=Integer.parseInt(mNorm[26]);
            miMakeNorm5=Integer.parseInt(mNorm[10]);
            miMakeNorm4=Integer.parseInt(mNorm[11]);
            miMakeNorm3=Integer.parseInt(mNorm[12]);
        }}catch (Exception e) {}

        try{if(upCount==5) {
            miLevelNorm0=Integer.parseInt(mNorm[18]);
            miLevelNorm1=Integer.parseInt(mNorm[21]);
            miLevelNorm2=Integer.parseInt(mNorm[24]);
            miLevelNorm3=Integer.parseInt(mNorm[27]);
            miMakeNorm5=Integer.parseInt(mNorm[13]);
            miMakeNorm4=Integer.parseInt(mNorm[14]);
            miMakeNorm3=Integer.parseInt(mNorm[15]);
        }}catch (Exception e) {}

        if (!(ballFromCode.equals(getResources().getString(R.string.field_net)))) {
            int int_Ball=Integer.parseInt(ballFromCode);

            // The checks run from the lowest level upward, so the last threshold met wins. For
            // example, with level thresholds 120, 150, 180, 210 (indices 25, 22, 19, 16 for three
            // items), a total of 190 ends as level1.
            if (int_Ball >= miLevelNorm3) result=getResources().getString(R.string.level3);
            if (int_Ball >= miLevelNorm2) result=getResources().getString(R.string.level2);
            if (int_Ball >= miLevelNorm1) result=getResources().getString(R.string.level1);
            if (int_Ball >= miLevelNorm0) result=getResources().getString(R.string.level0);

            sMakeEQ=getResources().getString(R.string.field_neud);
            if (int_Ball >= miMakeNorm3) sMakeEQ=getResources().getString(R.string.make3);
            if (int_Ball >= miMakeNorm4) sMakeEQ=getResources().getString(R.string.make4);
            if (int_Ball >= miMakeNorm5) sMakeEQ=getResources().getString(R.string.make5);
        }

        // Every enabled slot must reach the minimum in mNorm[3]. An empty ball counts as 0 here.
        // Any slot below it, or any exercise still listed as missing by getListUpresLeave, resets
        // the result to field_net and field_neud.
        int dd=Integer.parseInt(mNorm[3]);
        for(int i=0; i<balles.length; i++) {
            if (categEnabled[i].equals("true")) {
                int bufInt=0;
                try {bufInt=Integer.parseInt(balles[i]);} catch (Exception e){}
                if (bufInt < dd) {
                    result = getResources().getString(R.string.field_net);
                    sMakeEQ = getResources().getString(R.string.field_neud);
                }
            }
            if(!(getListUpresLeave()).equals("0 упр.")){
                result = getResources().getString(R.string.field_net);
                sMakeEQ = getResources().getString(R.string.field_neud);
            }
        }
        return result;
    }

    String getListUpresLeave(){
        String spis_upr="";
        int countPlLeave=0;
        int countPl=0;

        // In normativ[31..33], "+" marks items 2–4 as required and "?" marks them as alternatives.
        // A group of alternatives counts as one missing exercise only when none of its items has a
        // ball.
        if(categEnabled[0].equals("false") || balles[0].equals(""))
        {spis_upr = spis_upr+categSport[0]+", "; countPlLeave++;}
        if(categEnabled[1].equals("false") || balles[1].equals(""))
        {spis_upr = spis_upr+categSport[1]+", "; countPlLeave++;}
        if(normativ[31].equals("+")) {
            if (categEnabled[2].equals("false") || balles[2].equals(""))
            {spis_upr = spis_upr+categSport[2]+", "; countPlLeave++;}
        }
        if(normativ[32].equals("+")) if (categEnabled[3].equals("false") || balles[3].equals(""))
        {spis_upr = spis_upr+categSport[3]+", "; countPlLeave++;}
        if(normativ[31].equals("?")){
            if (categEnabled[2].equals("false")) {
                if (categEnabled[3].equals("false") || balles[3].equals("")) {
                    if(!normativ[33].equals("?")) {
                        spis_upr = spis_upr + categSport[2] + " или " + categSport[3] + ", ";
                        countPlLeave++;
                    }
                    if ((categEnabled[4].equals("false") || balles[4].equals("")) && normativ[33].equals("?")) {
                        spis_upr = spis_upr + categSport[2] + " или " + categSport[3] + " или " + categSport[4] + ", ";
                        countPlLeave++;
                    }
                }
            }
        }
        if(normativ[33].equals("+")){
            if (categEnabled[4].equals("false") || balles[4].equals(""))
            {spis_upr = spis_upr+categSport[4]+", "; countPlLeave++;}
        }

        if (countPlLeave == 0)
        {spis_upr = "0 упр."; }
        else {
            // This builds text like "2 упр. (A, B)", with the trailing ", " dropped. getLevel
            // compares the result with the exact text "0 упр.".
            spis_upr = Integer.toString(countPlLeave) + " упр. (" + spis_upr.substring(0, spis_upr.length() - 2) + ")";

            // With at least 3 enabled categories, the list from the required markers is replaced
            // by the enabled categories that have no ball. This runs only when something was
            // already found missing.
            if(settings.getBoolean("skipCheckingCategSportForPrikaz", false)){
                String s="";
                int countLeave=0;
                for(int i=0; i<categEnabled.length; i++){
                    if(categEnabled[i].equals("true")){
                        countPl++;

                        if(balles[i].equals("")) {
                            s=s+categSport[i]+", ";
                            countLeave++;
                        }
                    }
                }
                if(countPl>=3) {
                    if (countLeave == 0) {
                        s = "0 упр.";
                    } else s = Integer.toString(countLeave) + " упр. (" + s.substring(0, s.length() - 2) + ")";
                    spis_upr=s;
                }
            }
        }

        return spis_upr;
    }

    String getCurrentDate(){
        String result="";
        Calendar c=Calendar.getInstance();
        // Calendar.MONTH starts at 0, hence the +1. Adding 100 and cutting the first digit pads
        // the value, so month 2 (March) gives 103, which becomes "03".
        int y=c.get(Calendar.YEAR); int m=c.get(Calendar.MONTH); int d=c.get(Calendar.DAY_OF_MONTH);

        // month and day padded to two digits
        result=y+"-"+Integer.toString(m+100+1).substring(1)+"-"+Integer.toString(d+100).substring(1);

        return  result;
    }

    String temp_ball;
    void fillAfterUprChoose(String fromTestForm){
        if(fromTestForm.equals("fromTestForm")) ; else
        {
            // Coming from the test list clears the popravki entry of the stored category index.
            if(fromTestForm.equals("fromTestList")) popravki[Integer.parseInt(settings.getString("specificSportCateg", specificSportCateg))]="";
        }

        // The flag stays false while the seek bars are set here and becomes true again at the end.
        say_than_ne_sdaem=false;
        if(specificSportCateg.equals("0")){
            upr1=upr;
            // upr must have at least three space-separated words; the third is the exercise
            // number.
            UprNumbers[0]=upr1.split(" ")[2];
            results1 = db.getResults(gender, upr1);
            balls1 = db.getBalls();
            // balls1 is cleared against the unchanged results1, so results1 must be cleared after
            // it.
            balls1=clearArr(results1, balls1);
            results1=clearArr(results1, results1);
            // Positions run from 0 to length-1. By default the last position is selected; coming
            // from the test form, the position matching temp_ball is selected instead.
            sb1.setMax(results1.length-1);
            if(fromTestForm.equals("fromTestForm"))  sb1.setProgress(getProgressByBall(balls1, temp_ball));
            else sb1.setProgress(results1.length-1);
            edIzms[0] = db.getEdIzmByUpr(upr1);
        }
        if(specificSportCateg.equals("1")){
            upr2=upr;
            UprNumbers[1]=upr2.split(" ")[2];
            results2 = db.getResults(gender, upr2);
            balls2 = db.getBalls();
            balls2=clearArr(results2, balls2);
            results2=clearArr(results2, results2);
            sb2.setMax(results2.length-1);
            if(fromTestForm.equals("fromTestForm"))  sb2.setProgress(getProgressByBall(balls2, temp_ball));
            else sb2.setProgress(results2.length-1);
            edIzms[1] = db.getEdIzmByUpr(upr2);
        }
        if(specificSportCateg.equals("2")){
            upr3=upr;
            UprNumbers[2]=upr3.split(" ")[2];
            results3 = db.getResults(gender, upr3);
            balls3 = db.getBalls();
            balls3=clearArr(results3, balls3);
            results3=clearArr(results3, results3);
            sb3.setMax(results3.length-1);
            if(fromTestForm.equals("fromTestForm"))  sb3.setProgress(getProgressByBall(balls3, temp_ball));
            else sb3.setProgress(results3.length-1);
            edIzms[2] = db.getEdIzmByUpr(upr3);
        }
        if(specificSportCateg.equals("3")){
            upr4=upr;
            UprNumbers[3]=upr4.split(" ")[2];
            results4 = db.getResults(gender, upr4);
            balls4 = db.getBalls();
            balls4=clearArr(results4, balls4);
            results4=clearArr(results4, results4);
            sb4.setMax(results4.length-1);
            if(fromTestForm.equals("fromTestForm"))  sb4.setProgress(getProgressByBall(balls4, temp_ball));
            else sb4.setProgress(results4.length-1);
            edIzms[3] = db.getEdIzmByUpr(upr4);
        }
        if(specificSportCateg.equals("4")){
            upr5=upr;
            UprNumbers[4]=upr5.split(" ")[2];
            results5 = db.getResults(gender, upr5);
            balls5 = db.getBalls();
            balls5=clearArr(results5, balls5);
            results5=clearArr(results5, results5);
            sb5.setMax(results5.length-1);
            if(fromTestForm.equals("fromTestForm"))  sb5.setProgress(getProgressByBall(balls5, temp_ball));
            else sb5.setProgress(results5.length-1);
            edIzms[4] = db.getEdIzmByUpr(upr5);
        }
        say_than_ne_sdaem=true;
        // temp_ball is cleared so that it applies to one call only.
        temp_ball="";
    }
}
