/*
 * Shows an error screen with retry and close controls for the downgrade-to-personal flow and
 * forwards both clicks to a presenter. onViewCreated fetches the activity-scoped
 * DowngradeToPersonalViewModel, hands this fragment to it as the view, then keeps that same object
 * as the presenter. bindButtons is part of the DowngradeView interface and wires the two buttons.
 * The view model is shared with any other fragment of the same activity that asks the same
 * provider.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradePresenter;
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradeToPersonalViewModel;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class OopsErrorFragment extends Fragment implements DowngradePresenter.DowngradeView {
    private DowngradePresenter presenter;

    /**
     * A static click target that takes the fragment explicitly. It throws an
     * uninitialized-property error if the presenter is not yet set, and only onViewCreated sets
     * it.
     */
    private static final void handleRetryClick(OopsErrorFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        DowngradePresenter presenter = fragment.presenter;
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        presenter.onRetryClicked();
    }

    private static final void handleCloseClick(OopsErrorFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        DowngradePresenter presenter = fragment.presenter;
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        presenter.onCloseButtonClicked();
    }

    @Override
    public void bindButtons() {
        // Needs the fragment's view to exist. With no view, the cast value is null and
        // setOnClickListener throws a NullPointerException.
        View view = getView();
        ((MaterialButton)(view == null ? null : view.findViewById(R.id.retry_button))).setOnClickListener((v) -> {
            handleRetryClick(this, v);
        });
        View view2 = getView();
        ((AppCompatImageView) (view2 != null ? view2.findViewById(R.id.close_button) : null)).setOnClickListener((v) -> {
                handleCloseClick(this, v);
            });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Passing false for attachToRoot means the container only supplies layout parameters and
        // the fragment manager attaches the view.
        return inflater.inflate(R.layout.oops_error_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DowngradeToPersonalViewModel viewModel;
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity context  = requireActivity();
        Intrinsics.checkNotNullExpressionValue(context, "requireActivity()");
        ViewModelProvider provider  = new ViewModelProvider(context);
        // The later cast to DowngradePresenter requires this same view model object to implement
        // that interface.
        viewModel = (DowngradeToPersonalViewModel) provider.get(DowngradeToPersonalViewModel.class);
        viewModel.onOopsViewCreated(this);
        Unit unit = Unit.INSTANCE;
        this.presenter = (DowngradePresenter) viewModel;
    }
}
