/*
 * Checks that ResultActivity, started with a CCBPARAM extra, logs that string unchanged as the
 * latest entry under the tag "支付结果：--------".
 */
package com.selviro.yxp.ccb;

import com.selviro.yxp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    @Test
    public void logsTheCcbResult() {
        TestSupport.start(ResultActivity.class, "CCBPARAM", "SUCCESS=Y&ORDERID=12");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("支付结果：--------");
        // The last entry for the tag is used, so older entries under the same tag do not affect
        // the check.
        assertEquals("SUCCESS=Y&ORDERID=12", logs.get(logs.size() - 1).msg);
    }
}
