// Stand-in for the transportapisdk library, which is not served: the time type of a journey request
// (sent by name in its JSON, see standin.JourneyPlanner).
package transportapisdk.models;

public enum TimeType
{
    DepartAfter,
    ArriveBefore
}
