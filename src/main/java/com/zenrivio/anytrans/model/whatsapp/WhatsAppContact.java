package com.zenrivio.anytrans.model.whatsapp;

/**
 * A contact as /whatsappcontact sends it and /buildwhatsappcontacts takes it.
 */
public class WhatsAppContact {
    private String name;
    private String number;

    public WhatsAppContact() {
    }

    public WhatsAppContact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
