/*
 * Holds a pCloud account reply: the email, an integer result code and three quota figures, each
 * with a plain getter and setter. Nothing here ties usedquota and freequota to quota; each is
 * stored exactly as given.
 */
package misavik.bean.pcloud;

public class PcloudUserInfo {

  private String email;
  /**
   * Result code as received; this class never interprets it.
   */
  private int result;
  private long quota;
  private long usedquota;
  private long freequota;

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public int getResult() {
    return result;
  }

  public void setResult(int result) {
    this.result = result;
  }

  public long getQuota() {
    return quota;
  }

  public void setQuota(long quota) {
    this.quota = quota;
  }

  public long getUsedquota() {
    return usedquota;
  }

  public void setUsedquota(long usedquota) {
    this.usedquota = usedquota;
  }

  public long getFreequota() {
    return freequota;
  }

  public void setFreequota(long freequota) {
    this.freequota = freequota;
  }
}
