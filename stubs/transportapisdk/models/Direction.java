// Stand-in for the transportapisdk library, which is not served: a model of the transport API's journey
// answer, read by Gson from the JSON of the stand-in server (standin.JourneyPlanner). Members the app calls only.
package transportapisdk.models;

public class Direction
{
    private String instruction;
    private Distance distance;

    public String getInstruction()
    {
        return instruction;
    }

    public Distance getDistance()
    {
        return distance;
    }
}
