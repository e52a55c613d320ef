/*
 * Bean describing one cloud entry: a display name, an icon resource id, a tag, and whether it can
 * be added. It has only the default constructor, so fields stay null, zero or false until their
 * setters run.
 */
package com.zenrivio.anytrans.viewmodel.cloud;

public class CloudVM {
    private String cloudName;
    private int iconId;
    private boolean canAdd;
    private String cloudTag;

    public String getCloudTag() {
        return cloudTag;
    }

    public void setCloudTag(String cloudTag) {
        this.cloudTag = cloudTag;
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }

    public boolean getCanAdd() {
        return canAdd;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }
}
