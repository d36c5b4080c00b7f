package jb.activity.mbook.ui.account;

import static jb.activity.mbook.AccountSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvino.readExperience.CubicLineView;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jb.activity.mbook.AccountSession;
import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.business.timerschedule.ReadingUploadTask;
import jb.activity.mbook.ui.activity.MyReadExperienceActivity;

/** The account tab's rows and the screens they open, against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AccountSession.server();
    }

    /** A device signed in as the server's account for it, with the account tab shown. */
    private static AccountTabTest.Host signedInTab(String device) throws Exception {
        AccountSession.signedIn(device);
        AccountSession.declare(AccountTabTest.Host.class);
        final AccountTabTest.Host host = Robolectric.buildActivity(AccountTabTest.Host.class).setup().get();
        host.tab.onVisible();
        final TextView ggName = (TextView) host.findViewById(R.id.tv_gg_name);
        await("user info", new Callable<Boolean>() {
            public Boolean call() {
                return ggName.getText().toString().contains(UserModel.ggid);
            }
        });
        return host;
    }

    @Test
    public void theReadingRowOpensTheStatsWithTheServersHourlyChart() throws Exception {
        AccountTabTest.Host host = signedInTab("device-experience");
        // The reader's timer task reports the minutes read to the server (a=experienceup).
        final ReadingUploadTask upload = new ReadingUploadTask(RuntimeEnvironment.getApplication());
        upload.bookId = "1001";
        upload.run();
        await("reading reported", new Callable<Boolean>() {
            public Boolean call() {
                return upload.getWeekReadTime() == 2;
            }
        });

        host.findViewById(R.id.rl_experience).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(MyReadExperienceActivity.class.getName(), opened.getComponent().getClassName());
        MyReadExperienceActivity stats = Robolectric.buildActivity(MyReadExperienceActivity.class, opened).setup().get();
        final LinearLayout chart = (LinearLayout) stats.findViewById(R.id.ll_histogram);
        await("the chart", new Callable<Boolean>() {
            public Boolean call() {
                return chart.getChildCount() == 1;
            }
        });
        assertTrue(chart.getChildAt(0) instanceof CubicLineView);
        assertEquals(stats.getString(R.string.statistics_duration_today_format, "2"),
                ((TextView) stats.findViewById(R.id.tv_stat_duration_today)).getText().toString());
        assertEquals(stats.getString(R.string.statistics_book_total_format, "1"),
                ((TextView) stats.findViewById(R.id.tv_stat_book_total)).getText().toString());
        assertTrue(((TextView) stats.findViewById(R.id.tv_read_status)).getText().toString().startsWith("Most read from"));
        AccountSession.shot(stats, "account-experience");
    }
}
