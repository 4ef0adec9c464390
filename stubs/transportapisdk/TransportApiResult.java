// Stand-in for the transportapisdk library, which is not served. The outcome of a request: isSuccess is
// false on a network or HTTP error, and data is then null.
package transportapisdk;

public class TransportApiResult<T>
{
    public boolean isSuccess;
    public T data;
}
