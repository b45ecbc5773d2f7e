package cc.garsatec.www.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit implementation of {@link Api}. Models are read with Gson; the plain-text
 * answers are declared as Call&lt;ResponseBody&gt; in Api, which Retrofit hands over without a
 * converter. Callbacks of enqueue() are posted to the Android main thread.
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
                    .callbackExecutor(new Executor() {
                        private final Handler mHandler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            mHandler.post(command);
                        }
                    })
                    .build();
            sApi = retrofit.create(Api.class);
        }
        return sApi;
    }
}
