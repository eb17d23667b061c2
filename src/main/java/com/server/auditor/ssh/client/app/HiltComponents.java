package com.server.auditor.ssh.client.app;

import android.app.Activity;
import android.app.Application;

import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivityInjector;

import java.util.Collections;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;

/**
 * The Hilt components the app creates over its component bases (*ComponentBase): the application's
 * (held by TermiusApplication), one retained per activity, and one per activity.
 */
final class HiltComponents {

    private HiltComponents() {
    }

    static final class SingletonC extends ComponentBase {
        private final Application application;

        SingletonC(Application application) {
            this.application = application;
        }

        @Override
        public ActivityRetainedComponentBuilder retainedComponentBuilder() {
            return () -> new ActivityRetainedC(application);
        }
    }

    static final class ActivityRetainedC extends ActivityRetainedComponentBase {
        private final Application application;
        private final ActivityRetainedLifecycle lifecycle = ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();

        ActivityRetainedC(Application application) {
            this.application = application;
        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            return new ActivityComponentBuilder() {
                private Activity activity;

                @Override
                public ActivityComponentBuilder activity(Activity activity) {
                    this.activity = activity;
                    return this;
                }

                @Override
                public ActivityComponent build() {
                    return new ActivityC(application);
                }
            };
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return lifecycle;
        }
    }

    static final class ActivityC extends AppComponentBase implements UserProfileActivityInjector {
        private final Application application;

        ActivityC(Application application) {
            this.application = application;
        }

        /**
         * UserProfileActivity has no injected fields.
         */
        @Override
        public void injectUserProfileActivity(UserProfileActivity activity) {
        }

        /**
         * No view model is a Hilt view model (the key set is empty), so every one comes from the
         * activity's own factory and no view-model component is ever built.
         */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
                    application, Collections.emptySet(), null);
        }
    }
}
