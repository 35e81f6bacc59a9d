package com.mp.shared.common.bean;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The answers' parsers on answers that lack a part. */
@RunWith(RobolectricTestRunner.class)
public class BeanParsingTest {
    @Test
    public void userWithoutUserInfoIsNoModel() {
        assertNull(new WYTUserModel().modelWithData("{\"studyTimes\":[]}"));
    }
}
