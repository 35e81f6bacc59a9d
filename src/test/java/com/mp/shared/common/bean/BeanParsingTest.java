package com.mp.shared.common.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The answers' parsers on answers that lack a part. */
@RunWith(RobolectricTestRunner.class)
public class BeanParsingTest {
    @Test
    public void bookDetailWithoutDataOrTraceIsStillAModel() {
        assertNotNull(new OneBookDetailModel().modelWithData("{}"));
        OneBookDetailModel model = new OneBookDetailModel().modelWithData("{\"data\":{\"bookLearningInfo\":{\"name\":\"书\"}}}");
        assertEquals("书", model.getBookStudyInfo().getName());
        assertNotNull(new OneBookStudyInfo().modelWithData("{}"));
    }

    @Test
    public void userWithoutUserInfoIsNoModel() {
        assertNull(new WYTUserModel().modelWithData("{\"studyTimes\":[]}"));
    }
}
