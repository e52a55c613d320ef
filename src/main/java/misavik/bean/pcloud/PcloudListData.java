package misavik.bean.pcloud;

import java.util.List;

/**
 * listfolder reply; result 0 means success.
 */
public class PcloudListData {
    private int result;
    private Metadata metadata;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public static class Metadata {
        private List<PcloudContents> contents;

        public List<PcloudContents> getContents() {
            return contents;
        }

        public void setContents(List<PcloudContents> contents) {
            this.contents = contents;
        }
    }
}
