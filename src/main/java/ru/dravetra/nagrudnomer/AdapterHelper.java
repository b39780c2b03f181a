/*
 * Builds the two-level list of sport categories and their exercises for an expandable list, and
 * answers lookups against it. The constructor opens a DBHandler, and the setters store gender,
 * age, strength and endurance categories and an optional single category. getAdapter reads these
 * to query the database, fill the parallel exercise and category arrays and the norm string
 * UprsVKuche, and build a SimpleExpandableListAdapter whose rows are colored by that string and by
 * age. The lookup methods read the adapter, so getAdapter must run before them.
 */
package ru.dravetra.nagrudnomer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


public class AdapterHelper {
    final String LOG_TAG = "nagrudnomerMyLogs";

    // коллекция для групп
    ArrayList<Map<String, String>> groupData;

    // коллекция для элементов одной группы
    ArrayList<Map<String, String>> childDataItem;

    // общая коллекция для коллекций элементов
    ArrayList<ArrayList<Map<String, String>>> childData;

    // в итоге получится childData = ArrayList<childDataItem>
    SimpleExpandableListAdapter adapter;

    // список аттрибутов группы или элемента
    Map<String, String> item;
    /**
     * getGroupText and getChildText read these same keys as the literals "groupName" and
     * "phoneName", so renaming a key means changing both places.
     */
    final String ATTR_GROUP_NAME = "groupName";
    final String ATTR_PHONE_NAME = "phoneName";


    String gender = "М";
    String upr = "Упражнение N 1 сгибание и разгибание рук в упоре лежа";
    String tempUpr;
    String tempCateg;
    String categVS="";// категория выносливости
    String categForce="";// категория силы
    /**
     * Holds "none" to list every category, or a decimal index into the categSport array to list
     * only that category.
     */
    String specificSportCateg="none";// специфическая спортивная категория
    /**
     * Zero switches off the age check in getChildView.
     */
    Integer age=0;
    String[] groups; // спортивные категории, показываемые в списке
    String[] categsByGender;
    String[] uprsByGender;
    String UprsVKuche;

    DBHandler db;

    // Хранилище для переменных
    SharedPreferences settings;
    Context ctx;

    /**
     * upr is set once here from the default gender "М"; a later setGender does not change it.
     */
    AdapterHelper(Context c){
        ctx=c;
        settings = PreferenceManager.getDefaultSharedPreferences(ctx);

        try{db.close();}catch(Exception e){}
        db=new DBHandler(ctx);
        upr=db.getFirstUprNameByGender(gender);
    }

