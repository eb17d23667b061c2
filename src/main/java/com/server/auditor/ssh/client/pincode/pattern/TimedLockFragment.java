/*
 * Shows a timed lock screen with a progress bar, a remaining text and a title, all driven by the
 * shared PinScreenViewModel. Once its view exists, the fragment fetches that view model and
 * registers itself through updateFragmentView.
 */
package com.server.auditor.ssh.client.pincode.pattern;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.pincode.LockContract;
import com.server.auditor.ssh.client.pincode.PinScreenViewModel;

public final class TimedLockFragment extends Fragment implements LockContract.UnlockMethodView {
    private LockContract pinPresenter;

    @Override
    public void showPinLength(int pinLength) {
        // Like the other display methods, this works only while the view exists; getView() is null
        // before onCreateView returns and after the view is destroyed, and findViewById would then
        // throw a NullPointerException.
        View v = getView();
        ((ProgressBar) v.findViewById(R.id.progress_remain)).setMax(pinLength);
    }

    @Override
    public void showError(String remain) {
        View v = getView();
        ((AppCompatTextView) v.findViewById(R.id.remain_text)).setText(remain);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timed_lock_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentActivity activityContext = requireActivity();
        // Scoping the provider to the activity returns the same view model instance that the
        // activity and its other fragments use, so it outlives this fragment's view.
        pinPresenter = new ViewModelProvider(activityContext).get(PinScreenViewModel.class);
        pinPresenter.updateFragmentView(this);
    }

    @Override
    public void showTitle(String message) {
        View v = getView();
        ((AppCompatTextView) v.findViewById(R.id.message_view)).setText(message);
    }

    @Override
    public void setPinLength(int pinLength) {
        // Sets the bar's current progress, measured against the maximum that showPinLength set.
        View v = getView();
        ((ProgressBar) v.findViewById(R.id.progress_remain)).setProgress(pinLength);
    }
}
