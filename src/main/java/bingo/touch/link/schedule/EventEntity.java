package bingo.touch.link.schedule;

import java.io.Serializable;
import java.util.List;

/**
 * An event of the system calendar: the app's schedule id (kept in the event's additional field),
 * the calendar's own event id (naturalId), times in epoch milliseconds and the reminders in
 * minutes before the start. Serializable, as the details screen receives it in its intent.
 */
public class EventEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String naturalId;
    private String title;
    private String description;
    private String eventLocation;
    private long dtstart;
    private long dtend;
    private boolean allDay;
    private List<Long> reminders;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNaturalId() {
        return naturalId;
    }

    public void setNaturalId(String naturalId) {
        this.naturalId = naturalId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public long getDtstart() {
        return dtstart;
    }

    public void setDtstart(long dtstart) {
        this.dtstart = dtstart;
    }

    public long getDtend() {
        return dtend;
    }

    public void setDtend(long dtend) {
        this.dtend = dtend;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public List<Long> getReminders() {
        return reminders;
    }

    public void setReminders(List<Long> reminders) {
        this.reminders = reminders;
    }
}
