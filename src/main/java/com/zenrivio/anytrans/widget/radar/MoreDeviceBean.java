package com.zenrivio.anytrans.widget.radar;

/**
 * One row of the radar's "more devices" list; holds the found device record.
 */
public class MoreDeviceBean {
    private Object bean;

    public MoreDeviceBean(Object bean) {
        this.bean = bean;
    }

    public Object getBean() {
        return bean;
    }

    public void setBean(Object bean) {
        this.bean = bean;
    }
}
