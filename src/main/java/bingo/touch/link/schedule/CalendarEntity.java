package bingo.touch.link.schedule;

/**
 * The app's calendar account in the system calendar: the account's own id and name, the account
 * type it is filed under, and the calendar row id once CalendarUtil has created or found it.
 */
public class CalendarEntity {
    private String id;
    private String name;
    private String displayName;
    private String accountType;
    private long calendarId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(long calendarId) {
        this.calendarId = calendarId;
    }
}
