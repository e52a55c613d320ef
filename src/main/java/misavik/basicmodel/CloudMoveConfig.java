/*
 * Plain mutable bean describing one move request: the item's id and name, the id of the parent it
 * leaves, the id of the parent it goes to, and whether it is a folder.
 */
package misavik.basicmodel;

public class CloudMoveConfig {
  private String fileId;
  private String fileName;
  private String fromParantId;
  private String toParentId;
  /**
   * Defaults to false, so an instance whose setter was never called describes a file rather than a
   * folder.
   */
  private boolean isfolder;

  public String getFileId() {
    return fileId;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  public String getToParentId() {
    return toParentId;
  }

  public void setToParentId(String toParentId) {
    this.toParentId = toParentId;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getFromParantId() {
    return fromParantId;
  }

  public void setFromParantId(String fromParantId) {
    this.fromParantId = fromParantId;
  }

  public boolean isIsfolder() {
    return isfolder;
  }

  public void setIsfolder(boolean isfolder) {
    this.isfolder = isfolder;
  }
}
