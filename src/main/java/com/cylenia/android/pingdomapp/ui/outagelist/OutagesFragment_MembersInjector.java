/*
 * Fills an OutagesFragment's cyleniaClient field with a CyleniaClient taken from a Provider,
 * either through an injector instance or through the static helper.
 */
package com.cylenia.android.pingdomapp.ui.outagelist;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OutagesFragment_MembersInjector implements MembersInjector<OutagesFragment> {
    private final Provider<CyleniaClient> cyleniaClientProvider;

    public OutagesFragment_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {
        // The assert only runs when assertions are enabled, so a null provider can otherwise slip
        // through.
        assert cyleniaClientProvider != null;
        this.cyleniaClientProvider = cyleniaClientProvider;
    }

    public static MembersInjector<OutagesFragment> create(Provider<CyleniaClient> cyleniaClientProvider) {
        return new OutagesFragment_MembersInjector(cyleniaClientProvider);
    }

    @Override
    public void injectMembers(OutagesFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call asks the provider again, so shared or fresh clients depend on that provider.
        instance.cyleniaClient = cyleniaClientProvider.get();
    }

    /**
     * With no null check, a null instance fails at the field write.
     */
    public static void injectCyleniaClient(OutagesFragment instance, Provider<CyleniaClient> cyleniaClientProvider) {
        instance.cyleniaClient = cyleniaClientProvider.get();
    }
}
