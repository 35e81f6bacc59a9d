/*
 * Feeds a pager with one fragment per question. getItem picks the fragment class from the
 * question's type string and passes the question together with its 1-based position, so position 0
 * is passed as 1.
 */
package com.mp.phone.module.logic.readlevel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mp.phone.module.logic.bean.Subject;
import com.mp.phone.module.logic.readlevel.MatchingLineQuestionFragment;
import com.mp.phone.module.logic.readlevel.SingleSelectQuetionFragment;

import java.util.ArrayList;

public class SubjectAdapter extends FragmentPagerAdapter {
    private ArrayList<Subject> subjects;

    private final String singleSelectType = "singleSelectQuetion";
    private final String matchingLineType = "matchingLineQuestion";

    public SubjectAdapter(FragmentManager fm, ArrayList<Subject> subjects) {
        super(fm);
        this.subjects = subjects;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        Subject subject = subjects.get(position);

        // The type string must equal one of the two constants exactly. A question of any other
        // type yields null instead of a fragment.
        String type = subject.getType();
        if (singleSelectType.equals(type)) {
            return SingleSelectQuetionFragment.newInstance(subject, position + 1);
        } else if (matchingLineType.equals(type)){
            return MatchingLineQuestionFragment.newInstance(subject, position + 1);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        // A null list reports zero pages, so the pager has no position to request.
        return subjects == null ? 0 : subjects.size();
    }
}
