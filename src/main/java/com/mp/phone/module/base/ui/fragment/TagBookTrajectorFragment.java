/*
 * Lists the study trace records of a book. onCreateView inflates the layout once, attaches an
 * adapter over an empty list, then requests the book study info. On success the response JSON is
 * parsed into a book model, and its trace list replaces both the traces field and the adapter. A
 * failed request leaves the list as it was.
 */
package com.mp.phone.module.base.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mp.phone.R;
import com.mp.phone.module.base.api.BookStudyApi;
import com.mp.phone.module.base.ui.adapter.StudyTraceAdapter;
import com.mp.shared.common.bean.BookStudyTrace;
import com.mp.shared.common.bean.OneBookDetailModel;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;

import java.util.ArrayList;

public class TagBookTrajectorFragment extends Fragment {
    private View rootView;

    private ListView listView;

    private ArrayList<BookStudyTrace> traces = new ArrayList<>();

    private StudyTraceAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView is reused across view recreation, so the adapter and the request are set up
        // only the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wyt_tj_bottom_trajectory, container, false);
            findViews();
            // setupAdapter needs the listView found just before, and it attaches an empty adapter
            // so the list is ready while the request is pending.
            setupAdapter();

            loadTrace();
        }

        return rootView;
    }

    private void loadTrace(){
        BookStudyApi.getInstance().getBookStudyInfo(new RequestCallback() {
            @Override
            public void onSuccess(HttpRequest request, Object tag, String json) {
                if (json != null) {
                    OneBookDetailModel bookModel = new OneBookDetailModel().modelWithData(json);

                    ArrayList<BookStudyTrace> traceAry = bookModel.getStudyTrace();

                    // The field is pointed at the response list rather than filled, and the new
                    // adapter is built over that same list.
                    TagBookTrajectorFragment.this.traces = traceAry;

                    adapter = new StudyTraceAdapter(traceAry, getActivity());
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(HttpRequest request, String errorMsg, RequestCallback.ErrorType errorType, String response) {

            }

            @Override
            public void onFinish(HttpRequest request) {

            }
        });
    }

    private void findViews(){
        listView = (ListView)rootView.findViewById(R.id.lv_study);
    }

    private void setupAdapter(){
        adapter = new StudyTraceAdapter(traces, getActivity());
        // A divider height of zero removes the gaps between rows.
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
    }
}
