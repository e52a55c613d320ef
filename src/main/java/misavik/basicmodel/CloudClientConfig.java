/*
 * Holds the OAuth client settings for one cloud source: client id, secret, redirect address,
 * authorization and token endpoints, scope and the source tag. All values are set once through the
 * constructor. Afterwards only the secret can be changed through a setter, and the three public
 * endpoint and scope fields can also be reassigned directly.
 */
package misavik.basicmodel;

public class CloudClientConfig {
  private String client_id;
  private String redirectUrl;// 回调地址
  private String cloudTag; //云来源tag
  private String secret;
  public String authorizationEndpoint; // 获取授权
  public String tokenEndpoint; // 获取令牌
  public String scope; // 访问权限范围

  public String getClient_id() {
    return client_id;
  }

  public String getRedirectUrl() {
    return redirectUrl;
  }

  public String getAuthorizationEndpoint() {
    return authorizationEndpoint;
  }

  public String getTokenEndpoint() {
    return tokenEndpoint;
  }

  public String getScope() {
    return scope;
  }

  public String getCloudTag() {
    return cloudTag;
  }

  public String getSecret() {
    return secret;
  }

  public void setSecret(String secret) {
    this.secret = secret;
  }

  /**
   * The parameter order differs from the field order: cloudTag and secret come last, after scope.
   * Passing arguments positionally in field order would swap values silently, because every
   * parameter is a String.
   */
  public CloudClientConfig(String client_id, String redirectUrl, String
      authorizationEndpoint, String tokenEndpoint, String scope, String cloudTag, String secret) {
    this.client_id = client_id;
    this.redirectUrl = redirectUrl;
    this.authorizationEndpoint = authorizationEndpoint;
    this.tokenEndpoint = tokenEndpoint;
    this.scope = scope;
    this.cloudTag = cloudTag;
    this.secret = secret;
  }
}
