/*
 * Shows a vertical list of day entries for one month. onActivityCreated reads the month from the
 * "arg" argument and requests that month's day data on an IO thread. Back on the main thread, it
 * builds a DataDateAdapter once the stream completes. Tapping a row opens TodayDataActivity with
 * that day's date and train id. The request's Subscription is kept in a field so onDestroyView can
 * cancel it once the view is gone.
 */
package cc.dorrario.ui.fragment.data;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.GetDayData;
import cc.dorrario.ui.activity.TodayDataActivity;
import cc.dorrario.ui.activity.adapter.DataDateAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DataDateFragment extends Fragment {

    private RecyclerView dateList;

    private List<String> dateLabels;

    private List<GetDayData> dayDataList;

    /**
     * Held so the month request can be cancelled in onDestroyView; it is null until
     * onActivityCreated subscribes.
     */
    private Subscription monthSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_date_item, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unsubscribing, the Subscriber's callbacks no longer fire, so they cannot reach
        // dateList or the fragment once the view is destroyed.
        if (monthSubscription != null && !monthSubscription.isUnsubscribed()) {
            monthSubscription.unsubscribe();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing "arg" key yields month 0, which is still sent to getMonthData.
        final int month = bundle.getInt("arg", 0);
        dateList = (RecyclerView) getView().findViewById(R.id.fragment_data_date_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dateList.setLayoutManager(layoutManager);

        // Fills dateLabels with the strings "0" to "11"; i + "" turns each index into text.
        dateLabels = new ArrayList<String>();
        for (int i = 0; i < 12; i++) {
            dateLabels.add(i + "");
        }

        // subscribeOn runs the network call on the IO scheduler, and observeOn delivers onNext,
        // onError and onCompleted on the main thread, which the view and Toast calls below need.
        monthSubscription = ApiClient.getApiService().getMonthData(month)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<List<GetDayData>>>() {
                    @Override
                    public void onCompleted() {
                        // dayDataList is set only by a successful onNext, so after a non-success
                        // response no adapter is installed and the list stays empty.
                        if (dayDataList != null) {
                            DataDateAdapter adapter = new DataDateAdapter(getContext(), dayDataList);
                            adapter.setListener(new DataDateAdapter.OnDataDateClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    Intent intent = new Intent(getActivity(), TodayDataActivity.class);
                                    // position indexes dayDataList, the same list handed to the
                                    // adapter, so the tapped row maps to the matching day.
                                    intent.putExtra("today_date", dayDataList.get(position).getDate());
                                    intent.putExtra("today_data_train_id", dayDataList.get(position).getTrain().getTrainId());
                                    startActivity(intent);
                                }
                            });
                            dateList.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors reach the user only as a short toast whose text comes from
                        // ApiException.messageOf, and the list is left without an adapter.
                        Toast.makeText(getActivity(), ApiException.messageOf(e), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Response<List<GetDayData>> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(Response<List<GetDayData>> response) {
                        // isSuccess is true for an HTTP 2xx status; the body is only stored here
                        // and is displayed later in onCompleted.
                        if (response.isSuccess()) {
                            dayDataList = response.body();
                        } else {
                            // Non-success responses are passed to ApiException.checkResponse, and
                            // dayDataList keeps its previous value.
                            ApiException.checkResponse(response);
                        }
                    }
                });

    }
}
