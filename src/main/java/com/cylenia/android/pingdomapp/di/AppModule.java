/*
 * A Dagger module that supplies a single app-wide CyleniaClient, built from the Context given at
 * construction.
 */
package com.cylenia.android.pingdomapp.di;

import android.content.Context;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClientImpl;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AppModule {

    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    /**
     * Provides a concrete implementation of a {@link CyleniaClient}
     */
    @Provides
    @Singleton
    public final CyleniaClient providesCyleniaClient() {
        return createCyleniaClient();
    }

    /**
     * The provider method is final, but this package-private method is not, so a subclass in the
     * same package can change which client is built.
     */
    CyleniaClient createCyleniaClient(){
        return new CyleniaClientImpl(context);
    }

}
