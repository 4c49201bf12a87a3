package com.cylenia.android.pingdomapp.account;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthController_MembersInjector implements MembersInjector<AuthController> {
    private final Provider<CyleniaClient> pcProvider;

    public AuthController_MembersInjector(Provider<CyleniaClient> pcProvider) {
        assert pcProvider != null;
        this.pcProvider = pcProvider;
    }

    @Override
    public void injectMembers(AuthController instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.pc = this.pcProvider.get();
    }

    public static MembersInjector<AuthController> create(Provider<CyleniaClient> pcProvider) {
        return new AuthController_MembersInjector(pcProvider);
    }

    public static void injectPc(AuthController instance, Provider<CyleniaClient> pcProvider) {
        instance.pc = pcProvider.get();
    }
}
