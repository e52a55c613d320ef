/*
 * Registers ten message routes on MessageModel in the shared URL table. Some keys are lowercase
 * words that differ from the method name (/messagelist to list, /deletemessage to delete,
 * /erasemessage to erase). The attachment, head-image and SMS-app keys copy the camel-case method
 * name exactly.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

@SuppressWarnings({"unused"})
public class MessageFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {
        ReflectClassMethod list = new ReflectClassMethod();
        list.setClassName("com.zenrivio.anytrans.model.message.MessageModel");
        list.setMethod("list");
        // /messagelist resolves to list, whereas the next entry maps /newmessagelist directly to a
        // method of the same name.
        map.put("/messagelist", list);

        ReflectClassMethod newmessagelist = new ReflectClassMethod();
        newmessagelist.setClassName("com.zenrivio.anytrans.model.message.MessageModel");
        newmessagelist.setMethod("newmessagelist");
        map.put("/newmessagelist", newmessagelist);

        ReflectClassMethod delete = new ReflectClassMethod();
        delete.setClassName("com.zenrivio.anytrans.model.message.MessageModel");
        delete.setMethod("delete");
        map.put("/deletemessage", delete);

        ReflectClassMethod getContactHeaderImage = new ReflectClassMethod();
        getContactHeaderImage.setClassName("com.zenrivio.anytrans.model.message.MessageModel");
        getContactHeaderImage.setMethod("getContactHeaderImage");
        // Matching on String keys in a HashMap is case-sensitive, so a request for
        // /getcontactheaderimage would not find this entry.
        map.put("/getContactHeaderImage", getContactHeaderImage);

        ReflectClassMethod getMessageAttachment = new ReflectClassMethod();
        getMessageAttachment.setClassName("com.zenrivio.anytrans.model.message.MessageModel");
        getMessageAttachment.setMethod("getMessageAttachment");
        map.put("/getMessageAttachment", getMessageAttachment);

        ReflectClassMethod isDefaultSMSApp = new ReflectClassMethod();
        isDefaultSMSApp.setClassName("com.zenrivio.anytrans.model.message.MessageModel");
        isDefaultSMSApp.setMethod("isDefaultSMSApp");
        // The three default-SMS-app routes (is, set, reset) are separate keys; nothing in this
        // table links them or orders their calls.
        map.put("/isDefaultSMSApp", isDefaultSMSApp);

        ReflectClassMethod setDefaultSMSApp = new ReflectClassMethod();
        setDefaultSMSApp.setClassName("com.zenrivio.anytrans.model.message.MessageModel");
        setDefaultSMSApp.setMethod("setDefaultSMSApp");
        map.put("/setDefaultSMSApp", setDefaultSMSApp);

        ReflectClassMethod resetDefaultSMSApp = new ReflectClassMethod();
        resetDefaultSMSApp.setClassName("com.zenrivio.anytrans.model.message.MessageModel");
        resetDefaultSMSApp.setMethod("resetDefaultSMSApp");
        map.put("/resetDefaultSMSApp", resetDefaultSMSApp);

        ReflectClassMethod insertmessage = new ReflectClassMethod();
        insertmessage.setClassName("com.zenrivio.anytrans.model.message.MessageModel");
        insertmessage.setMethod("insertmessage");
        map.put("/insertmessage", insertmessage);

        ReflectClassMethod erase = new ReflectClassMethod();
        erase.setClassName("com.zenrivio.anytrans.model.message.MessageModel");
        erase.setMethod("erase");
        // Contact and photo routes also register the method name erase under other URLs. This
        // causes no collision, because only the keys must be unique, not the method names.
        map.put("/erasemessage", erase);
    }
}
