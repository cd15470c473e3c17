/*
 * Checks that DDShareActivity started with a bare intent is already finishing once setup has run
 * it through create, start and resume.
 */
package com.selviro.yxp.ddshare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DDShareActivityTest {

    @Test
    public void opensAndFinishes() {
        assertTrue(Robolectric.buildActivity(DDShareActivity.class).setup().get().isFinishing());
    }
}
