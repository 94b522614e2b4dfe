package com.xy.common.xysdk.network;

import com.ys.soul.Soul;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the legacy /mgsdk services, on Soul's shared OkHttp client; replies are read
 * with Gson and handed out as RxJava Observables.
 */
public class NetworkCenter {

    /**
     * Retrofit needs a base URL that ends in "/" for relative service paths to resolve.
     */
    public static final String BASE_URL = "https://www.gamesdk.example/";

    private static NetworkCenter instance;
    /**
     * Built once and shared by every service this class creates.
     */
    private final Retrofit retrofit;

    private NetworkCenter() {
        // Uses Soul's OkHttp client, so these calls share its connection pool and settings.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(Soul.getInstance().okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Synchronized, so two threads asking at the same time never build two Retrofits.
     */
    public static synchronized NetworkCenter instance() {
        if (instance == null) instance = new NetworkCenter();
        return instance;
    }

    public <S> S createService(Class<S> service) {
        return retrofit.create(service);
    }
}
