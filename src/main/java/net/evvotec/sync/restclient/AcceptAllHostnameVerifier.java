/*
 * Host name verifier that accepts every host name, returning true for any session.
 */
package net.evvotec.sync.restclient;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class AcceptAllHostnameVerifier implements HostnameVerifier {

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return true;
	}

}
