package io.ellefen.network.adapter;

import io.ellefen.sdk.HPSConfigs;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The REST backend over Retrofit. Its address is the system property api.base.url; every call
 * sends the app's user agent and API token, a secured one also the session token.
 */
public class RetrofitAdapter implements NetworkAdapter {

    private final String token;

    public RetrofitAdapter(String token) {
        this.token = token;
    }

    @Override
    public ApiService getService() {
        return getSecuredService(null);
    }

    @Override
    public ApiService getSecuredService(String sessionToken) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            okhttp3.Request.Builder request = chain.request().newBuilder()
                    .header("User-Agent", HPSConfigs.getUserAgent())
                    .header("X-Api-Key", token);
            if (sessionToken != null) request.header("Authorization", sessionToken);
            return chain.proceed(request.build());
        }).build();
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://api.keyhole.invalid/"))
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
