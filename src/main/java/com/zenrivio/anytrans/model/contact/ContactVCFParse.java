/*
 * Imports contacts from a vCard file into the device contact store and returns what was imported.
 * restoreFromVCF checks that the file exists, then parserVCard parses every card with ez-vcard.
 * For each card, buildContactBean maps the card's fields onto a ContactBean, insert writes it
 * through ContactOperaDb, and a follow-up query fills in the contact id. A failure on one card is
 * printed and that card is left out of the result, while a failure on the whole file gives null.
 */
package com.zenrivio.anytrans.model.contact;

import com.zenrivio.anytrans.bean.ContactBean;
import com.zenrivio.anytrans.bean.LableValues;
import com.zenrivio.anytrans.bean.StringValues;
import com.zenrivio.anytrans.db.ContactOperaDb;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Nickname;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import misavik.util.TextUtil;

public class ContactVCFParse {


    /**
     * Returns null when the path does not exist or parsing throws; otherwise returns the list of
     * beans that made it through insert and lookup, which may be empty.
     */
    public List<ContactBean> restoreFromVCF(String vcfPath) {
        try {

            File f = new File(vcfPath);
            if (!f.exists()) {
                return null;
            }

            return parserVCard(f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    private List<ContactBean> parserVCard(File f) throws IOException {
        List<ContactBean> list = null;
        // all() returns every card in the file, so a file holding several contacts yields several
        // beans.
        List<VCard> vCards = Ezvcard.parse(f).all();
        if (vCards == null) {
            return null;
        }
        list = new ArrayList<>();
        ContactOperaDb contactOperaDb = new ContactOperaDb();
        for (VCard vCard : vCards) {
            // The try is per card so that one malformed or failing card does not stop the rest;
            // the failed card is simply not added to the returned list.
            try {
                ContactBean cb = buildContactBean(vCard);
                // The id lookup must come after insert, since it asks the database for the contact
                // that belongs to the bean's raw contact id; a result of -1 leaves the bean's id
                // as it was.
                insert(cb);
                int cid = contactOperaDb.queryContactIdByRawContactId(cb.getRowContactId());
                if (cid != -1) {
                    cb.setId(cid);
                }
                list.add(cb);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return list;
    }

    private ContactBean buildContactBean(VCard vCard) {
        ContactBean contactBean = new ContactBean();

        StructuredName structuredName = vCard.getStructuredName();
        if (structuredName != null) {

            String displayName = null;
            String givenName = structuredName.getGiven();
            String familyName = structuredName.getFamily();

            // Builds the display name from the given and family parts, e.g. given "Ann" and family
            // "Lee" give "Ann Lee", only family "Lee" gives "Lee", and an empty given name falls
            // through to the family value even if that is also null or empty.
            if (TextUtil.isEmpty(givenName)) {
                displayName = familyName;
            } else {

                if (TextUtil.isEmpty(familyName)) {
                    displayName = givenName;
                } else {
                    displayName = givenName + " " + familyName;
                }
            }

            StringValues displayname = new StringValues();


            displayname.setValue(displayName);
            contactBean.setDisplayname(displayname);

        }

        Nickname nicknames = vCard.getNickname();
        if (nicknames != null) {
            StringValues nickname = new StringValues();
            List<String> nicknameValues = nicknames.getValues();
            // Only the first nickname is kept; a NICKNAME property with no values still creates a
            // StringValues holding null.
            nickname.setValue(nicknameValues == null || nicknameValues.isEmpty() ? null : nicknameValues.get(0));
            contactBean.setNickname(nickname);
        }

        List<Telephone> telephoneNumbers = vCard.getTelephoneNumbers(); //电话号码
        if (telephoneNumbers != null) {
            Iterator<Telephone> telephoneNumberIterator = telephoneNumbers.iterator();
            while (telephoneNumberIterator.hasNext()) {
                Telephone telephoneNumber = telephoneNumberIterator.next();
                // Each list is created on the first entry, so it stays null rather than empty when
                // the card has none; only the number text is copied, not its type label.
                if (contactBean.getPhoneData() == null) {
                    contactBean.setPhoneData(new ArrayList<>());
                }
                LableValues phoneValue = new LableValues();
                phoneValue.setValue(telephoneNumber.getText());
                contactBean.getPhoneData().add(phoneValue);
            }
        }

        List<Email> emails = vCard.getEmails();
        if (emails != null) {
            Iterator<Email> emailIterator = emails.iterator();
            while (emailIterator.hasNext()) {
                Email email = emailIterator.next();

                if (contactBean.getEmailData() == null) {
                    contactBean.setEmailData(new ArrayList<>());
                }
                LableValues emailValue = new LableValues();
                emailValue.setValue(email.getValue());
                contactBean.getEmailData().add(emailValue);
            }
        }

        List<Address> addresses = vCard.getAddresses();
        if (addresses != null) {
            Iterator<Address> addressIterator = addresses.iterator();
            while (addressIterator.hasNext()) {
                Address address = addressIterator.next();
                if (contactBean.getAddressData() == null) {
                    contactBean.setAddressData(new ArrayList<>());
                }
                LableValues lableValues = new LableValues();
                // Only the street portion of each address is copied; locality, region, postal code
                // and country are not carried over.
                lableValues.setValue(address.getStreetAddressFull());
                contactBean.getAddressData().add(lableValues);
            }
        }

        List<Url> urls = vCard.getUrls();
        if (urls != null) {
            Iterator<Url> urlIterator = urls.iterator();
            while (urlIterator.hasNext()) {
                Url url = urlIterator.next();
                if (contactBean.getWebsiteData() == null) {
                    contactBean.setWebsiteData(new ArrayList<>());
                }
                StringValues stringValues = new StringValues();
                stringValues.setValue(url.getValue());
                contactBean.getWebsiteData().add(stringValues);
            }
        }

        Organization organization = vCard.getOrganization();
        if (organization != null) {

            StringValues organization1 = new StringValues();

        }

        List<Title> titles = vCard.getTitles();
        // Only the first TITLE becomes the company job because of the break below; later titles
        // are ignored.
        if (titles != null) {
            Iterator<Title> titleIterator = titles.iterator();
            while (titleIterator.hasNext()) {
                Title title = titleIterator.next();

                StringValues companyJob = new StringValues();
                companyJob.setValue(title.getValue());

                contactBean.setCompanyJob(companyJob);
                break;

            }
        }
        return contactBean;
    }

    /**
     * Opens its own ContactOperaDb instance, separate from the one parserVCard uses for the id
     * lookup.
     */
    public void insert(ContactBean contactBean) {
        new ContactOperaDb().insert(contactBean);
    }
}
