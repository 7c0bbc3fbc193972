package pl.veltanex.mobile.communication;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.NoConnectionReuseStrategy;

/**
 * Żądania do serwera synchronizacji (http i https). Jeden klient z własnym magazynem ciasteczek na
 * instancję, więc sesja otwarta przez auth obowiązuje w kolejnych żądaniach aż do endSession.
 * Odpowiedź wraca taka, jak przyszła (bez automatycznego rozpakowania gzip - zadania robią to same),
 * z dowolnym statusem.
 */
public class HttpRequestHelper {

	private final CloseableHttpClient client;
	private CloseableHttpResponse lastResponse;

	public HttpRequestHelper() {
		client = HttpClients.custom()
				.setDefaultCookieStore(new BasicCookieStore())
				.setDefaultRequestConfig(RequestConfig.custom()
						.setConnectTimeout(30000)
						.setSocketTimeout(300000)
						.build())
				.disableContentCompression()
				.disableAutomaticRetries()
				// consumeContent() of httpclient 4.5 hands the connection back without reading the
				// rest of the body, so a reused connection would start with its leftover bytes
				.setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE)
				.build();
	}

	/**
	 * Wykonuje żądanie; przy IOException ponawia, razem najwyżej attempts prób, potem rzuca ostatni
	 * wyjątek.
	 */
	public HttpResponse runHttpRequest(HttpPost request, int attempts) throws IOException {
		// Nie każde wywołanie czyta poprzednią odpowiedź do końca; zamknięcie zwalnia jej połączenie.
		if (lastResponse != null) {
			lastResponse.close();
		}
		IOException error = null;
		for (int i = 0; i < attempts; i++) {
			try {
				lastResponse = client.execute(request);
				return lastResponse;
			} catch (IOException e) {
				error = e;
			}
		}
		throw error;
	}

	public void endSession() throws IOException {
		client.close();
	}
}
