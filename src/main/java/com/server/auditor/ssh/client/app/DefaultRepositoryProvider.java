package com.server.auditor.ssh.client.app;

import android.content.Context;

import com.server.auditor.ssh.client.applock.AppLockRepositoryFactory;
import com.server.auditor.ssh.client.storage.keyvalue.LocalStorageFactory;
import com.server.auditor.ssh.client.applock.TermiusKeyStorageFactory;

import kotlin.jvm.internal.Intrinsics;

/**
 * Each method builds a new factory on every call and passes it the context from
 * TermiusApplication. The three stores differ only in which factory creates them.
 */
public final class DefaultRepositoryProvider implements RepositoryProvider {
    @Override
    public KeyValueRepository createAppLockRepository() {
        AppLockRepositoryFactory factory = new AppLockRepositoryFactory();
        Context context = TermiusApplication.getTermiusAppContext();
        Intrinsics.checkNotNullExpressionValue(context, "getTermiusAppContext()");
        return factory.createAppLockRepository(context);
    }

    @Override
    public KeyValueRepository createTermiusKeyStorage() {
        TermiusKeyStorageFactory factory = new TermiusKeyStorageFactory();
        Context context = TermiusApplication.getTermiusAppContext();
        Intrinsics.checkNotNullExpressionValue(context, "getTermiusAppContext()");
        return factory.createKeyStorageRepository(context);
    }

    @Override
    public KeyValueRepository createLocalStorage() {
        LocalStorageFactory factory = new LocalStorageFactory();
        Context context = TermiusApplication.getTermiusAppContext();
        Intrinsics.checkNotNullExpressionValue(context, "getTermiusAppContext()");
        return factory.create(context);
    }
}
