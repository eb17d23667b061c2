/*
 * Shows a bottom sheet that asks the user to confirm access for the team member described by an
 * in-app message, while a view model does the loading and confirming. The view model is created
 * lazily in this fragment's own ViewModelStore by a factory that hands it the application and the
 * message, and its UI state LiveData drives handleUiState, which toggles the progress indicator,
 * the confirm button, the remind-later button and the error text. onCreateView must store the
 * binding before onViewCreated registers the observer and click listeners, because all of these
 * read it. The sheet cannot be dragged, hidden, cancelled or backed out of, so the user leaves it
 * through confirm completion or remind later, and onResume closes it when pop-ups are off;
 * onDismiss then reports the close to the listener.
 */
package com.server.auditor.ssh.client.fragments;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentViewModelLazyKt;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.binding.ConfirmAccessPopUpBinding;
import com.server.auditor.ssh.client.navigation.InAppMessage;
import com.server.auditor.ssh.client.utils.DisplayUtils;

import java.util.List;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class ConfirmAccessDialog extends BottomSheetDialogFragment {

    public static final Companion Companion = new Companion(null);

    private final InAppMessage inAppMessage;
    private final Listener callback;
    private ConfirmAccessPopUpBinding binding;

    /**
     * Created on the first getViewModel call, not in the constructor, because the factory needs
     * the activity's Application and that exists only once the fragment is attached.
     */
    private final Lazy viewModel;
    /**
     * Nine fallback avatar drawables; setAvatar picks one by index whenever the member has no
     * image URI.
     */
    private final List<Integer> avatarIds;

    public ConfirmAccessDialog(InAppMessage inAppMessage, Listener callback) {
        Intrinsics.checkNotNullParameter(inAppMessage, "inAppMessage");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.inAppMessage = inAppMessage;
        this.callback = callback;
        // The provider returns this fragment, so ViewModelStoreProducer resolves to this
        // fragment's own store and the view model lives only as long as this dialog.
        final FragmentProvider fragmentProvider = new FragmentProvider(this);
        viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(ConfirmAccessPopUpViewModel.class), new ViewModelStoreProducer(fragmentProvider), () -> {
                    final Application application = requireActivity().getApplication();
                    Intrinsics.checkNotNullExpressionValue(application, "requireActivity().application");
                    // Runs only when the lazy value is first read; requireActivity throws if that
                    // happens before the fragment is attached.
                    return new ConfirmAccessViewModelFactory(application, inAppMessage);
                }
        );
        avatarIds = CollectionsKt.listOf(
                R.drawable.ic_simple_avatar_1,
                R.drawable.ic_simple_avatar_2,
                R.drawable.ic_simple_avatar_3,
                R.drawable.ic_simple_avatar_4,
                R.drawable.ic_simple_avatar_5,
                R.drawable.ic_simple_avatar_6,
                R.drawable.ic_simple_avatar_7,
                R.drawable.ic_simple_avatar_8,
                R.drawable.ic_simple_avatar_9
        );
    }

    private ConfirmAccessPopUpViewModel getViewModel() {
        return (ConfirmAccessPopUpViewModel) viewModel.getValue();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onDismiss(dialog);
        // Runs on every dismissal, so after onConfirmed or onRemindLater, which both call
        // dismiss(), the listener also receives onDismissed for the same message.
        callback.onDismissed(inAppMessage);
    }

    private void observeUiState() {
        // The fragment itself is the lifecycle owner here, so updates arrive while the fragment is
        // started and stop when it is destroyed.
        getViewModel().getUiState().observe(this, state -> handleUiState(this, state));
    }

    private void initViews() {
        observeUiState();
        setupListeners();
    }


    /**
     * With an image URI the member's picture is shown and the letter overlay is hidden; without
     * one, the first letter of the email is drawn over a deterministic avatar.
     */
    private void setAvatar(Uri imageUri, String email, long userId) {
        if (imageUri != null) {
            binding.memberIcon.setImageURI(imageUri, getContext());
            binding.firstLetter.setVisibility(View.GONE);
        } else {
            // The email is upper-cased with Locale.ROOT so the letter does not depend on the
            // device language; Kotlin's first() throws if the email is empty.
            binding.firstLetter.setText(String.valueOf(kotlin.text.StringsKt.first(email.toUpperCase(Locale.ROOT))));
            binding.firstLetter.setVisibility(View.VISIBLE);
            // A non-zero userId picks the slot, for example userId 23 gives 23 % 9 = 5 and userId
            // -23 gives abs(-5) = 5, both ic_simple_avatar_6; with userId 0 the email length is
            // used instead, so a 14-character email also gives 5.
            int avatarIndex = userId != 0 ? (int) Math.abs(userId % avatarIds.size()) :
                    Math.abs(email.length() % avatarIds.size());
            binding.memberIcon.setActualImageResource(avatarIds.get(avatarIndex));
        }
    }

    private void setRemindLaterVisible(boolean visible) {
        binding.remindLaterButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setConfirmEnabled(boolean enabled) {
        binding.confirmButton.setEnabled(enabled);
    }

    private void setProgressVisible(boolean visible) {
        binding.memberEmailProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void hideError() {
        binding.additionalInfo.setVisibility(View.GONE);
        binding.additionalInfo.setText(null);
    }

    private void showErrorMessage(String errorMessage) {
        binding.additionalInfo.setText(errorMessage);
        binding.additionalInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Called only for the Loaded state, so the email and avatar stay blank while loading or after
     * a load failure.
     */
    private void bindInfo(ConfirmAccessPopUpInfo confirmAccessPopUpInfo) {
        binding.memberEmail.setText(confirmAccessPopUpInfo.getEmail());
        setAvatar(confirmAccessPopUpInfo.getAvatarUri(), confirmAccessPopUpInfo.getEmail(), confirmAccessPopUpInfo.getUserId());
    }

    private void setupListeners() {
        binding.confirmButton.setOnClickListener(v -> onConfirmClick(this, v));
        binding.remindLaterButton.setOnClickListener(v -> onRemindLaterClick(this, v));
        // Notifies the listener and closes the dialog only when the button reports completion; the
        // Confirmed branch of handleUiState does neither itself.
        binding.confirmButton.setOnCompleteListener(() -> {
            callback.onConfirmed(inAppMessage);
            dismiss();
            return Unit.INSTANCE;
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // NonCancelableBottomSheetDialog ignores back presses, and the flags below also block
        // outside taps and swipes, so the sheet stays fully expanded until code dismisses it.
        BottomSheetDialog dialog =
                new NonCancelableBottomSheetDialog(requireContext(), getTheme());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        behavior.setDraggable(false);
        behavior.setHideable(false);
        behavior.setSkipCollapsed(false);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        ConfirmAccessPopUpBinding binding = ConfirmAccessPopUpBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(layoutInflater)");
        this.binding = binding;
        ConstraintLayout root = binding.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a pop-up that has been suppressed or disallowed meanwhile
        // closes at once, without resizing the window first.
        if (AppSettings.getInstance().isPopUpSuppressed() || !AppSettings.getInstance().isPopUpAllowed()) {
            dismiss();
            return;
        }

        Configuration configuration = requireActivity().getResources().getConfiguration();
        Intrinsics.checkNotNullExpressionValue(configuration, "requireActivity().resources.configuration");
        applyDialogWidth(configuration);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        applyDialogWidth(newConfig);
    }

    // In landscape the dialog is limited to the configured maximum width
    private void applyDialogWidth(Configuration configuration) {
        int maxWidth = (int) getResources().getDimension(R.dimen.confirm_access_pop_up_landscape_width);
        int confirmAccessPopUpWidth = DisplayUtils.dpToPx(configuration.screenWidthDp);

        // For example, if the screen is 2400 px wide in landscape and the dimension is 1500 px,
        // the window becomes 1500 px; in portrait it always takes the full screen width.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                confirmAccessPopUpWidth > maxWidth) {
            confirmAccessPopUpWidth = maxWidth;
        }

        // The window can be null, for instance before the dialog is shown, and then no size is
        // applied.
        Window window = requireDialog().getWindow();
        if (window != null) {
            window.setLayout(confirmAccessPopUpWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Maps each view-model state to the widgets; any state not listed leaves the UI unchanged.
     */
    private static final void handleUiState(final ConfirmAccessDialog this$0, ConfirmAccessPopUpViewModel.UiState uiState) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (Intrinsics.areEqual(uiState, ConfirmAccessPopUpViewModel.UiState.Loading.INSTANCE)) {
            this$0.setProgressVisible(true);
            this$0.setConfirmEnabled(false);
            this$0.hideError();
        } else if (uiState instanceof ConfirmAccessPopUpViewModel.UiState.Loaded) {
            this$0.setProgressVisible(false);
            this$0.setConfirmEnabled(true);
            this$0.bindInfo(((ConfirmAccessPopUpViewModel.UiState.Loaded) uiState).getInfo());
            this$0.hideError();
        } else if (uiState instanceof ConfirmAccessPopUpViewModel.UiState.LoadingFailed) {
            this$0.setProgressVisible(false);
            this$0.setConfirmEnabled(false);
            this$0.showErrorMessage(((ConfirmAccessPopUpViewModel.UiState.LoadingFailed) uiState).getMessage());
        } else if (uiState instanceof ConfirmAccessPopUpViewModel.UiState.ConfirmFailed) {
            this$0.setRemindLaterVisible(true);
            this$0.binding.confirmButton.setDefaultButtonState();
            this$0.showErrorMessage(((ConfirmAccessPopUpViewModel.UiState.ConfirmFailed) uiState).getMessage());
        } else if (Intrinsics.areEqual(uiState, ConfirmAccessPopUpViewModel.UiState.Confirmed.INSTANCE)) {
            this$0.setRemindLaterVisible(false);
            this$0.binding.confirmButton.setCompleteButtonState(false);
            this$0.hideError();
        } else if (Intrinsics.areEqual(uiState, ConfirmAccessPopUpViewModel.UiState.Confirming.INSTANCE)) {
            this$0.setRemindLaterVisible(false);
            this$0.binding.confirmButton.setIndeterminateButtonState();
            this$0.hideError();
        }
    }

    private static final void onConfirmClick(final ConfirmAccessDialog this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.getViewModel().confirmAccessToTeamMember();
    }

    /**
     * Records the snooze through the view model before telling the listener and closing; dismiss
     * then also triggers onDismissed.
     */
    private static final void onRemindLaterClick(final ConfirmAccessDialog this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.getViewModel().sendNotificationSnoozedEvent();
        this$0.callback.onRemindLater(this$0.inAppMessage);
        this$0.dismiss();
    }

    /**
     * Receives the in-app message that was passed to the constructor for each outcome: confirmed,
     * snoozed, or any dismissal.
     */
    public interface Listener {
        void onConfirmed(InAppMessage inAppMessage);
        void onDismissed(InAppMessage inAppMessage);
        void onRemindLater(InAppMessage inAppMessage);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
