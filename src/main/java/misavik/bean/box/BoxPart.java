/*
 * Holds one BoxuploadPart in a field named part, with a getter and setter.
 */
package misavik.bean.box;

import misavik.box.BoxuploadPart;

public class BoxPart {

    private BoxuploadPart part;

    public BoxuploadPart getPart() {
        return part;
    }

    public void setPart(BoxuploadPart part) {
        this.part = part;
    }
}
