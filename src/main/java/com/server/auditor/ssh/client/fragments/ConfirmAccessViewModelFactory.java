/*
 * Builds the confirm-access view model with both the Application and the in-app message, which the
 * default AndroidViewModelFactory cannot supply. create looks up a public constructor taking
 * exactly (Application, InAppMessage) by reflection and invokes it.
 */
package com.server.auditor.ssh.client.fragments;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.navigation.InAppMessage;

import kotlin.jvm.internal.Intrinsics;

public final class ConfirmAccessViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
    private final Application application;
    private final InAppMessage inAppMessage;

    public ConfirmAccessViewModelFactory(Application application, InAppMessage inAppMessage) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(inAppMessage, "inAppMessage");
        this.application = application;
        this.inAppMessage = inAppMessage;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        try {
            Intrinsics.checkNotNullParameter(modelClass, "modelClass");
            // Any view model class requested through this factory needs this exact public
            // constructor; otherwise getConstructor throws NoSuchMethodException.
            T viewModel = modelClass.getConstructor(Application.class, InAppMessage.class)
                    .newInstance(application, inAppMessage);
            Intrinsics.checkNotNullExpressionValue(viewModel, "modelClass.getConstructor(\n            Application::class.java,\n            InAppMessageModel::class.java\n        ).newInstance(application, inAppMessage)");

            return viewModel;
        } catch (Throwable throwable) {
            // rethrow always throws, so the message never returns from here; the throw keyword
            // only satisfies the compiler's need for a return path.
            throw rethrow(throwable);
        }
    }

    // Passes reflection exceptions on unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
