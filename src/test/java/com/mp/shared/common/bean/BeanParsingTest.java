/*
 * Checks, under Robolectric, that the JSON parsers of several answer models cope with a missing or
 * null part. A missing object still yields a model, a null list yields an empty one, and an answer
 * without user info yields null.
 */
package com.mp.shared.common.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mp.phone.module.logic.bean.DataStudyTimesModel;
import com.mp.phone.module.logic.statistical.StatisticalViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The answers' parsers on answers that lack a part. */
@RunWith(RobolectricTestRunner.class)
public class BeanParsingTest {
    @Test
    public void bookDetailWithoutDataOrTraceIsStillAModel() {
        assertNotNull(new OneBookDetailModel().modelWithData("{}"));
        // The JSON key is bookLearningInfo while the getter is getBookStudyInfo, so this also pins
        // which key the parser reads.
        OneBookDetailModel model = new OneBookDetailModel().modelWithData("{\"data\":{\"bookLearningInfo\":{\"name\":\"书\"}}}");
        assertEquals("书", model.getBookStudyInfo().getName());
        assertNotNull(new OneBookStudyInfo().modelWithData("{}"));
    }

    @Test
    public void studyDaysThatAreNullAreNoDays() {
        assertEquals(0, new DataStudyTimesModel().modelWithData("{\"dateStudyTimes\":null}").getList().size());
        // StatisticalViewModel needs a Context, which the Robolectric runner supplies through
        // RuntimeEnvironment.
        assertEquals(0, new StatisticalViewModel(RuntimeEnvironment.getApplication()).parseStudyTimes("{\"data\":null}").getList().size());
    }

    @Test
    public void userWithoutUserInfoIsNoModel() {
        assertNull(new WYTUserModel().modelWithData("{\"studyTimes\":[]}"));
    }
}
