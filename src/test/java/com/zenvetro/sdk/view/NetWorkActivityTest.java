/*
 * Fills the shared per-group latency lists with NetworkCheck entries, then opens NetWorkActivity
 * under Robolectric and reads back its text views: a count line per list, a latency breakdown per
 * group, and a network status line that follows the shadowed ConnectivityManager.
 */
package com.zenvetro.sdk.view;

import static com.zenvetro.sdk.constant.Constant.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.zenvetro.TestBase;
import com.zenvetro.sdk.R;
import com.zenvetro.sdk.net.NetworkCheck;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NetWorkActivityTest extends TestBase {

    @After
    public void clearLists() {
        // The lists are static, so without this the entries one test adds would carry into the
        // next.
        for (List<NetworkCheck> l : List.of(GO_60_LIST, GO_300_LIST, GO_600_LIST, BR_60_LIST, BR_300_LIST,
                BR_600_LIST, US_60_LIST, US_300_LIST, US_600_LIST)) {
            l.clear();
        }
    }

    private static void fill(List<NetworkCheck> list, long... latencies) {
        for (long yc : latencies) {
            // A negative latency gives first argument 0 and keeps the latency as given; that first
            // argument is what the x/y lines count, so GO 60 with 5 and -1 shows 1/2.
            list.add(new NetworkCheck(yc < 0 ? 0 : 1, yc));
        }
    }

    private static String shown(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // The texts are joined with '|' so that one assertEquals covers many views.
            sb.append(((TextView) a.findViewById(id)).getText()).append('|');
        }
        return sb.toString();
    }

    @Test
    public void showsEachGroupsSumsAndLatencyBuckets() {
        fill(GO_60_LIST, 5, -1);
        fill(GO_300_LIST, 5, 5, -1);
        // Fifteen entries, with 1, 2, 3, 4 and 5 of them in the successive buckets: -1 is a
        // timeout, 50 sits on the 50ms edge, 51 moves to 100ms, 200 sits on the 200ms edge and 201
        // is past it.
        fill(GO_600_LIST, -1, 50, 50, 51, 51, 51, 200, 200, 200, 200, 201, 201, 201, 201, 201);
        fill(BR_60_LIST, -1);
        fill(BR_600_LIST, 10);
        fill(US_300_LIST, 1, 1);
        fill(US_600_LIST, 100, 101, 300, 301);
        Activity a = Robolectric.setupActivity(NetWorkActivity.class);
        assertEquals("GO 60 : 1/2|GO 300 : 2/3|GO 600 : 14/15|BR 60 : 0/1|BR 300 : 0/0|BR 600 : 1/1|"
                        + "US 60 : 0/0|US 300 : 2/2|US 600 : 4/4|",
                shown(a, R.id.tv_go60, R.id.tv_go300, R.id.tv_go600, R.id.tv_br60, R.id.tv_br300, R.id.tv_br600,
                        R.id.tv_us60, R.id.tv_us300, R.id.tv_us600));
        // Each group's breakdown comes from its 600 list only: BR_60's timeout does not show, and
        // GO's 1 of 15 gives 6.67%. US uses 100/200/300 edges, so 100 falls in 100ms and 101 in
        // 200ms.
        assertEquals("timeout: 6.67%\n50ms: 13.33%\n100ms: 20.00%\n200ms: 26.67%\n>200ms: 33.33%|"
                        + "timeout: 0.00%\n50ms: 100.00%\n100ms: 0.00%\n200ms: 0.00%\n>200ms: 0.00%|"
                        + "timeout: 0.00%\n100ms: 25.00%\n200ms: 25.00%\n300ms: 25.00%\n>300ms: 25.00%|",
                shown(a, R.id.tv_goyc, R.id.tv_bryc, R.id.tv_usyc));
    }

    @Test
    public void networkLineFollowsConnectivity() {
        assertEquals("isNetworkAvailable: Availabel|",
                shown(Robolectric.setupActivity(NetWorkActivity.class), R.id.tv_network_status));
        // With the active network cleared, a freshly set-up activity shows the other text.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("isNetworkAvailable: Unavailabel|",
                shown(Robolectric.setupActivity(NetWorkActivity.class), R.id.tv_network_status));
    }
}
