/*
 * Runs CheckUtil's check against a RegistrationServerStandIn whose address is passed in through a
 * system property, waits for the callback, and expects exactly one false answer.
 */
package com.velrotor.jcprinter.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velrotor.jcprinter.stub.RegistrationServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckUtilTest {

    @Test
    public void checkReportsTheServersRefusal() throws Exception {
        RegistrationServerStandIn server = new RegistrationServerStandIn();
        System.setProperty("jcprinter.check.server", server.getAddress());
        List<Boolean> answers = new ArrayList<>();
        try {
            CheckUtil.getInstance().check(RuntimeEnvironment.getApplication(), (state, msg) -> answers.add(state));
            // Polls up to 200 times, sleeping 25 ms and advancing the Robolectric main looper by
            // 25 ms each round, so about five seconds of real time at most; it stops as soon as an
            // answer arrives.
            for (int i = 0; i < 200 && answers.isEmpty(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            }
        } finally {
            // Cleared in finally, with the server stopped, so a failing check leaves no property
            // behind for later tests.
            System.clearProperty("jcprinter.check.server");
            server.stop();
        }
        assertEquals(List.of(false), answers);
    }
}
