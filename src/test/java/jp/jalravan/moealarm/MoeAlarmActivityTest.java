package jp.jalravan.moealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MoeAlarmActivityTest {

    @Test
    public void launcherIntentStartsMainScreenWithItsLayout() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MoeAlarmActivity.class.getName(), launch.getComponent().getClassName());

        try (ActivityController<MoeAlarmActivity> controller =
                     Robolectric.buildActivity(MoeAlarmActivity.class, launch).setup()) {
            Activity activity = controller.get();
            assertNotNull(activity.findViewById(R.id.hour1ImageView));
            assertNotNull(activity.findViewById(R.id.dateTextView));
            assertEquals(context.getString(R.string.footer_menu),
                    ((android.widget.Button) activity.findViewById(R.id.menuBtn)).getText().toString());
        }
    }
}
