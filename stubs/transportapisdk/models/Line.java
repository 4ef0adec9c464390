// Stand-in for the transportapisdk library, which is not served: a model of the transport API's journey
// answer, read by Gson from the JSON of the stand-in server (standin.JourneyPlanner). Members the app calls only.
package transportapisdk.models;

/**
 * mode is "Bus" or "Rail"; colour is "#RRGGBB".
 */
public class Line
{
    private String mode;
    private String name;
    private String colour;
    private Agency agency;

    public String getMode()
    {
        return mode;
    }

    public String getName()
    {
        return name;
    }

    public String getColour()
    {
        return colour;
    }

    public Agency getAgency()
    {
        return agency;
    }
}
