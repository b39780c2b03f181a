package ru.dravetra.nagrudnomer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void screensStart() {
        MainActivity main = Run.firstRun();
        Run.dialogFor("load_example");
        Run.setPref("sportsman", "Олень");
        Robolectric.buildActivity(BallsForm.class, Run.menu(main, "Таблица баллов")).setup();
        Robolectric.buildActivity(PopravkiForm.class, Run.menu(main, "Поправки")).setup();
        Robolectric.buildActivity(TestForm.class).setup();
        for (String t : new String[]{"Спортсмены", "Упражнения", "Проверки"}) Robolectric.buildActivity(TestList.class, Run.menu(main, t)).setup();
        Robolectric.buildActivity(AchivementForm.class, Run.menu(main, "Новая проверка из упражнений")).setup();
        Robolectric.buildActivity(PersonView.class).setup();
        Robolectric.buildActivity(ImportExport.class, Run.menu(main, "Импорт и экспорт")).setup();
        Robolectric.buildActivity(SettingsActivity.class, Run.menu(main, "Настройки")).setup();
        NNlite nn = Robolectric.buildActivity(NNlite.class, Run.menu(main, "Проверка на эквалайзере")).setup().get();
        nn.findViewById(R.id.btnNext).performClick();
        Robolectric.buildActivity(EqualizerForm.class, Run.next(nn)).setup();
    }
}
