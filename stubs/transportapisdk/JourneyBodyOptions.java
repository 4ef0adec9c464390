// Stand-in for the transportapisdk library, which is not served. The options of a journey request.
package transportapisdk;

import java.util.List;

import transportapisdk.models.TimeType;

public class JourneyBodyOptions
{
    /** Modes to leave out, e.g. "Bus", "Rail". */
    public List<String> omitModes;
    /** Agency ids to leave out. */
    public List<String> omitAgencies;
    public TimeType timeType;
    /** UTC, yyyy-MM-dd'T'HH:mm:ss'Z'. */
    public String time;
    public int maxItineraries;

    /**
     * profile is not used by this replacement (the app passes null).
     */
    public JourneyBodyOptions(List<String> omitModes, List<String> omitAgencies, TimeType timeType, String time, int maxItineraries, String profile)
    {
        this.omitModes = omitModes;
        this.omitAgencies = omitAgencies;
        this.timeType = timeType;
        this.time = time;
        this.maxItineraries = maxItineraries;
    }
}
