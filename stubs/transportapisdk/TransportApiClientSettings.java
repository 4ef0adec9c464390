// Stand-in for the transportapisdk library, which is not served. Settings of TransportApiClient; the
// server's address is the system property transport.api.url (see TransportApiClient).
package transportapisdk;

public class TransportApiClientSettings
{
    /** Connect and read timeout, in seconds. */
    public final int timeout;

    public TransportApiClientSettings(String clientId, String clientSecret, int timeout, String uniqueContextId)
    {
        this.timeout = timeout;
    }
}
