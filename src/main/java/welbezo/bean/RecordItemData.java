package welbezo.bean;

/**
 * One page visit. duration is in seconds; 0 means the page has not been left yet.
 */
public class RecordItemData {
    private String title;
    private String startTime;
    private int duration;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
