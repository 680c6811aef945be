package jp.jalravan.moealarm;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds the one Retrofit service shared by the downloads. Every request passes its full URL
 * (@Url), so the base URL is only the content server's domain.
 */
class RetrofitBaseManager {

	private static RequestApi apiService = null;

	static synchronized RequestApi getApiService() {
		if (apiService == null) {
			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(GeneralManager.makeMoeServerDomainUrl())
					.client(new OkHttpClient())
					.build();
			apiService = retrofit.create(RequestApi.class);
		}
		return apiService;
	}
}
