package misavik.bean.pcloud;

/**
 * Reply of createfolder and renamefolder/renamefile; result 0 means success. folderid or fileid is the
 * bare number the API takes as an id.
 */
public class PcloudRespCreateData {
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
        private String name;
        private String folderid;
        private String fileid;
        private String parentfolderid;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFolderid() {
            return folderid;
        }

        public void setFolderid(String folderid) {
            this.folderid = folderid;
        }

        public String getFileid() {
            return fileid;
        }

        public void setFileid(String fileid) {
            this.fileid = fileid;
        }

        public String getParentfolderid() {
            return parentfolderid;
        }

        public void setParentfolderid(String parentfolderid) {
            this.parentfolderid = parentfolderid;
        }
    }
}
