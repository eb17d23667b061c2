package com.server.auditor.ssh.client.fragments.userprofile;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base class that supplies the activity component and the Hilt view model factory to
 * UserProfileActivity.
 */
abstract class UserProfileBaseActivity extends TransparentStatusBarActivity implements GeneratedComponentManager {
  // Generated component holder that holds activity component.
  private volatile ActivityComponentManager componentManager;
  // Lock for activity component holder.
  private final Object componentLock = new Object();
  // Flag that indicates if injection was performed.
  private boolean injected = false;

  /**
   * Adding on context available listener.
   */
  UserProfileBaseActivity() {
    super();
    registerContextListener();
  }

  /**
   * Method to register context availability.
   */
  private void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectOnce();
      }
    });
  }

  /**
   * Provides generated component for activity instance.
   */
  public final ActivityComponentManager getComponentManager() {
    // Double-checked locking on a volatile field, so that concurrent first calls create only one
    // component manager.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  /**
   * Method meant to inject originating activity before {@link Activity#onCreate} is called.
   */
  protected void injectOnce() {
    // The flag makes repeated context-available callbacks inject only once.
    if (!injected) {
      injected = true;
      ((UserProfileActivityInjector) generatedComponent()).injectUserProfileActivity(UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The Hilt factory wraps the framework default, which is kept as its delegate factory.
    return DefaultViewModelFactories.getActivityFactory(
            /* activity= */ this, /* delegateFactory= */ super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }
}
