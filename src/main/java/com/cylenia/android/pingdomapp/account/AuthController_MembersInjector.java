/*
 * Sets AuthController's cyleniaClient field from a Provider, calling get() once on each
 * injectMembers or injectCyleniaClient call. create and the constructor only store the provider;
 * each injection then reads a value from it.
 */
package com.cylenia.android.pingdomapp.account;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthController_MembersInjector implements MembersInjector<AuthController> {
    private final Provider<CyleniaClient> cyleniaClientProvider;

    public AuthController_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {
        assert cyleniaClientProvider != null;
        this.cyleniaClientProvider = cyleniaClientProvider;
    }

    @Override
    public void injectMembers(AuthController instance) {
        // A null target fails at once with a clear message rather than at the field write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.cyleniaClient = this.cyleniaClientProvider.get();
    }

    public static MembersInjector<AuthController> create(Provider<CyleniaClient> cyleniaClientProvider) {
        return new AuthController_MembersInjector(cyleniaClientProvider);
    }

    public static void injectCyleniaClient(AuthController instance, Provider<CyleniaClient> cyleniaClientProvider) {
        instance.cyleniaClient = cyleniaClientProvider.get();
    }
}
