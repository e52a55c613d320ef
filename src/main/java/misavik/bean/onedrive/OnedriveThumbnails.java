/*
 * Groups large, medium and small OnedriveThumbnail entries under one id. Each field has a plain
 * getter and setter with no checks, so any of them may be null until it is set.
 */
package misavik.bean.onedrive;

public class OnedriveThumbnails {
  private OnedriveThumbnail large;
  private OnedriveThumbnail medium;
  private OnedriveThumbnail small;
  private String id;

  public OnedriveThumbnail getLarge() {
    return large;
  }

  public void setLarge(OnedriveThumbnail large) {
    this.large = large;
  }

  public OnedriveThumbnail getMedium() {
    return medium;
  }

  public void setMedium(OnedriveThumbnail medium) {
    this.medium = medium;
  }

  public OnedriveThumbnail getSmall() {
    return small;
  }

  public void setSmall(OnedriveThumbnail small) {
    this.small = small;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
