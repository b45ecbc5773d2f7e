package cc.garsatec.www.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit implementation of {@link Api}. Models are read with Gson; the plain-text
 * answers are declared as Call&lt;ResponseBody&gt; in Api, which Retrofit hands over without a
 * converter. Callbacks of enqueue() run on the Android main thread.
 */
public final class ApiController {

    private static Api sApi;

    private ApiController() {
    }

    public static synchronized Api getApi() {
        if (sApi == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Api.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            sApi = retrofit.create(Api.class);
        }
        return sApi;
    }
}
