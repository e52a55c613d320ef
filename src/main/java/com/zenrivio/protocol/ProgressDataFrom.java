/*
 * Three string constants tag the origin of progress data; each value equals its own field name.
 */
package com.zenrivio.protocol;

public class ProgressDataFrom {
    public static final String minecloudLoad = "minecloudLoad";
    public static final String otherscloudLoad = "otherscloudLoad";
    public static final String cloudupload = "cloudupload";
}
