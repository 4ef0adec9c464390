// Stand-in for the transportapisdk library, which is not served: a model of the transport API's journey
// answer, read by Gson from the JSON of the stand-in server (standin.JourneyPlanner). Members the app calls only.
package transportapisdk.models;

/**
 * amount is in rand.
 */
public class Money
{
    private double amount;

    public double getAmount()
    {
        return amount;
    }
}
