package misavik.bean.iclouddrive;

import java.util.List;

public class iCloudDriveSyncResultData {
    private List<Results> results;

    public List<Results> getResults() {
        return results;
    }

    public void setResults(List<Results> results) {
        this.results = results;
    }
}