    SimpleExpandableListAdapter getAdapter() {
        myLog(LOG_TAG, "getAdapter()");

        String[] categsArray;
        categsArray= fillArr(R.array.categSport);
        if (specificSportCateg=="none")//Показываем все спортивные группы
            groups = categsArray;

        else//Показываем только для специфической спортивной группы
        {
            groups = new String[1];
            try {
                // A non-numeric or out-of-range index falls back to showing all categories.
                groups[0]=(categsArray[Integer.parseInt(specificSportCateg)]);
            }
            catch (Exception e) { groups = categsArray; }
        }
        String[][] ArrUprsForEachGroup = new String[groups.length][]; //массив по группам, который содержит массив упражнений каждой группы
        int countSportNumbs=0;
        // Each category's exercises are fetched once and reused for both the flat arrays and the
        // child rows, so the two stay in the same order.
        for (int i=0;i<groups.length;i++){
            ArrUprsForEachGroup[i]=db.getSports(gender,groups[i]);
            countSportNumbs+=ArrUprsForEachGroup[i].length;
        }
        uprsByGender=new String[countSportNumbs];
        categsByGender=new String[countSportNumbs];
        int m=0;
        for (int i=0;i<groups.length;i++){
            for (int k=0;k<ArrUprsForEachGroup[i].length;k++) {
                // m counts the exercises of earlier groups: with 2 exercises in the first group
                // and 3 in the second, the second group fills slots 2 to 4, and those slots of
                // categsByGender hold its name.
                uprsByGender[k+m]= ArrUprsForEachGroup[i][k];
                categsByGender[k+m]= groups[i];
            }
            m+=ArrUprsForEachGroup[i].length;
        }
        String[] NormsOfForce= db.getNormativ(categForce, categVS);
        // Joins the entries at indices 39 to 43 of the norm row for the chosen strength and
        // endurance categories, so that row must have at least 44 entries; getChildView searches
        // the result for exercise numbers.
        UprsVKuche = NormsOfForce[39] + NormsOfForce[40] + NormsOfForce[41] + NormsOfForce[42] + NormsOfForce[43];

        // заполняем коллекцию групп из массива с названиями групп
        groupData = new ArrayList<Map<String, String>>();
        for (String group : groups) {
            // заполняем список аттрибутов для каждой группы
            item = new HashMap<String, String>();
            item.put(ATTR_GROUP_NAME, group);
            groupData.add(item);
        }

        // список аттрибутов групп для чтения
        String groupFrom[] = new String[] { ATTR_GROUP_NAME };
        // список ID view-элементов, в которые будет помещены аттрибуты групп
        int groupTo[] = new int[] { android.R.id.text1 };

        // создаем коллекцию для коллекций элементов
        childData = new ArrayList<ArrayList<Map<String, String>>>();

        // создаем коллекцию элементов для каждой группы
        for (int i=0;i<groups.length;i++) {
            childDataItem = new ArrayList<Map<String, String>>();

            // заполняем список аттрибутов для каждого элемента
            for (String phone : ArrUprsForEachGroup[i]) {
                item = new HashMap<String, String>();
                item.put(ATTR_PHONE_NAME, phone);
                childDataItem.add(item);
                myLog(LOG_TAG, "phone = " + phone);
            }
            // добавляем в коллекцию коллекций
            childData.add(childDataItem);
        }
        //  Набор строковых атрибутов
        String childFrom[] = new String[]{ATTR_PHONE_NAME};
        // список ID view-элементов, в которые будет помещены аттрибуты
        int childTo[] = new int[]{android.R.id.text1};
        // создаем адаптер
        adapter = new SimpleExpandableListAdapter(
                ctx, groupData, android.R.layout.simple_expandable_list_item_1,
                groupFrom, groupTo, childData, android.R.layout.simple_list_item_1,
                childFrom, childTo) {
            @Override
            public View getChildView (int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){

                TextView view = (TextView) super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
                // For "Упражнение N 12 ..." the third word is "12".
                String nomer = view.getText().toString().split(" ")[2];// номер упражнения - третье слово текста
                // Looks for the marker "№12-" with spaces stripped. The split gives more than one
                // piece when the marker occurs, except when it is only at the very end, because
                // trailing empty pieces are dropped.
                if (UprsVKuche.replace(" ","").split("№"+nomer+"-").length>1){
                    view.setTextColor(Color.BLUE);
                    //Проверки на возрастные ограничения
                    if (age!=0){
                        try
                        {
                            if (view.getText().toString().contains(" лет)"))
                            {
                                String vozrast="";
                                boolean restrictHigher=true;
                                vozrast=view.getText().toString().split(" лет")[0];
                                // Takes the two characters just before the first " лет": "...
                                // (свыше 35 лет)" gives "35". A one-digit age picks up the
                                // preceding character, so parseInt fails and the row stays blue.
                                vozrast=vozrast.substring(vozrast.length()-2, vozrast.length()-0);
                                // The limit counts as a lower bound when "свыше" or "после"
                                // appears before the first occurrence of the age digits.
                                if (view.getText().toString().split(vozrast)[0].contains("свыше")||view.getText().toString().split(vozrast)[0].contains("после"))
                                    restrictHigher=true;
                                else
                                    restrictHigher=false;

                                // Black marks an age outside the limit. With age 30, "свыше 35"
                                // turns black because 35 > 30, while a limit without those words
                                // turns black only if its number is below the age, e.g. 25.
                                if ((restrictHigher==true && Integer.parseInt(vozrast)>age)||(restrictHigher==false && Integer.parseInt(vozrast)<age))
                                {
                                    view.setTextColor(Color.BLACK);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            //Ошибка парсинга по возрасту - ничего и не делаем
                        }
                    }
                }
                else
                    view.setTextColor(Color.GRAY);
                return view;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                String[] iColor=fillArr(R.array.categColors);
                TextView view = (TextView) super.getGroupView(groupPosition, isExpanded, convertView, parent);
                // A category shown alone sits at position 0, so its stored index is used instead,
                // giving it the color it has in the full list.
                if (specificSportCateg!="none" && groups.length==1)
                    try {groupPosition=Integer.parseInt(specificSportCateg);}
                    catch (Exception e) {}

                view.setBackgroundColor(Color.parseColor(iColor[groupPosition]));
                return view;

            }


        };

        return adapter;
    }


    /**
     * With the "configName" preference missing or equal to "default", reads the resource array
     * itself; otherwise collects preference values saved under "<entry name>_index_<i>" for i from
     * 0 to 99.
     */
    public String[] fillArr(int resourceID)
    {
        String openedConf =settings.getString("configName", "default");
        String[] iArrString;
        if (openedConf.equals("default")) {
            TypedArray arrColor = ctx.getResources().obtainTypedArray(resourceID);
            iArrString = new String[arrColor.length()];
            for (int i = 0; i < arrColor.length(); ++i) {
                iArrString[i] = arrColor.getString(i);
            }
            arrColor.recycle();
        } else {
            String resourceName = ctx.getResources().getResourceEntryName(resourceID);
            int ViewCnt = 0;
            String ViewCntAndStrings = "";
            // Missing indices are skipped, so entries at indices 0 and 2 yield a two-element array
            // in index order. Values are joined with "=:=" and split back apart below.
            for (int i = 0; i < 100; i++) {
                try {

                    String tempName = resourceName + "_index_" + i;
                    if (settings.contains(tempName)) {
                        ViewCnt++;
                        ViewCntAndStrings += settings.getString("" + tempName + "", "") + "=:=";// сохранение значения по индексу
                    }
                } catch (Exception ex) {
                }
            }
            iArrString = new String[ViewCnt];//Создаётся новый нужно размера, в цикле он заполняется вьюшками

            for (int i = 0; i < iArrString.length; i++) {
                // The -1 limit keeps trailing empty values, so an entry saved as an empty string
                // still gets its own slot.
                iArrString[i] = ViewCntAndStrings.split("=:=", -1)[i];//Получение из распирсенной строки по индексу, все видимые индексы
            }
        }

        return iArrString;
    }

    public void myLog(String tag,String text){
    }

    /**
     * Returns the position of the last group whose name matches, or -1.
     */
    int getIndexGroup(String Group){
        int res=-1;
        for (int i=0;i<adapter.getGroupCount();i++){
            if (getGroupText(i).equals(Group)){
                res = i;
            }
        }
        return res;
    }
    /**
     * Returns the child's position inside the matching group, taking the last match if names
     * repeat, or -1 when the group or the child is absent.
     */
    int getIndexChild(String Group, String Child){
        int res=-1;
        for (int i=0;i<adapter.getGroupCount();i++){
            if (getGroupText(i).equals(Group)){
                for (int p=0;p<adapter.getChildrenCount(i);p++){
                    if (getChildText(i, p).equals(Child)){
                        res = p;
                    }
                }
            }
        }
        return res;
    }
    String getGroupText(int i){
        return ((Map<String,String>)adapter.getGroup(i)).get("groupName");
    }
    String getChildText(int i,int p){
        return ((Map<String,String>)adapter.getChild(i,p)).get("phoneName");
    }
    String getGroupChildText(int i,int p){
        return getGroupText(i)+" "+getChildText(i,p);
    }
    String[] getUprsByGender(){
        return uprsByGender;
    }
    String[] getCategsByGender(){
        return categsByGender;
    }
    String getUprsVKuche(){
        return UprsVKuche;
    }

    public void setUpr(String s) {
        this.upr=s;
    }
public	void setTempUpr(String s) {
        this.tempUpr=s;
    }
    public	void setTempCateg(String s) {
        this.tempCateg=s;
    }

    public void setGender(String s) {
        this.gender=s;
    }
    /**
     * age and specificSportCateg are also read while rows are drawn, so they affect an existing
     * adapter on its next redraw. Gender and the two norm categories take effect only on the next
     * getAdapter call.
     */
    public void setAge(Integer i) {
        this.age = i;
    }
    public void setCategForce(String s) {
        this.categForce = s;
    }
    public void setCategVS(String s)
    {
        this.categVS = s;
    }
    public void setSpecificSportCateg(String s)
    {
        this.specificSportCateg = s;
    }
}
