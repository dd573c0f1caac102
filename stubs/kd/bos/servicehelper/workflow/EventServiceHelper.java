/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.servicehelper.workflow;

import standin.Services;

/** Publishes to an event subscription; the stand-in records the event. */
public class EventServiceHelper {

    public static void triggerEventSubscribe(String eventNumber, String param) {
        Services.EVENTS.add(eventNumber + " " + param);
    }
}
