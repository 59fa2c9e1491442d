package apps.mohit.com.e_learning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import apps.mohit.com.e_learning.core.DBController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void firstLaunchFillsDatabaseFromAssetsAndOpensHome() {
        SpalshActivity splash = Robolectric.buildActivity(SpalshActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        DBController db = new DBController(RuntimeEnvironment.getApplication());
        assertEquals(5, db.getHomeList().size());
        assertEquals(1.0, db.getLocalVersion(), 0);
    }
}
