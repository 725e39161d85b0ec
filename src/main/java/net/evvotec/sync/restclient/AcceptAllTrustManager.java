/*
 * X.509 trust manager whose checks return without throwing, so every certificate chain passes;
 * RestClient installs it for whitelabel builds.
 */
package net.evvotec.sync.restclient;

import javax.net.ssl.X509TrustManager;

final class AcceptAllTrustManager implements X509TrustManager {

   @Override
   public final void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
   }

   @Override
   public final void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {
   }

   @Override
   public final java.security.cert.X509Certificate[] getAcceptedIssuers() {
      return new java.security.cert.X509Certificate[] {};
   }

}
