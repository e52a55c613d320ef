package com.zenrivio.anytrans.widget.bottommenu;

/**
 * One entry of the bottom action bar: its label, its icon (which also identifies the action) and
 * whether it can be tapped.
 */
public class MenuGridViewData {
    private String name;
    private int imgId;
    private boolean enable = true;

    public MenuGridViewData(String name, int imgId) {
        this.name = name;
        this.imgId = imgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
