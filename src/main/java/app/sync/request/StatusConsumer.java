/*
 * Consumer that casts its argument to ApiRequest and reads KeyRequest.DEFAULT_TYPE into a local,
 * without using either value.
 */
package app.sync.request;

import androidx.core.util.Consumer;

public final class StatusConsumer implements Consumer {
	@Override
	public void accept(Object obj) {
		ApiRequest apiRequest = (ApiRequest) obj;
		int defaultType = KeyRequest.DEFAULT_TYPE;
	}
}
