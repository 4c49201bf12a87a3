/*
 * A factory that gets the CyleniaClient by calling the module's provider method each time get()
 * runs. The class itself keeps no instance.
 */
package com.cylenia.android.pingdomapp.di;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * {@link Factory} class to provide a concrete implementation of a {@link CyleniaClient}
 */
public final class AppModule_ProvidesCyleniaClientFactory
        implements Factory<CyleniaClient> {
    private final AppModule module;

    public AppModule_ProvidesCyleniaClientFactory(AppModule module) {
        // The assert runs only when assertions are enabled; otherwise a null module is stored and
        // get() then throws a NullPointerException.
        assert module != null;
        this.module = module;
    }

    @Override
    public CyleniaClient get() {
        // A null result from the provider throws with this message instead of being returned.
        return Preconditions.checkNotNull(
                module.providesCyleniaClient(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Each call returns a new factory bound to the given module.
     */
    public static Factory<CyleniaClient> create(AppModule module) {
        return new AppModule_ProvidesCyleniaClientFactory(module);
    }
}
